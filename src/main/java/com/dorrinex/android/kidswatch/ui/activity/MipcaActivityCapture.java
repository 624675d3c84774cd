/*
 * Takes a watch code from a camera photo, an album image or the text field, and sends it to
 * checkWatchUrl for a server check; a valid code opens WatchCodeVerifyActivityOld with it.
 * Pictures return through onActivityResult, are scaled down by decodeSampled, shown in the preview
 * and scanned by decodeQrCode with ZXing. A found code is written into the field before the check.
 * Photos go to one fixed cache file that is deleted before each capture.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.checkWatchUrlResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.Utility;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 绑定手表第一步：扫描手表二维码（拍照或相册图片），或手动输入手表编号，校验后进入验证码界面
 */
public class MipcaActivityCapture extends XBaseFragmentActivity implements View.OnClickListener {

    /**
     * Boolean extra read in onCreate; the title bar shows unless it is false.
     */
    public static final String INTENT_WITH_TITLEBAR = "intent_mipcaactivity_with_titlebar";
    public static final String INTENT_WATCH_NO = "watchNo";
    /**
     * Request codes that tell camera and album results apart in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 0x3001;
    private static final int REQUEST_ALBUM = 0x3002;
    /**
     * Longest edge, in pixels, that decodeSampled keeps the decoded image at or under before
     * scanning.
     */
    private static final int MAX_DECODE_SIZE = 1024;

    private EditText mEtWatchCode;
    private ImageView mIvPicture;
    private File mCaptureFile;
    /**
     * Set from the watchNo extra; when true, the back press goes to login.
     */
    private boolean mWatchNo;

    /**
     * Adds NEW_TASK only for a non-Activity context, since starting an activity from such a
     * context requires it.
     */
    public static void gotoMipcaActivityCapture(Context context, boolean withTitleBar) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        intent.putExtra(INTENT_WITH_TITLEBAR, withTitleBar);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        mWatchNo = getIntent().getBooleanExtra(INTENT_WATCH_NO, false);
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_watch_manager_add_watch);
            titleBar.showTitleBar(getIntent().getBooleanExtra(INTENT_WITH_TITLEBAR, true));
        }
        mEtWatchCode = (EditText) findViewById(R.id.et_capture_watch_code);
        mIvPicture = (ImageView) findViewById(R.id.iv_capture_picture);
        findViewById(R.id.btn_capture_scan).setOnClickListener(this);
        findViewById(R.id.btn_capture_album).setOnClickListener(this);
        findViewById(R.id.btn_capture_confirm).setOnClickListener(this);
        // Fixed cache file the camera writes into; openCamera deletes it first so an older photo
        // is not read as the new one.
        mCaptureFile = new File(getCacheDir(), "capture_watch_qr.jpg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_capture_scan:
                openCamera();
                break;
            case R.id.btn_capture_album:
                Intent album = new Intent(Intent.ACTION_GET_CONTENT);
                album.setType("image/*");
                startForPicture(album, REQUEST_ALBUM);
                break;
            case R.id.btn_capture_confirm:
                // The input is trimmed, and an empty code shows a hint instead of calling the
                // server.
                String code = mEtWatchCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    LocalUtils.showToast(mContext, R.string.capture_input_watch_code);
                } else {
                    checkWatchUrl(code);
                }
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        if (mCaptureFile.exists()) {
            mCaptureFile.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output Uri comes from WatchApplication.getUriForFile, and the write grant lets the
        // camera app write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WatchApplication.getUriForFile(this, mCaptureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForPicture(intent, REQUEST_CAPTURE);
    }

    /**
     * When no app handles the intent, a toast is shown instead of letting
     * ActivityNotFoundException escape.
     */
    private void startForPicture(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LocalUtils.showToast(mContext, R.string.capture_no_picture_app);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAPTURE) {
            // 相机只返回缩略图时用缩略图，否则读取拍好的文件
            if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (mCaptureFile.exists()) {
                bitmap = decodeSampled(Uri.fromFile(mCaptureFile));
            }
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            bitmap = decodeSampled(data.getData());
        } else {
            return;
        }
        // The preview shows the picture even when no code is found; a missing bitmap and a failed
        // scan both end in the no-QR toast.
        String code = bitmap == null ? null : decodeQrCode(bitmap);
        if (bitmap != null) {
            mIvPicture.setImageBitmap(bitmap);
        }
        if (TextUtils.isEmpty(code)) {
            LocalUtils.showToast(mContext, R.string.capture_no_qr_code);
            return;
        }
        // A found code fills the field so it is visible and can be sent again with confirm.
        mEtWatchCode.setText(code);
        checkWatchUrl(code);
    }

    /**
     * Reads the image twice: first only the bounds, then the pixels at a power-of-two sample size.
     * Example: a 4000 x 3000 image gives 4000 at size 1 and 2000 at size 2, both over 1024, then
     * 1000 at size 4, so about 1000 x 750 is decoded. Any exception gives null.
     */
    private Bitmap decodeSampled(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从图片中识别二维码，识别不到返回null
     */
    public static String decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Shows a loading view, sends the user token and code to the webhook service, and hides the
     * loading view on both success and failure. A rejected code goes to ErrorCode and a toast with
     * the server message; a network error shows a generic text plus the Retrofit error kind's
     * ordinal.
     */
    private void checkWatchUrl(final String watchUrl) {
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().checkWatchUrl(token, watchUrl, "12", new Callback<checkWatchUrlResponse>() {
            @Override
            public void success(checkWatchUrlResponse resp, Response response) {
                hideLoadingView();
                if (resp.isFunctionOK()) {
                    // 手表编号有效，输入手表验证码
                    startActivity(new Intent(mContext, WatchCodeVerifyActivityOld.class)
                            .putExtra(WatchCodeVerifyActivityOld.ACTION_BARCODE_WATCH_WATCHURL, watchUrl));
                } else {
                    ErrorCode.onHandlerErrorCode(mContext, resp.getResultCode());
                    LocalUtils.showToast(mContext, resp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mWatchNo) {
            // 没有手表时不能跳过绑定，回到登录
            Utility.JumpToLogin(mContext);
            return;
        }
        super.onBackPressed();
    }
}
