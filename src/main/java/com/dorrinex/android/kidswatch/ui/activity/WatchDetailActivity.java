/*
 * Shows one watch's details and is the hub for its feature screens, the nickname and the avatar.
 * onCreate binds the views, then builds a WatchDetailPresenter with the watch ids from the
 * launching intent and asks it for the watch info; the presenter's mWatch, watchId, keyId and
 * client are read directly by every handler here. Feature buttons open other activities with the
 * watch id, though five of them are refused while the watch's deep mode is 1. Camera or gallery
 * picks come back through onActivityResult to CameraManager, and the cropped picture is shown,
 * saved and uploaded. Nickname edits go through a small custom dialog, and unbinding ends in
 * AdminActivity, whose OK result makes this screen broadcast and finish.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.IWatchDetailActivity;
import com.dorrinex.android.kidswatch.ui.control.WatchDetailPresenter;
import com.dorrinex.android.kidswatch.ui.popwindow.ChangeManagerPopwindow;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.BitmapUtils;
import com.dorrinex.android.kidswatch.utils.CameraManager;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

import java.io.File;

/**
 * 手表详情 功能点
 */
public class WatchDetailActivity extends XBaseFragmentActivity implements OnClickListener, IWatchDetailActivity {

	// 修改手机号
	public static final int REQUEST_CHANGE_WATCH_MOBILE = 7;

	/**
	 * Extra key for the watch key id; read in initViewData with -1 as the default and sent on to
	 * AdminActivity.
	 */
	public static final String INTENT_WATCH_KEY_ID = "intent_watch_key_id";

	/**
	 * Extra key for the watch id, read the same way and put on almost every intent this screen
	 * starts.
	 */
	public static final String INTENT_WATCH_ID = "intent_watch_id";
	/**
	 * Set to this activity in initView and used for intents and toasts.
	 */
	private Context mContext;

	/**
	 * Instance field from getClass, so a subclass would get its own name; passed to the head icon
	 * view's init.
	 */
	private String TAG = getClass().getSimpleName();

	private EditText mEtAccountMobile;
	private EditText mEtAccountNick;
	private UrlImageView mHeadIconPickView;
	/**
	 * Created in initViewData and used by both the picture dialog and onActivityResult.
	 */
	private CameraManager mCameraManager = null;
	Bitmap cropPhoto;
	private Button contact_btn;
	private Button call_history_btn;
	private Button disturb_btn;
	private Button super_power_btn;
	private Button qr_btn;
	private Button dial_visible_forbidden_btn;
	private Button clock_setting_btn;
	// 这个是功能界面控制器
	private WatchDetailPresenter mWatchDetailPresenter;

	/**
	 * One listener shared by all feature buttons; it reads deepMode from the presenter's mWatch on
	 * every click, so it always reflects the latest loaded watch.
	 */
	private OnClickListener bottomButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("WatchDetailActivity", ", zhmchFFFFF, bottomButtonClickListener, onClick");

            // When deepMode is 1, call history, contacts, silence period, location settings and
            // the watch switch screen only show a toast ("feature unavailable in super power
            // saving mode"); super power saving, QR, dial visibility, alarms and call limit open
            // regardless.
            int deepMode = mWatchDetailPresenter.mWatch.getDeepMode();

			switch (v.getId()) {
				case R.id.watch_callhistory:
                    if(deepMode == 1){
                        LocalUtils.showToast(mContext, "超级省电模式下，不能使用该功能");
                    } else {
                        startActivity(new Intent(mContext, CommunicationHistoryActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
                    }
					break;
				case R.id.watch_contact:
                    if(deepMode == 1){
                        LocalUtils.showToast(mContext, "超级省电模式下，不能使用该功能");
                    } else {
                        startActivity(new Intent(mContext, ContactsActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
                    }
					break;
				case R.id.watch_disturb:
                    if(deepMode == 1){
                        LocalUtils.showToast(mContext, "超级省电模式下，不能使用该功能");
                    } else {
                        startActivity(new Intent(mContext, SilencePeriodActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
                    }
					break;
				case R.id.watch_super_power:
					startActivity(new Intent(mContext, SuperPowerSavingActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
					break;
				// The QR screen gets only the serial number, under its own key, not the watch id.
				case R.id.watch_qr:
					Intent intent1 = new Intent(mContext, MaxCardActivity.class);
					intent1.putExtra("pajk_watchinfo_watch_sn", mWatchDetailPresenter.mWatch.getSerialNum());
					startActivity(intent1);
					break;
				case R.id.dial_visible_forbidden:
					Log.d("WatchDetailActivity", ", zhmchFFFFF, dial_visible_forbidden, will: DialVisibleForbiddenActivity");
					// This screen and the alarm screen below get both the watch id and the serial
					// number.
					startActivity(new Intent(mContext, DialVisibleForbiddenActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId).putExtra("pajk_watchinfo_watch_sn", mWatchDetailPresenter.mWatch.getSerialNum()));
					break;
				case R.id.clock_setting:
					Log.d("WatchDetailActivity", ", zhmchFFFFF, clock_setting, will: WatchAlarmListActivity");
					startActivity(new Intent(mContext, WatchAlarmListActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId).putExtra("pajk_watchinfo_watch_sn", mWatchDetailPresenter.mWatch.getSerialNum()));
					break;
				case R.id.btn_location_set:
                    if(deepMode == 1){
                        LocalUtils.showToast(mContext, "超级省电模式下，不能使用该功能");
                    } else {
                        startActivity(new Intent(mContext, LocationSettingsActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
                    }
					break;
				case R.id.btn_watch_switch_set:
                    if(deepMode == 1){
                        LocalUtils.showToast(mContext, "超级省电模式下，不能使用该功能");
                    } else {
                        startActivity(new Intent(mContext, PowerSavingActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
                    }
					break;
				case R.id.watch_call_limit:
					startActivity(new Intent(mContext, CallLimitActivity.class).putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId));
					break;
				default:
					break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_detail_layout);

		// Views are bound before the presenter is built and asked for data, because onUpdatePage
		// and the click handlers write to or read those fields.
		initView();
		initViewData();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, not just in initView, so the label matches the stored switch
        // each time the screen returns to the foreground, such as after the dial visibility screen
        // opened from here.
        boolean dialVisibleForbidden = SharedPreferencesManager.getDialVisibleSwitch(this);
        if (dialVisibleForbidden) {
        	dial_visible_forbidden_btn.setText(getString(R.string.dial_visible_forbidden_open));
        } else {
        	dial_visible_forbidden_btn.setText(getString(R.string.dial_visible_forbidden_close));
        }
        dial_visible_forbidden_btn.invalidate();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; after recreation the ids are read again from the same intent.
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		if (mContext == null) {
			mContext = this;
		}
		// The screen holds EditTexts, so the keyboard is kept hidden when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		contact_btn = (Button) findViewById(R.id.watch_contact);
		call_history_btn = (Button) findViewById(R.id.watch_callhistory);
		disturb_btn = (Button) findViewById(R.id.watch_disturb);
		super_power_btn = (Button) findViewById(R.id.watch_super_power);
		qr_btn = (Button) findViewById(R.id.watch_qr);
		dial_visible_forbidden_btn = (Button) findViewById(R.id.dial_visible_forbidden);
		clock_setting_btn = (Button) findViewById(R.id.clock_setting);
		// These three buttons are not kept as fields and are wired directly to the shared
		// listener.
		findViewById(R.id.btn_watch_switch_set).setOnClickListener(bottomButtonClickListener);
		findViewById(R.id.btn_location_set).setOnClickListener(bottomButtonClickListener);
		findViewById(R.id.watch_call_limit).setOnClickListener(bottomButtonClickListener);

		contact_btn.setOnClickListener(bottomButtonClickListener);
		call_history_btn.setOnClickListener(bottomButtonClickListener);
		disturb_btn.setOnClickListener(bottomButtonClickListener);
		super_power_btn.setOnClickListener(bottomButtonClickListener);
		qr_btn.setOnClickListener(bottomButtonClickListener);
		dial_visible_forbidden_btn.setOnClickListener(bottomButtonClickListener);
		clock_setting_btn.setOnClickListener(bottomButtonClickListener);
		// Unbind and nickname edit go to this activity's onClick, not to the feature listener.
		findViewById(R.id.button_settings_unbind).setOnClickListener(this);
		findViewById(R.id.watch_nick_modify).setOnClickListener(this);
		mEtAccountMobile = (EditText) findViewById(R.id.edit_account_mobile);
		// Despite the id, this field holds the watch nickname everywhere in this class.
		mEtAccountNick = (EditText) findViewById(R.id.edit_password_new);

		mHeadIconPickView = (UrlImageView) findViewById(R.id.child_item_head_icon);
		mHeadIconPickView.init(true, TAG);
		// 照片选择监听
		mHeadIconPickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPickHeadIcon();
			}
		});
		boolean dialVisibleForbidden = SharedPreferencesManager.getDialVisibleSwitch(this);
		Log.d("WatchDetailActivity", ", zhmchFFFFF, initView, dialVisibleForbidden = " + dialVisibleForbidden);
		if (dialVisibleForbidden) {
			dial_visible_forbidden_btn.setText(getString(R.string.dial_visible_forbidden_open));
		} else {
			dial_visible_forbidden_btn.setText(getString(R.string.dial_visible_forbidden_close));
		}
		initTitleBar();
	}

	private void initViewData() {
		mWatchDetailPresenter = new WatchDetailPresenter(this);
		// Missing extras leave -1; both ids must be on the presenter before getWatchInfo runs.
		mWatchDetailPresenter.keyId = getIntent().getLongExtra(INTENT_WATCH_KEY_ID, -1);
		mWatchDetailPresenter.watchId = getIntent().getLongExtra(INTENT_WATCH_ID, -1);
		mWatchDetailPresenter.getWatchInfo();
		mCameraManager = new CameraManager(WatchDetailActivity.this);
	}

	private void initTitleBar() {
		TitleBarView tbv = getTitleBar();
		if(tbv != null) {
			tbv.setTitle(R.string.title_activity_watch_detail);
		}
	}

	@Override
	public void onUpdatePage() {
		// Fills the fields from the presenter's loaded watch; an empty name shows as an empty
		// field.
		mEtAccountMobile.setText(mWatchDetailPresenter.mWatch.getMobile());
		if (TextUtils.isEmpty(mWatchDetailPresenter.mWatch.getWatchName())) {
			mEtAccountNick.setText("");
		} else {
			mEtAccountNick.setText(mWatchDetailPresenter.mWatch.getWatchName());
		}
		// Without an avatar, both path and url stay empty, so only the default icon is shown; with
		// one, the local path is keyed by the watch id as text, e.g. watch 42 uses
		// getHeadIconFilePath("42").
		String path = "";
		String url = "";
		if (!TextUtils.isEmpty(mWatchDetailPresenter.mAvatar)) {
			path = WatchApplication.getInstance().getHeadIconFilePath(mWatchDetailPresenter.watchId + "");
			url = WatchApplication.getInstance().getFileLink(mWatchDetailPresenter.mAvatar);
		}
		mHeadIconPickView.setImageUrl(url, path, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);

	}

	/**
	 * 照片选择框
	 */
	private void doPickHeadIcon() {
		// Item 0 opens the camera and item 1 the gallery; any other index does nothing.
		new android.app.AlertDialog.Builder(WatchDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.dlg_title_choose_picture).setItems(R.array.pick_picture_items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 照相机
					mCameraManager.openCamera();
					break;
				case 1:// 图库
					mCameraManager.openGallery();
					break;
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results stop here, so the branches below can rely on RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// Request codes 8208 and 8209 hand the pick to CameraManager for cropping (only the
			// gallery one needs the data intent); 8210 delivers the cropped file path.
			if (requestCode == 8208) {
				mCameraManager.cropCameraResult();
			} else if (requestCode == 8209) {
				mCameraManager.cropGallertResult(data);
			} else if (requestCode == 8210) {
				mCameraManager.cropPhotoResult(new CameraManager.IImageSelectedLisenterString() {

					@Override
					public void onSelected(String uri) {
						// A file that fails to decode gives null and the avatar is left as it was.
						cropPhoto = BitmapFactory.decodeFile(uri);
						if (cropPhoto != null) {
							// w is a quarter of the screen width, e.g. 1080 px gives 270; a crop
							// shorter than 270 px is resized to 270 by 270 before use.
							int w = getWindowManager().getDefaultDisplay().getWidth() / 4;
							if (cropPhoto.getHeight() < w) {
								cropPhoto = BitmapUtils.getResizedBitmap(cropPhoto, w, w);
							}
							// Only the displayed copy is rounded; the file saved and uploaded
							// below is the unrounded bitmap.
							mHeadIconPickView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(cropPhoto, w));
                            String headIconFilePath = WatchApplication.getInstance().getHeadIconFilePath(mWatchDetailPresenter.watchId + "");
                            BitmapUtils.saveBitmapToFile(cropPhoto, headIconFilePath);
                            // The upload reads the same path the image was just written to, so the
                            // save must come first.
                            mWatchDetailPresenter.mWatchDetailClient.updateAvatar(new File(headIconFilePath));
						}
					}
				});
			}else if(requestCode == REQUEST_CHANGE_WATCH_MOBILE){
					// The phone number comes back in this extra and is shown straight away.
					String mobile = data.getStringExtra("action_modify_watch_mobile_phonenumber");
			        mEtAccountMobile.setText(mobile);
			}
			else if(requestCode == 1){
				// Code 1 is the AdminActivity request from onSkipAnimActivity; on OK this screen
				// broadcasts the home position update action and closes.
				Intent intent=new Intent();
				intent.setAction("ybb.plus.receiver.update.home.position");
				sendBroadcast(intent);
				finish();
			}
			
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_settings_unbind:// 解除绑定
			
			// The unbind button only asks the client for contacts; the unbind popup is the
			// separate showBinWatchConfirmDialog callback.
			mWatchDetailPresenter.mWatchDetailClient.getContacts();
			break;
		case R.id.watch_modify_layout:// 修改设备号
			// The verification screen's answer returns through onActivityResult under
			// REQUEST_CHANGE_WATCH_MOBILE.
			Intent intent = new Intent(mContext, WatchCodeVerifyActivity.class);
			intent.putExtra("action_modify_watch_mobile", true);
			intent.putExtra("action_modify_watch_id", mWatchDetailPresenter.mWatch.getWatchId());
			intent.putExtra("action_modify_watch_key_id", mWatchDetailPresenter.mWatch.getKeyId());
			startActivityForResult(intent, REQUEST_CHANGE_WATCH_MOBILE);
			break;
		case R.id.watch_nick_modify:// 修改手表昵称
			showModifyNickNameDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Inner, not static, because its width comes from this activity's window manager.
	 */
	public class CustomDialog extends Dialog {
		private TextView title;
		private EditText editText;
		private Button positiveButton, negativeButton;

		public CustomDialog(Context context) {
			super(context, R.style.CustomDialog);
			setCustomDialog();
		}

		private void setCustomDialog() {
			View mView = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);
			title = ((TextView) mView.findViewById(R.id.title));
			editText = ((EditText) mView.findViewById(R.id.number));
			// The input is cut to four characters, which caps the nickname entered here.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			modifyDialogWidth();
			positiveButton = ((Button) mView.findViewById(R.id.positiveButton));
			negativeButton = ((Button) mView.findViewById(R.id.negativeButton));
			// The overridden setContentView methods below are empty, so only this super call sets
			// the layout and later calls from outside are ignored.
			super.setContentView(mView);
		}

		@Override
		public void setContentView(View view) {
		}

		@Override
		public void setContentView(View view, ViewGroup.LayoutParams params) {
		}

		@Override
		public void setContentView(int layoutResID) {
		}

		/*
		 * 重新设置dialog宽度
		 */
		private void modifyDialogWidth() {
			Window mWindow = getWindow();
			mWindow.getDecorView().setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			Point screenSize = new Point();
			DisplayMetrics metrics = new DisplayMetrics();
			WatchDetailActivity.this.getWindowManager().getDefaultDisplay().getSize(screenSize);
			// The dialog takes 80% of the screen width, e.g. 1080 px gives 864.
			lp.width = (int) (screenSize.x * 0.8);// 设置dialog宽度为屏幕的0.8

			mWindow.setAttributes(lp);
		}

		/**
		 * Returned as View; callers cast it to EditText.
		 */
		public View getEditText() {
			return editText;
		}

		public void setOnPositiveListener(View.OnClickListener listener) {
			positiveButton.setOnClickListener(listener);
		}

		public void setOnNegativeListener(View.OnClickListener listener) {
			negativeButton.setOnClickListener(listener);
		}
	}

	@Override
	public void showBinWatchConfirmDialog() {
		// The popup is anchored to the nickname field and told whether the user is admin; its
		// unbind callback opens AdminActivity for result 1.
		ChangeManagerPopwindow cmp = new ChangeManagerPopwindow(WatchDetailActivity.this);
		cmp.showPopwindow(mEtAccountNick,mWatchDetailPresenter.isAdmin,mWatchDetailPresenter.watchId);
		cmp.setUnbindListener(new ChangeManagerPopwindow.UnBindListener() {
			@Override
			public void unbind() {
				onSkipAnimActivity();
			}
		});
	}

	@Override
	public void onFinish() {
		finish();
	}

	@Override
	public void onUpdateAvatar() {
		// Sends the nickname currently in the field, unchanged, to updateWatchInfo.
		String newNickName = mEtAccountNick.getText().toString();
        mWatchDetailPresenter.mWatchDetailClient.updateWatchInfo(newNickName);
	}

	

	private void showModifyNickNameDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		final EditText mEtpncDialogNickName = (EditText) dialog.getEditText();
		// The four-character filter also applies to setText, so a longer current name is cut here;
		// the cursor is then placed at the end of what remains.
		mEtpncDialogNickName.setText(mEtAccountNick.getText().toString());
		mEtpncDialogNickName.setSelection(mEtpncDialogNickName.getText().length());
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newNickName = mEtpncDialogNickName.getText().toString();
				// An empty name shows a toast ("name can't be empty") and keeps the dialog open;
				// otherwise the field is updated, the name sent and the dialog closed.
				if (TextUtils.isEmpty(newNickName)) {
					ToastUtil.show(WatchDetailActivity.this, "名称不能为空");
				} else {
					mEtAccountNick.setText(newNickName);
					mWatchDetailPresenter.mWatchDetailClient.updateWatchInfo(newNickName);
					dialog.dismiss();
				}
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onSkipAnimActivity() {
        // Request code 1 is what onActivityResult matches to broadcast and finish.
        startActivityForResult(new Intent(mContext, AdminActivity.class)
                .putExtra(INTENT_WATCH_KEY_ID, mWatchDetailPresenter.keyId)
                .putExtra(INTENT_WATCH_ID, mWatchDetailPresenter.watchId),1);
	}
}
