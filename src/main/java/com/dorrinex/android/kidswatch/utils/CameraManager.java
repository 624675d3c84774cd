/*
 * Runs a three-step avatar pick: open the camera or the gallery, pass its result to the system
 * crop activity, then hand the cropped file's path back. Each step starts an activity for result
 * on the host activity, which must route each request code to the matching method. Two cache files
 * link the steps: the camera writes mCameraFile, which cropCameraResult crops, and the crop writes
 * mCropFile, which cropPhotoResult checks. Each is deleted before a new write so an old file is
 * not taken for a new result.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrinex.android.kidswatch.main.WatchApplication;

import java.io.File;

/**
 * 头像选择：拍照或从相册选图，再裁剪成正方形。
 * 调用者在 onActivityResult 中按请求码调用：
 * 8208 拍照结果 → cropCameraResult()，8209 相册结果 → cropGallertResult(data)，
 * 8210 裁剪结果 → cropPhotoResult(listener)。
 */
public class CameraManager {
    public static final int REQUEST_CODE_CAMERA = 8208;
    public static final int REQUEST_CODE_GALLERY = 8209;
    public static final int REQUEST_CODE_CROP = 8210;

    /**
     * Edge in pixels of the square crop output.
     */
    private static final int CROP_SIZE = 300;

    public interface IImageSelectedLisenterString {
        void onSelected(String filePath);
    }

    private final Activity mActivity;
    private final File mCameraFile;
    private final File mCropFile;

    public CameraManager(Activity activity) {
        mActivity = activity;
        // Fixed names in the cache dir, so each new pick overwrites the last one.
        mCameraFile = new File(activity.getCacheDir(), "camera_photo.jpg");
        mCropFile = new File(activity.getCacheDir(), "crop_photo.jpg");
    }

    /** 拍照，照片写到缓存文件 */
    public void openCamera() {
        // Removes the old photo so nothing stale is cropped if the camera returns without saving.
        mCameraFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WatchApplication.getUriForFile(mActivity, mCameraFile));
        // Lets the camera app write into the app's file through the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /** 从相册选图 */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Sets the same URI again together with an image type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /** 裁剪拍好的照片 */
    public void cropCameraResult() {
        startCrop(WatchApplication.getUriForFile(mActivity, mCameraFile));
    }

    /** 裁剪相册选中的图片 */
    public void cropGallertResult(Intent data) {
        // A cancelled or empty gallery result starts no crop.
        if (data == null || data.getData() == null) {
            return;
        }
        startCrop(data.getData());
    }

    /** 裁剪完成：把裁剪后的图片路径交给调用者 */
    public void cropPhotoResult(IImageSelectedLisenterString listener) {
        // After the delete in startCrop, an existing file means this crop wrote it; with a null
        // listener nothing happens.
        if (listener != null && mCropFile.exists()) {
            listener.onSelected(mCropFile.getAbsolutePath());
        }
    }

    private void startCrop(Uri source) {
        // Clears the last crop so cropPhotoResult sees only this one.
        mCropFile.delete();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Asks for a 1:1 crop scaled to 300 × 300 and written as JPEG to mCropFile rather than
        // returned in the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WatchApplication.getUriForFile(mActivity, mCropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }
}
