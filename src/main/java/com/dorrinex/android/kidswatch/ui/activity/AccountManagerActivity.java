/*
 * Lets the logged-in parent view and edit their account: the phone number is shown read-only, the
 * nickname is editable, and the avatar can be replaced from the camera or the gallery. onCreate
 * loads the Account for the stored user id and fills the fields and avatar image. The picture
 * dialog hands off to CameraManager, whose results return through onActivityResult. There the
 * final crop is decoded, resized, shown, saved to the per-user head icon file and uploaded by
 * updateAvatar. Saving sends the nickname plus the current mAvatar to the server; on success it
 * updates the local Account, broadcasts a user-info refresh and closes.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.BaseResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.BitmapUtils;
import com.dorrinex.android.kidswatch.utils.CameraManager;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * 家长信息管理、修改
 */
public class AccountManagerActivity extends XBaseFragmentActivity implements OnClickListener {
    /**
     * Last decoded crop; it is reassigned when it has to be enlarged.
     */
    Bitmap cropPhoto;
    /**
     * Keys both the account lookup and the per-user head icon file path.
     */
    private long mUserId;
    private Account mAccount;
    private EditText mEtAccountName, mEtAccountNick;
    private Context mContext;
    private UrlImageView mHeadIconPickView;
    /**
     * Server-side avatar value: starts from the stored account, is replaced by the value the
     * upload returns, and is sent again on save.
     */
    private String mAvatar = null;

    /**
     * 调用手机摄像头
     */
    static final int SELECT_CAMERA = 1;

    /**
     * 裁剪图片
     */
    static final int CROP_PHOTO = 3;

    /**
     * Passed to UrlImageView.init for the avatar view.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Created in onCreate before the picture dialog can be shown, since the dialog calls into it.
     */
    private CameraManager mCameraManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry even though the nickname field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.account_manager_layout);
        if (mContext == null) {
            mContext = this;
        }
        mCameraManager = new CameraManager(this);
        // Called by hand rather than by the framework, and only after mContext is set, because it
        // reads preferences through mContext.
        onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.settings_account_manager);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mUserId = SharedPreferenceUtil.getUid(mContext);

        // An account row must exist for this id, otherwise the next line throws
        // NullPointerException.
        mAccount = AccountDao.getAccountByUserId(mUserId); // 获取当前登录的用户
        mAvatar = mAccount.getAvatar();

        // The change-password row reuses a generic list item layout: its icon is set and then
        // hidden, and its title is replaced.
        LinearLayout lv = (LinearLayout) findViewById(R.id.settings_account_manager_change_password);
        lv.setOnClickListener(this);
        ImageView iv = (ImageView) lv.findViewById(R.id.list_item_image);
        iv.setBackgroundResource(R.drawable.settings_icon_account);
        iv.setVisibility(View.GONE);
        TextView tv = (TextView) lv.findViewById(R.id.list_item_title);
        tv.setText(R.string.settings_account_change_password);
        lv.setVisibility(View.VISIBLE);

        ((Button) findViewById(R.id.button_settings_save)).setOnClickListener(this);

        // The first field shows the phone number and the second holds the nickname, whatever their
        // ids say.
        mEtAccountName = (EditText) findViewById(R.id.edit_password_old);
        mEtAccountNick = (EditText) findViewById(R.id.edit_password_new);
        String mobilePhone = SharedPreferenceUtil.getMobilePhone(AccountManagerActivity.this);
        mEtAccountName.setText(mobilePhone);
        // Disabling the field and removing its focus makes the phone number read-only.
        mEtAccountName.setEnabled(false);
        mEtAccountName.setFocusable(false);
        mEtAccountNick.setText(mAccount.getNickName());
        // These stay empty when no avatar is stored, so setImageUrl then gets an empty url and
        // path.
        String url = "";
        String filePath = "";
        mHeadIconPickView = (UrlImageView) findViewById(R.id.child_item_head_icon);
        mHeadIconPickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickHeadIcon();

            }
        });

        if (!TextUtils.isEmpty(mAvatar)) {
            // The local path is keyed by user id; a new crop is saved to the same path, so this
            // cached image is overwritten.
            filePath = WatchApplication.getInstance().getHeadIconFilePath("" + mUserId);
            url = WatchApplication.getInstance().getFileLink(mAvatar);
        }

        mHeadIconPickView.init(true, TAG);
        mHeadIconPickView.setImageUrl(url, filePath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
    }

    private void doPickHeadIcon() {
        // Item order in pick_picture_items must match the switch: index 0 opens the camera and
        // index 1 the gallery; any other index does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.dlg_title_choose_picture);
        builder.setItems(R.array.pick_picture_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 从照相机上获取
                        mCameraManager.openCamera();

                        break;
                    case 1:// 从相册中获取
                        mCameraManager.openGallery();
                        break;
                }

            }
        });
        builder.show();
    }

    /**
     * 拍照 获取小的图像
     */
    private void takeAPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, SELECT_CAMERA);
    }

    // 选择相册 获取小的图像
    private void cropSmallPhotoFromAlbum() {
        // The crop extras ask for a square 200x200 JPEG returned inline in the result intent.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 截取区域的宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200); // 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true); // 是否返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 不需要识别人脸

        startActivityForResult(intent, CROP_PHOTO);
    }

    // 选择相册 获取大的图像
    void cropBigPhotoFromAlbum() {
        // This variant writes the crop straight to the head icon file through EXTRA_OUTPUT, so the
        // result carries no bitmap; it asks for a 2:1 region and 300x300 output.
        String filePath = WatchApplication.getInstance().getHeadIconFilePath("" + mUserId);
        Uri outputUri = Uri.fromFile(new File(filePath)); // 输出文件

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2); // 截取区域的宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300); // 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false); // 是否返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 不需要识别人脸

        startActivityForResult(intent, CROP_PHOTO);
    }

    // 拍照 获取小的图像
    private void cropSmallPhotoFromCamera(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 截取区域的宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200); // 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true); // 是否返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 不需要识别人脸
        startActivityForResult(intent, CROP_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. The first two handled codes only start a crop
        // step in CameraManager; the third delivers the cropped file path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8208) {
                // 拍照
                mCameraManager.cropCameraResult();
            } else if (requestCode == 8209) {
                // 相册选择
                mCameraManager.cropGallertResult(data);
            } else if (requestCode == 8210) {
                // 剪切图片结果
                mCameraManager.cropPhotoResult(new CameraManager.IImageSelectedLisenterString() {
                    @Override
                    public void onSelected(String croppedFilePath) {
                        // decodeFile yields null for a missing or undecodable file, and then
                        // nothing is shown or uploaded.
                        cropPhoto = BitmapFactory.decodeFile(croppedFilePath);
                        mHeadIconPickView.init(true, TAG);
                        if (cropPhoto != null) {
                            // Minimum size is a quarter of the display width; e.g. 1080 px wide
                            // gives 270, so a 200 px high crop is scaled to 270x270 while a 300 px
                            // one is kept as is.
                            int cropSize = AccountManagerActivity.this.getWindowManager().getDefaultDisplay().getWidth() / 4;
                            if (cropPhoto.getHeight() < cropSize)
                                cropPhoto = BitmapUtils.getResizedBitmap(cropPhoto, cropSize, cropSize);
                            mHeadIconPickView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(cropPhoto, cropSize));
                            String headIconFilePath = WatchApplication.getInstance().getHeadIconFilePath("" + mUserId);
                            // Saved before uploading so the file sent is the resized bitmap, at
                            // the same path onActivityCreated later loads.
                            BitmapUtils.saveBitmapToFile(cropPhoto, headIconFilePath);
                            File headIconFile = new File(headIconFilePath);
                            updateAvatar(headIconFile);
                        }

                    }
                });
            }

        }
    }

    /**
     * 更新头像。
     */
    public void updateAvatar(File headIconFile) {
        // A null file uploads nothing.
        if (headIconFile == null) {
            return;
        }

        try {

            TypedFile avatarFile = new TypedFile("image/*", headIconFile);

            String userToken = SharedPreferenceUtil.getUserToken(mContext);
            // Uploads the image as a typed file plus the user token; on success the server's data
            // value becomes the new avatar.
            ProcessorHelper.createWebHookService().updateImage(avatarFile, new TypedString(userToken), new Callback<VoidResponse>() {
                @Override
                public void success(VoidResponse baseResponse, Response response) {
                    hideLoadingView();
                    if (baseResponse.isFunctionOK()) {
                        // Storing it in mAvatar makes a later Save send the new avatar along with
                        // the nickname.
                        mAvatar = baseResponse.getData();
                        mAccount.setAvatar(mAvatar);
                        mAccount.save();
                        updateUserInfoUI();
                    } else {
                        LocalUtils.showToast(mContext, baseResponse.getResultMsg());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // 隐藏
                    hideLoadingView();

                    RetrofitError.Kind kind = retrofitError.getKind();
                    // The number shown is the RetrofitError.Kind enum's position, not an HTTP
                    // status.
                    LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

                }
            });

        } catch (Exception e) {
            // Only exceptions raised while building the request land here; network failures arrive
            // in the failure callback.
            e.printStackTrace();
            return;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_account_manager_change_password:
                startActivity(new Intent(AccountManagerActivity.this, UpdatePasswordActivity.class));
                break;
            case R.id.button_settings_save: {
                String nickName = mEtAccountNick.getText().toString();
                // TextUtils.isEmpty checks only length, so a whitespace-only nickname still
                // passes.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.show(this, "名称不能为空");
                    return;
                }
                saveAccount(nickName);
                break;
            }
        }
    }

    private void saveAccount(final String nickName) {
        // The loading view stays up until either callback hides it.
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        String userToken = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().updateUserInfo(userToken, nickName, mAvatar, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                hideLoadingView();
                if (baseResponse.isFunctionOK()) {
                    // The local account is changed only after the server confirms; the screen
                    // closes right after the broadcast.
                    mAccount.setAvatar(mAvatar);
                    mAccount.setNickName(nickName);
                    mAccount.save();
                    updateUserInfoUI();
                    finish();
                } else {
                    LocalUtils.showToast(mContext, baseResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // 隐藏
                hideLoadingView();

                RetrofitError.Kind kind = retrofitError.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });
    }

    private void updateUserInfoUI() {
        // 广播：收到消息后更新个人界面的UI
        Intent updateDataUIIntent = new Intent("ybb.plus.receiver.update.user.info");
        // Receivers must register for this exact action string to refresh the personal page.
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateDataUIIntent);
    }

}
