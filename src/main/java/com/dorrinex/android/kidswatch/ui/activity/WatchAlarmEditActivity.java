/*
 * Lets the user set one watch alarm's time of day and its weekday repeat pattern, then saves it
 * and closes. The same screen also holds code for editing a watch contact: loading it from
 * ContactsDao, picking a head icon through CameraManager, uploading the avatar, filling name and
 * number from the phone's contacts, and deleting the contact. onCreate binds views and reads the
 * watch id and serial from the intent. onStart then runs once: it reads the alarm to edit, if any,
 * and fills the shared selected array before onActivityCreated sets defaults and listeners. On
 * save, the alarm goes to WatchAlarmListActivity.alarmClockUpdate, the whole list is pushed to the
 * server, and the activity finishes 100 ms later.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.bean.getSuperSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.model.database.Contacts;
import com.dorrinex.android.kidswatch.model.database.ContactsDao;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.BitmapUtils;
import com.dorrinex.android.kidswatch.utils.CameraManager;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.File;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Serves as its own click listener for two views: the save button and the contact-picker icon.
 * Every other view gets an anonymous listener in onActivityCreated.
 */
public class WatchAlarmEditActivity extends XBaseFragmentActivity implements View.OnClickListener {
    /**
     * Passed as the tag argument to UrlImageView.init for both the loaded avatar and a freshly
     * cropped one.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Intent extra holding the contact id. It stays -1 when absent, so onActivityCreated loads no
     * contact and saveContact takes the add path instead of the update path.
     */
    public static final String INTENT_WATCH_CONTACT_ID = "intent_watch_contact_id";
    private UrlImageView mHeadIconPickView;
    /**
     * Last cropped head-icon bitmap, decoded from the file path CameraManager reports for request
     * code 8210.
     */
    Bitmap cropPhoto;
    /**
     * Avatar reference sent with addContact and updateContact. It is taken from the loaded contact
     * and replaced by the server's reply after a successful upload.
     */
    private String mAvatar = "";
    private long mContactUserId = -1;
    private ImageView mImageViewContact;
    private EditText mEtContactName;
    private EditText mEtContactMobile;
    /**
     * Has the same value as SELECT_CAMERA (1), so the contact picker's result is handled by the
     * SELECT_CAMERA branch of onActivityResult.
     */
    private final int REQUEST_CONTACT_CODE = 1;
    private long mWatchId = -1;
    private Context mContext;
    private Contacts mContact;
    private CheckSwitchButton mCheckBoxSOS;
    private String mWatchSerial;
    /**
     * Alarm time kept as "HH:mm", for example "07:30". The time dialog splits it on ':' to seed
     * the picker, so it must keep that shape.
     */
    String mTimeStr;
    /**
     * Switch value as a decimal string. It defaults to "1" when editing without an alarmswitch
     * extra, and stays null for a new alarm, which updateWatchAlarm then replaces with "1".
     */
    String mAlarmswitch;
    /**
     * Seven '0'/'1' characters. Position i matches selected[i] and the i-th entry of arrWeekShort
     * and arrWeek.
     */
    String mRepeatStr = "";
    /**
     * Position of the alarm being edited, passed unchanged to alarmClockUpdate. It stays -1 when
     * the intent carries no timeStr.
     */
    private int mEditIndex = -1;
    /**
     * Makes onStart's setup run only once per activity instance, so returning from the picker,
     * camera or contacts screens does not overwrite edits with intent values.
     */
    private boolean mLoaded = false;
    RelativeLayout mWatchAlarmTimeLayout;
    RelativeLayout mWatchAlarmRepeatLayout;
    TextView mTvTime;
    TextView mTvRepeat;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there. Its only job is
     * a delayed finish after save.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINISH_DELAY) {
                Log.d("WatchAlarmEditActivity", ", zhmchFFFFF, handleMessage, FINISH_DELAY, ");
                finish();
            }
        }
    };

    public WatchAlarmEditActivity() {
        super();
    }

    /**
     * Only binds views, creates the CameraManager and reads the watch id, contact id and serial.
     * The alarm values are read later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_alarm_settings_layout);
        if (mContext == null) mContext = this;
        Button btStart = (Button)findViewById(R.id.button_settings_save);
        btStart.setOnClickListener(this);
        mCheckBoxSOS = (CheckSwitchButton)findViewById(R.id.mCheckSwithcButton_sos);

        mWatchAlarmTimeLayout = (RelativeLayout)findViewById(R.id.watch_alarm_time_layout);
        mWatchAlarmRepeatLayout = (RelativeLayout)findViewById(R.id.watch_alarm_repeat_layout);

        mTvTime = (TextView)findViewById(R.id.tv_watch_alarm_time);
        mTvRepeat = (TextView)findViewById(R.id.tv_watch_alarm_repeat);

        mCameraManager = new CameraManager(this);
        mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
        mContactUserId = getIntent().getLongExtra(INTENT_WATCH_CONTACT_ID, -1);
        mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
        mWatchSerial = getIntent().getStringExtra("pajk_watchinfo_watch_sn");
    }
    /**
     * Everything after the mLoaded guard runs on the first start only.
     */
    protected void onStart() {
        super.onStart();
        if (mLoaded) {
            return;
        }
        mLoaded = true;

        // A timeStr extra means an existing alarm is being edited. Without it, mTimeStr stays null
        // and onActivityCreated fills in defaults.
        if (null != getIntent().getStringExtra("timeStr")) {
            mTimeStr = getIntent().getStringExtra("timeStr");
            mRepeatStr = getIntent().getStringExtra("repeatStr");
            android.util.Log.d("WatchAlarmEditActivity", ", zhmchFFFFF, onCreate, mRepeatStr = " + mRepeatStr);

            // Turns the four-digit form into "HH:mm", for example "0730" becomes "07:30".
            // StringBuffer.insert throws if the extra is shorter than two characters.
            StringBuffer s = new StringBuffer(mTimeStr);
            s.insert(2, ":");
            mTimeStr = s.toString();

            mEditIndex = getIntent().getIntExtra("editIndex", -1);
            // The extra is read as a long and stored as text, for example 0 becomes "0".
            mAlarmswitch = String.valueOf(getIntent().getLongExtra("alarmswitch", 1));

            Log.d("WatchAlarmEditActivity", ", zhmch, mAlarmswitch = " + mAlarmswitch);
            Log.d("WatchAlarmEditActivity", ", zhmch, mEditIndex = " + mEditIndex);
        }

        android.util.Log.d("WatchAlarmEditActivity", ", zhmchFFFFF, onCreate, WILL!!!!!! mRepeatStr = " + mRepeatStr);
        // Builds both the checked state and the label from mRepeatStr. For "1010000", selected[0]
        // and selected[2] become true and the label is arrWeekShort[0] + "," + arrWeekShort[2].
        // The string may hold at most seven characters, one per slot of selected.
        String strSelectedWeek = "";
        for (int i = 0; i < mRepeatStr.length(); i++) {
            if (mRepeatStr.charAt(i) == '1') {
                selected[i] = true;
                if (!strSelectedWeek.equals("")) {
                    strSelectedWeek += ",";
                }
                strSelectedWeek += getResources().getStringArray(R.array.arrWeekShort)[i];
            } else {
                selected[i] = false;
            }
        }
        android.util.Log.d("WatchAlarmEditActivity", ", zhmchFFFFF, mTvRepeat.setText = " + strSelectedWeek + ", mRepeatStr = " + mRepeatStr);
        mTvRepeat.setText(strSelectedWeek);

        // Runs after selected is filled, because onActivityCreated clears it again when no time
        // was passed.
        onActivityCreated(mContactUserId);
        initTitleBar();
    }

    /**
     * Sets the title only when the base activity supplies a title bar.
     */
    private void initTitleBar() {
        TitleBarView title = this.getTitleBar();
        if (title != null) {
            title.setTitle(R.string.text_watch_alarm_title);
        }
    }




    /**
     * Re-reads the watch id and serial from the same intent, so both keep the values onCreate read
     * unless the intent is replaced.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
        mWatchSerial = getIntent().getStringExtra("pajk_watchinfo_watch_sn");
    }

    /**
     * For a new alarm (mTimeStr null) it clears the repeat state, shows a placeholder label and
     * defaults the time to the current clock, zero-padded: 9:05 becomes "09:05". It then wires the
     * time, repeat, contact and head-icon listeners. The contact is loaded only when userId is
     * positive.
     */
    public void onActivityCreated(long userId) {
        if (mTimeStr == null) {
            android.util.Log.d("", ", zhmchFFFFF, onActivityCreated, if (mTimeStr != null) ELSE");
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            android.util.Log.d("WatchAlarmEditActivity", ", zhmchFFFFF, onActivityCreated, will: mRepeatStr = \"0000000\"");
            mRepeatStr = "0000000";
            mTvRepeat.setText("点击设置");

            Calendar cal = Calendar.getInstance();
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            String strhourOfDay = "";
            String strminute = "";
            if (hourOfDay < 10) {
                strhourOfDay = "0" + hourOfDay;
            } else {
                strhourOfDay = "" + hourOfDay;
            }

            if (minute < 10) {
                strminute = "0" + minute;
            } else {
                strminute = "" + minute;
            }

            mTimeStr = strhourOfDay + ":" + strminute;
            mTvTime.setText(mTimeStr);
        } else {
            mTvTime.setText(mTimeStr);
        }

        // Seeds a 24-hour TimePickerDialog from mTimeStr: "07:30" splits into hour 7 and minute
        // 30. The chosen value is written back in the same padded "HH:mm" form, so the next parse
        // keeps working.
        mWatchAlarmTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] curTime = mTimeStr.split(":");
                int curHour = Integer.parseInt(curTime[0].trim());
                int curMinute = Integer.parseInt(curTime[1].trim());
                TimePickerDialog tpd = new TimePickerDialog(WatchAlarmEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String strHourOfDay = "";
                        String strMinute = "";
                        if (hourOfDay < 10) {
                            strHourOfDay = "0" + hourOfDay;
                        } else {
                            strHourOfDay = "" + hourOfDay;
                        }

                        if (minute < 10) {
                            strMinute = "0" + minute;
                        } else {
                            strMinute = "" + minute;
                        }
                        mTimeStr = strHourOfDay + ":" + strMinute;
                        mTvTime.setText(mTimeStr);
                    }
                }, curHour, curMinute, true);
                tpd.show();
            }
        });

        // Edits selected in place through the multi-choice dialog.
        mWatchAlarmRepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekSelectDialog();
            }
        });

        // The contact name and mobile fields, plus the icon that opens the phone's contact picker.
        mEtContactName = (EditText)findViewById(R.id.edit_watch_mobile);
        mEtContactMobile = (EditText)findViewById(R.id.edit_password_new);
        mImageViewContact = (ImageView)findViewById(R.id.iv_watch_mobile_modify);

        mImageViewContact.setOnClickListener(this);

        // head icon
        mHeadIconPickView = (UrlImageView) findViewById(R.id.child_item_head_icon);
        mHeadIconPickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickHeadIcon();
            }
        });

        // Contact data comes from the local ContactsDao, keyed by watch id and contact id. Nothing
        // is shown if no row matches.
        if (userId > 0) {
            mContact = ContactsDao.getContactsBycontactId(mWatchId, userId);
            if (mContact != null) {
                String avatar = "";
                String fileName = "";
                // mAvatar takes the contact's avatar even when it is empty. The cache file name
                // and download link are built only for a non-empty value, so an empty avatar shows
                // the placeholder drawable.
                if (!TextUtils.isEmpty(mAvatar = mContact.getAppAvatar())) {
                    fileName = WatchApplication.getInstance().getHeadIconFilePath(mWatchId + "_" + userId);
                    avatar = WatchApplication.getInstance().getFileLink(mAvatar);
                }

                mHeadIconPickView = (UrlImageView) findViewById(R.id.child_item_head_icon);

                mHeadIconPickView.init(true, TAG);
                mHeadIconPickView.setImageUrl(avatar, fileName, R.drawable.contact_detail_icon,
                        R.drawable.contact_detail_icon, 1);

                mCheckBoxSOS.setChecked(mContact.getReceive_sos());
                mEtContactName.setText(mContact.getAppNickName());
                mEtContactMobile.setText(mContact.getAppMobile());

                // Only a contact of type 1 gets a delete icon in the title bar. Other contacts
                // become read-only: the icon, name and mobile fields are disabled and the picker
                // icon is hidden.
                if (mContact.getType() == 1) {
                    TitleBarView title = this.getTitleBar();
                    if (title != null) {
                        title.setRightIcon(R.drawable.delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteWatchConfirmDialog(getString(R.string.delete_contact),
                                        getString(R.string.delete_contact_ask_message));
                            }
                        });
                    }
                } else {
                    mHeadIconPickView.setEnabled(false);
                    mEtContactName.setEnabled(false);
                    mEtContactName.setFocusable(false);
                    mEtContactMobile.setEnabled(false);
                    mEtContactMobile.setFocusable(false);
                    mImageViewContact.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * Checked state for the seven weekdays, shared by onStart, the repeat dialog, btnListener and
     * updateWatchAlarm. The dialog writes into it on every toggle, even if the dialog is then
     * cancelled, and the saved mask is built from this array.
     */
    boolean[] selected = {false, false, false, false, false, false, false};
    String mSelectedWeekShort = "";
    /**
     * Passes selected as the initial checked items and updates it directly. Only the positive
     * button rebuilds mRepeatStr and the label.
     */
    private void showWeekSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重复");
        DialogInterface.OnMultiChoiceClickListener multiChoiceDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                selected[which] = isChecked;
            }
        };

        builder.setMultiChoiceItems(R.array.arrWeek, selected, multiChoiceDialogListener);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", btnListener);
        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    }

    /**
     * Rebuilds mRepeatStr and the short-day label from selected, adding a comma before every name
     * but the first. For example, slots 1 and 4 checked give "0100100" and arrWeekShort[1] + "," +
     * arrWeekShort[4]. With nothing checked, the label becomes empty.
     */
    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            mSelectedWeekShort = "";
            mRepeatStr = "";
            //保存当前选项的状态
            for (int i = 0; i < selected.length; i++) {
                if(selected[i]){
                    mRepeatStr += "1";
                    if (mSelectedWeekShort != "") {
                        mSelectedWeekShort += ",";
                    }
                    mSelectedWeekShort += getResources().getStringArray(R.array.arrWeekShort)[i];
                } else {
                    mRepeatStr += "0";
                }
            }
            mTvRepeat.setText(mSelectedWeekShort);
        }
    };

    /**
     * The positive button deletes the contact loaded by onActivityCreated; the negative button
     * only dismisses the dialog. It is reachable only from the type-1 delete icon, so mContact is
     * set by then.
     */
    protected void showDeleteWatchConfirmDialog(String message, String askConfirm) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(message)
                .setMessage(askConfirm)
                .setPositiveButton(R.string.label_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                long contactId = mContact.getContactId();
                                deleteContact(contactId);
                            }
                        })
                .setNegativeButton(R.string.label_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .show();
    }

    /**
     * Created in onCreate and used both to start camera or gallery picking and to handle the
     * 8208–8210 results.
     */
    private CameraManager mCameraManager = null;

    /**
     * Item 0 opens the camera and item 1 the gallery. Their results come back to onActivityResult
     * under CameraManager's request codes.
     */
    private void doPickHeadIcon() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.dlg_title_choose_picture)
                .setItems(R.array.pick_picture_items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        mCameraManager.openCamera();
                                        break;
                                    case 1:
                                        mCameraManager.openGallery();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }


    /**
     * Starts the system camera with request code SELECT_CAMERA.
     */
    private void takeAPhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, SELECT_CAMERA);
    }

    /**
     * Asks for a 1:1 crop scaled to 200×200, returned as data in the result rather than written to
     * a file.
     */
    private void cropSmallPhotoFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Asks for a cropped image to be written to the head-icon file named after
     * "<watchId>_<contactId>", for example "12_-1" when no contact id was passed.
     */
    void cropBigPhotoFromAlbum() {
        String fileName = WatchApplication.getInstance().getHeadIconFilePath(mWatchId + "_" + mContactUserId);
        Uri uri = Uri.fromFile(new File(fileName));

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Request codes for the picture intents above. SELECT_CAMERA equals REQUEST_CONTACT_CODE.
     */
    static final int CROP_PHOTO = 3;
    static final int SELECT_CAMERA = 1;

    /**
     * Asks the system crop activity for a 1:1, 200×200 crop of the given image, returned as data.
     */
    private void cropSmallPhotoFromCamera(Uri picUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(picUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);// 输出X方向的像素
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Ignores any result that is not RESULT_OK. Codes 8208 and 8209 feed CameraManager's crop
     * steps, and 8210 delivers the final cropped file. Code 1 is read as a picked contact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // request codes of the CameraManager crop flow
            if (requestCode == 8208) {
                mCameraManager.cropCameraResult();
            } else if (requestCode == 8209) {
                mCameraManager.cropGallertResult(intent);
            } else if (requestCode == 8210) {

                mCameraManager.cropPhotoResult(new CameraManager.IImageSelectedLisenterString() {
                    @Override
                    public void onSelected(String filePath) {

                        // decodeFile gives null for an unreadable file, in which case nothing is
                        // shown, saved or uploaded.
                        cropPhoto = BitmapFactory.decodeFile(filePath);
                        mHeadIconPickView.init(true, TAG);
                        if (cropPhoto != null) {
                            // Icon size is a quarter of the display width: a 1080-pixel-wide
                            // screen gives 270. A 200-pixel-high crop is then resized to 270×270,
                            // while a taller one is kept as is.
                            int iconSize = getWindowManager().getDefaultDisplay()
                                    .getWidth() / 4;
                            // get resized photo to save memory
                            if (cropPhoto.getHeight() < iconSize) {
                                cropPhoto = BitmapUtils.getResizedBitmap(cropPhoto,
                                        iconSize,
                                        iconSize);
                            }
                            mHeadIconPickView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(cropPhoto, iconSize));

                            // Saves the bitmap to the same per-watch, per-contact cache path used
                            // when loading an avatar, then uploads that file.
                            String fileName = WatchApplication.getInstance().getHeadIconFilePath(mWatchId + "_" + mContactUserId);
                            BitmapUtils.saveBitmapToFile(cropPhoto, fileName);
                            updateAvatar(new File(fileName));
                        }

                    }
                });
            } else if (requestCode == SELECT_CAMERA) {
                // Reads the display name and _ID from the picked contact URI, then queries the
                // phone table for that contact id. Only the first number is used. If the contact
                // has no number, both fields are left unchanged.
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = intent.getData();
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));

                // get phone number list
                Cursor phone = reContentResolverol.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + contactId, null, null);
                if (phone.moveToNext()) {
                    String usernumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mEtContactName.setText(username);
                    mEtContactMobile.setText(usernumber);
                }
                phone.close();
            }
        }
    }

    /**
     * On save, updateWatchAlarm must run first so that the JSON sent by updateWatchAlarmList is
     * read after alarmClockUpdate. Clearing the handler before posting means only one delayed
     * finish is ever pending.
     */
    @Override
    public void onClick(View item) {
        switch (item.getId()) {
            case R.id.iv_watch_mobile_modify:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CONTACT_CODE);
                break;
            case R.id.button_settings_save:
                updateWatchAlarm();
                updateWatchAlarmList(this, this, mWatchSerial);
                mHandler.removeMessages(FINISH_DELAY);
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(FINISH_DELAY, 100);

                break;
        }
    }

    /**
     * Uploads the file as multipart image data along with the user token. On success, mAvatar
     * takes the server's returned data for later add or update calls. On a server error, it hands
     * the result code to ErrorCode and shows the message. On a transport failure, it shows the
     * RetrofitError kind's ordinal.
     */
    public void updateAvatar(File file) {
        if (file == null) return;
        try {
            if (file != null) {
                String userToken = SharedPreferenceUtil.getUserToken(mContext);

                NetWorkService service = ProcessorHelper.createWebHookService();
                service.updateImage(new TypedFile("image/*", file), new TypedString(userToken), new Callback<VoidResponse>() {
                    public void success(VoidResponse data, Response response) {
                        hideLoadingView();
                        if (data.isFunctionOK()) {
                            mAvatar = data.getData();
                        } else {
                            ErrorCode.onHandlerErrorCode(WatchAlarmEditActivity.this, data.getResultCode());
                            LocalUtils.showToast(mContext, data.getResultMsg());
                        }

                    }

                    public void failure(RetrofitError error) {

                        hideLoadingView();
                        RetrofitError.Kind kind = error.getKind();
                        LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

                    }
                });

            } else {
                onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses a mobile number already stored in the local contacts table and shows a toast.
     * Otherwise it adds when no contact id was passed (negative) or updates the existing one.
     */
    private void saveContact(String nickname, String account) {
        Contacts c = ContactsDao.getContactByMobile(account);
        if (c != null) {
            ToastUtil.show(this, "该手机号已添加！");
            return;
        }
        boolean receiveSLA = mCheckBoxSOS.isChecked();
        if (mContactUserId < 0) {
            addContact(mWatchId, account, nickname, mAvatar, null, receiveSLA);
        } else {
            updateContact(mContactUserId, mWatchId, account, nickname, mAvatar, null, receiveSLA);
        }
    }

    /**
     * Sends the token, watch id, mobile, nickname and avatar. The activity finishes only when the
     * server reports success; otherwise its message is shown.
     */
    private void addContact(long watchId, String mobile, String appNickName, String appAvatar, String appID, boolean sla) {
        String userToken = SharedPreferenceUtil.getUserToken(mContext);

        NetWorkService service = ProcessorHelper.createWebHookService();
        service.addContact(userToken, watchId, mobile, appNickName, appAvatar, new Callback<VoidResponse>() {
            public void success(VoidResponse data, Response response) {

                if (data.isFunctionOK()) {
                    finish();
                } else {
                    LocalUtils.showToast(mContext, data.getResultMsg());
                }

            }

            public void failure(RetrofitError error) {
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });
    }

    /**
     * Deletes the contact by id on the server and finishes on success. Failures show the server
     * message or the error kind's ordinal.
     */
    private void deleteContact(long contactId) {
        String userToken = SharedPreferenceUtil.getUserToken(mContext);

        NetWorkService service = ProcessorHelper.createWebHookService();
        service.deleteContact(userToken, contactId, new Callback<VoidResponse>() {
            public void success(VoidResponse data, Response response) {

                if (data.isFunctionOK()) {
                    finish();
                } else {
                    LocalUtils.showToast(mContext, data.getResultMsg());
                }

            }

            public void failure(RetrofitError error) {
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });
    }

    /**
     * Updates the contact by id with the new mobile, nickname and avatar, and finishes on success.
     */
    private void updateContact(long contactId, long watchId, String mobile, String appNickName, String appAvatar, String appID, boolean sla) {
        String userToken = SharedPreferenceUtil.getUserToken(mContext);

        NetWorkService service = ProcessorHelper.createWebHookService();
        service.updateContact(userToken, contactId, mobile, appNickName, appAvatar, new Callback<VoidResponse>() {
            public void success(VoidResponse data, Response response) {

                if (data.isFunctionOK()) {
                    finish();
                } else {
                    LocalUtils.showToast(mContext, data.getResultMsg());
                }

            }

            public void failure(RetrofitError error) {
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });
    }

    /**
     * Adds no state of its own; after recreation, values come from the intent again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a loading view, asks the server for the watch's super-saving-power info, and stores
     * its deep mode as 1 or 0 through WatchDao. The loading view is hidden in both callbacks.
     */
    private void getSuperSavingPowerInfo(final long watchId) {
        showLoadingView(getString(R.string.dlg_msg_requesting_network));

        String userToken = SharedPreferenceUtil.getUserToken(mContext);

        NetWorkService service = ProcessorHelper.createWebHookService();
        service.getSuperSavingPowerInfo(userToken, watchId, new Callback<getSuperSavingPowerInfoResponse>() {
            public void success(getSuperSavingPowerInfoResponse data, Response response) {
                hideLoadingView();
                if (data.isFunctionOK()) {
                    WatchDao.updateDeepModeByWatchId(watchId, data.getDeepMode() ? 1 : 0);
                } else {
                    LocalUtils.showToast(mContext, data.getResultMsg());
                }
            }

            public void failure(RetrofitError error) {
                hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    /**
     * Message code for the delayed finish posted after save.
     */
    private static final int FINISH_DELAY = 1;
    /**
     * Builds the repeat mask from selected, for example only slot 0 checked gives "1000000". The
     * shown time label loses ':' and '?', so "07:30" becomes "0730", the same four-digit form
     * onStart receives. These values, the switch (default "1") and mEditIndex go to
     * WatchAlarmListActivity.alarmClockUpdate.
     */
    private void updateWatchAlarm(){
        long uid = SharedPreferenceUtil.getUid(this);
        String sessiontoken = SharedPreferenceUtil.getUserToken(mContext);
        NetWorkService service = ProcessorHelper.createWebHookService();
        String getmAlarmswitch = mAlarmswitch;
        if (getmAlarmswitch == null) {
            getmAlarmswitch = "1";
        }

        StringBuffer tmpSb = new StringBuffer();
        for (int i = 0; i < selected.length; i++){
            if(selected[i]){
                tmpSb.append("1");
            } else {
                tmpSb.append("0");
            }
        }

        WatchAlarmListActivity.alarmClockUpdate(tmpSb.toString(), mTvTime.getText().toString().replace(":", "").replace("?",""), getmAlarmswitch, mEditIndex);
    }

    /**
     * Sends the complete alarm list JSON from WatchAlarmListActivity for the given watch serial,
     * with the user id as text. Callbacks use the passed context and activity to hide the loading
     * view and report errors: the server message when the call is not OK, or the error kind's
     * ordinal on failure.
     */
    private void updateWatchAlarmList(final Context context, final XBaseFragmentActivity sdkBaseFragmentActivity, final String watchSn){
        long uid = SharedPreferenceUtil.getUid(context);
        String sessiontoken = SharedPreferenceUtil.getUserToken(context);
        NetWorkService service = ProcessorHelper.createWebHookService();

        String jsonStr = WatchAlarmListActivity.getAlarmClockListJsonStr();
        android.util.Log.d("WatchAlarmListActivity", ", zhmchFFFFF, updateWatchAlarmList, jsonStr = " + jsonStr);
        android.util.Log.d("WatchAlarmListActivity", ", zhmchFFFFF, updateWatchAlarmList, mWatchSerial = " + watchSn + ", jsonStr = " + jsonStr + ", userId = " + uid);
        service.setAlarmClockConfig(watchSn, jsonStr, "" + uid, new Callback<VoidResponse>() {
            public void success(VoidResponse data, Response response) {
                Log.d("WatchAlarmListActivity", ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, success");
                sdkBaseFragmentActivity.hideLoadingView();
                if (!data.isFunctionOK()) {
                    LocalUtils.showToast(context, data.getResultMsg());
                }
            }

            public void failure(RetrofitError error) {
                Log.d("WatchAlarmListActivity", ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, failure");
                Log.d("WatchAlarmListActivity", ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, failure");
                sdkBaseFragmentActivity.hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(context, context.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }
}
