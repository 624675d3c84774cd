/*
 * Decides from a server update description whether to offer a normal or forced upgrade, shows the
 * prompt, downloads the APK and hands it to the system installer. updateVersion picks the prompt,
 * and confirming it calls downLoadApkNotification, which either installs a cached file whose
 * length already equals the expected size or starts a download. On the default path, startDownLoad
 * enqueues a DownloadManager request and a Timer polls it every second through
 * updateDownloadPercent, posting percentages to the handler, which drives the progress dialog and
 * installs at 100. The alternative ApkDownloadThread streams the file with an HTTP Range request.
 * Static fields (info, updateProgress, isDownloadThreadRun, the cache path) are shared between
 * instance code and the static thread and helpers, so updateVersion must run before any download.
 */
package com.dorrinex.android.kidswatch.ui.control.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.dorrinex.android.kidswatch.model.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.logger.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager {

    public final int state = 1;

    private Context mContext;
    /*更新类型常量*/
    public static final int UPDATE_INDEX = 1;
    /**
     * Normal is 1 and forced is 1 << 1 = 2, the two values updateDialogByState switches on.
     */
    public static final int UPDATE_STATE_NORMAL = UPDATE_INDEX;
    public static final int UPDATE_STATE_FORCE = UPDATE_INDEX << 1;
    private static boolean isDownloading;
    /**
     * Volatile because it is written from the download thread's finally block and the Timer
     * thread, and read on the UI thread; while true, downLoadApkNotification refuses to start a
     * second download.
     */
    public static volatile boolean isDownloadThreadRun;
    /*缓存地址*/
    public static String updateCacheFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()                     + File.separator +"YiXiaoBai.apk";

    /**
     * Static so the static ApkDownloadThread and getFileFromServer2 can read the URL and expected
     * size; assigned by updateVersion.
     */
    public static UpdateResponse.DataBean info;
    /*通知ID*/
    private static final int NOTIFICATION_ID_1 = 100;
    private static final String TAG = "UpdateManager";
    /**
     * DownloadManager id of the request enqueued by this instance; 0 means nothing has been
     * enqueued yet, which cancelDownload relies on.
     */
    private long id;
    /**
     * True selects the DownloadManager plus polling path; false selects the hand-written
     * ApkDownloadThread.
     */
    private boolean mUseSystemDownloadManager = true;
    private DownloadManager downloadManager;
    /**
     * One query object reused by every poll; its filter is reset to the current id on each use.
     */
    private DownloadManager.Query query = new DownloadManager.Query();
    private UpdateCancelListener mUpdateCancelListener;
    private Timer timer;
    private TimerTask timerTask;
    private String downloadPath;
    /**
     * Last percentage delivered to the handler; downLoadApkNotification installs directly instead
     * of showing the dialog when it has reached 100.
     */
    private int mProgress = 0;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * 验证版本号
     */
    public void updateVersion(UpdateResponse.DataBean info) {
        // Entry point with the server response; the result is one prompt or a noUpdate callback.
        Log.d(TAG, ", zhmchCCCCC, updateVersion");
        // Assigning through this writes the static field, so a null argument also clears the info
        // shared with the download code before returning.
        this.info = info;
        if (this.info == null) {
            return;
        }
        // A lastForce value above 1 forces the prompt without comparing versions, e.g. lastForce 2
        // with an equal version still shows the forced dialog; otherwise server version 12 against
        // installed 11 shows the normal prompt, and 11 against 11 reports noUpdate.
        if (this.info.getLastForce() > UpdateManager.UPDATE_STATE_NORMAL) {
            updateDialogByState(UPDATE_STATE_FORCE, this.info);
        } else if (this.info.getVersion() > SystemUtils.getVersionCode(mContext)) {
            updateDialogByState(UPDATE_STATE_NORMAL, this.info);
        } else {
            if (mUpdateListener != null) {
                mUpdateListener.noUpdate();
            }
        }
    }

    public void setUpdateCancelListener(UpdateCancelListener updateCancelListener) {
        mUpdateCancelListener = updateCancelListener;
    }

    /**
     * @param state 1：非强制更新，2：强制更新
     */
    private void updateDialogByState(int state, UpdateResponse.DataBean info) {
        Log.d(TAG, ", zhmchCCCCC, updateDialogByState, state = " + state);
        // Any state other than 1 or 2 shows nothing.
        switch (state) {
            case UPDATE_STATE_NORMAL:
                normalUpdate(mContext, info, state);
                break;
            case UPDATE_STATE_FORCE:
                forceUpdate(mContext, info, state);
                break;
        }
    }

    /**
     * 强制更新
     */
    private void forceUpdate(Context context, final UpdateResponse.DataBean info, final int state) {
        // Forced prompt: the left button is hidden and outside taps are ignored, so the dialog can
        // only start the download or be left through the key listener.
        Log.d(TAG, ", zhmchCCCCC, forceUpdate");
        ArrayList<String> msgs = new ArrayList<>();
        msgs.add(info.getMessage());

        final ToastHintWindow toastHintWindow = new ToastHintWindow().with(mContext)
                .title(info.getAppName() + "又更新咯！")
                .msgs(msgs)
                .hideLeft(true)
                .isClickOut(false)
                .rightBtnName("立即更新").init();
        toastHintWindow.setBtnClickListener(new ToastHintWindow.OnBtnClickListener() {
                    @Override
                    public void click(int type) {
                        // Button type 1 is the only value that starts the download; the downloads
                        // provider is checked first because the default path depends on it.
                        if (type == 1) {
                            if (!canDownloadState()) {
                                Log.d(TAG, ", zhmchCCCCC, forceUpdate, if (!canDownloadState()), will: return");
                                return;
                            }
                            downLoadApkNotification(mContext, info, state);
                        } else {
                            Log.d(TAG, ", zhmchCCCCC, forceUpdate, toastHintWindow.setOnKeyListener, if (type == ToastHintWindow.TYPE_RIGHT) ELSE");
                        }

                    }
                });

        // A key event on the forced dialog calls killApp, which only logs.
        toastHintWindow.setOnKeyListener(new ToastHintWindow.OnKeyListener() {
            @Override
            public void onKey() {
                Log.d(TAG, ", zhmchCCCCC, forceUpdate, toastHintWindow.setOnKeyListener, onKey, will: killApp()");
                killApp();
            }
        });
    }

    /**
     * 非强制更新
     */

    private void normalUpdate(Context context, final UpdateResponse.DataBean info, final int state) {
        // Normal prompt keeps its left button, so the user can decline.
        Log.d(TAG, ", zhmchCCCCC, normalUpdate");
        ArrayList<String> msgs = new ArrayList<>();
        msgs.add(info.getMessage());
        final ToastHintWindow toastHintWindow = new ToastHintWindow().with(context)
                .title(info.getAppName() + "出新版本了！")
                .msgs(msgs)
                .isClickOut(false)
                .rightBtnName("立即更新").init();
        toastHintWindow.setBtnClickListener(new ToastHintWindow.OnBtnClickListener() {
            @Override
            public void click(int type) {
                Log.d(TAG, ", zhmch, normalUpdate， toastHintWindow, click");

                // Type 1 downloads; any other button reports cancel(false) to the cancel listener
                // if one is set.
                if (type == 1) {
                    if (!canDownloadState()) {
                        Log.d(TAG, ", zhmch, normalUpdate， state = " + state + ", will : return");
                        return;
                    }
                    downLoadApkNotification(mContext, info, state);
                } else {
                    Log.d(TAG, ", zhmch, normalUpdate， state = " + state + ", will : return");
                    if (mUpdateCancelListener != null) {
                        mUpdateCancelListener.cancel(false);
                    }
                }
            }
        });
    }

    private void killApp() {
        Log.d(TAG, ", zhmch, killApp");
    }

    /**
     * 下载新版本
     */
    public void downLoadApkNotification(Context context, final UpdateResponse.DataBean info, final int type) {

        // Compares the cached file length with the expected size: with an expected 5,000,000
        // bytes, a 5,000,000-byte cache goes straight to installApk, while a missing file (length
        // 0) or a 3,000,000-byte one starts a download.
        Log.d(TAG, ", zhmchCCCCC, downLoadApkNotification");
        if (checkLocalApkfileSize() != info.getSize()) {
            isDownloading = true;
            // A fresh dialog per call is stored in the static field so the handler and the
            // download thread update the same one.
            updateProgress = new UpdateProgress(context);
            // In forced mode, closing the progress dialog ends the whole process, so the old
            // version cannot keep running.
            if (type == UPDATE_STATE_FORCE) {
                updateProgress.setOnDismissListener(new UpdateProgress.OnDismissListener() {
                    @Override
                    public void dismiss() {
                        //强制更新的情况下要退出app
                        System.exit(0);
                    }
                });
            }
            // Starts nothing when a download is already marked running; the else branch just shows
            // a toast.
            if (!isDownloadThreadRun) {


                if (!mUseSystemDownloadManager) {
                    new ApkDownloadThread(context).start();
                } else {
                    // The DownloadManager request is enqueued only while no progress dialog is
                    // showing, which avoids enqueuing a duplicate.
                    if (!updateProgress.isShow())
                        startDownLoad(info);
                }
                if (!updateProgress.isShow()) {
                    // A previous poll that reached 100 means the file is complete, so it is
                    // installed instead of showing the dialog again.
                    if (mProgress == 100) {
                        File file = new File(updateCacheFilePath);
                        if (type == UPDATE_STATE_FORCE) {
                            Log.d(TAG, ", zhmch, downLoadApkNotification，" + " if(type == UpdateManager.UPDATE_STATE_FORCE) type = " + type);
                        }
                        Log.d(TAG, ", zhmch, downLoadApkNotification, will: installApk");
                        installApk(context, file);

                    } else {
                        updateProgress.showDialog();
                    }
                }
                // Set after starting so repeated taps fall into the toast branch; cleared by the
                // thread's finally block, a failed poll, or a failed package check in installApk.
                isDownloadThreadRun = true;
            } else {
                LocalUtils.showToast(context, "正在下载中");
            }
        } else {
            File file = new File(updateCacheFilePath);
            if (type == UPDATE_STATE_FORCE) {
                Log.d(TAG, ", zhmch, downLoadApkNotification，" + " if(type == UpdateManager.UPDATE_STATE_FORCE) type = " + type);
            }
            Log.d(TAG, ", zhmch, downLoadApkNotification, will: installApk");
            installApk(context, file);

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this
     * UpdateManager, so Timer-thread messages are handled there and may touch the dialog;
     * construction must therefore happen on a looper thread such as the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The key matches the one written by updateDownloadPercent and queryProgress.
            int progress = msg.getData().getInt("unpack.progress");
            Log.d(TAG, "zhmchKKKKK, handler, handleMessage, progress = " + progress);
            updateProgress.setProgress(progress);
            mProgress = progress;
            updateProgress.setContentText(progress + "%");
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "zhmchKKKKK, handler, handleMessage, progress = " + progress);
                }
            });
            // At 100 the Timer is cancelled so no further polls send messages, then the finished
            // file is installed.
            if (progress == 100) {
                timer.cancel();
                File file = new File(updateCacheFilePath);
                Log.d(TAG, ", zhmch, downLoadApkNotification, will: installApk");
                installApk(mContext, file);
            }
        }

    };

    /**
     * Sets up the poll task, removes any earlier request and cached file, enqueues the new
     * request, then starts polling.
     */
    private void startDownLoad(UpdateResponse.DataBean info){
        // 线程 timer 查询 downloadManager，通过 handler 进行进度显示

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // 非ui线程
                // 更新进度
                updateDownloadPercent();
            }
        };

        downloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);


        // Removing the old request and file first keeps the stale download from being measured or
        // installed as the new one.
        cancelDownload();

        deleteUpdateCache();

        URL url = null;
        try {
            url = new URL(info.getUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.toString()));
        // Destination matches updateCacheFilePath, which every size check and install reads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "YiXiaoBai.apk");
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separator + "YiXiaoBai.apk";
        // The download proceeds only over Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.allowScanningByMediaScanner();
        request.setTitle("下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // The returned id is what every poll filters on and what cancelDownload removes.
        id = downloadManager.enqueue(request);

        // First poll immediately, then every 1000 ms on the Timer's own background thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 查看下载进度
     */
    private void queryProgress() {
        // Single poll of the enqueued request that posts an integer percentage to the handler,
        // e.g. 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
        if (downloadManager != null) {
            // The cursor is closed below whether or not it had a row.
            Cursor cursor = downloadManager.query(query.setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                final int bytesDownload = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                final int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String desc = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                final long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

                final int progress = bytesDownload * 100 / bytesTotal;
                Log.e(TAG, "progress=" + progress);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("unpack.progress", progress);
                msg.setData(bundle);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "zhmchKKKKK, handler, handleMessage, bytesDownload = " + bytesDownload);
                        Log.d(TAG, "zhmchKKKKK, handler, handleMessage, bytesTotal = " + bytesTotal);
                        Log.d(TAG, "zhmchKKKKK, handler, handleMessage, progress = " + progress);
                    }
                });
                handler.sendMessage(msg);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs once per second on the Timer thread; it stops polling on failure and otherwise reports
     * progress once the total size is known.
     */
    private void updateDownloadPercent()
    {
        Cursor cursor = downloadManager.query(query.setFilterById(id));
        // A failed download stops the Timer and clears the running flag, so the next confirmation
        // can start over.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
            timer.cancel();
            isDownloadThreadRun = false;
            cursor.close();
            return;
        }
        // the total size is not known (0 or -1) until the download has started
        if (cursor.moveToFirst() && cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) > 0)
        {

            final long downloadBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            final long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "zhmchKKKKK, handler, handleMessage, downloadBytes = " + downloadBytes);
                        Log.d(TAG, "zhmchKKKKK, handler, handleMessage, totalBytes = " + totalBytes);
                    }
                });
                // calculating the percentage.
                final int progress = (int) ((downloadBytes * 100) / totalBytes);
                Log.e(TAG, "progress=" + progress);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("unpack.progress", progress);
                msg.setData(bundle);
                // The percentage reaches the dialog only through the handler, because this runs
                // off the looper thread.
                handler.sendMessage(msg);

        }
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * An id of 0 means this instance has enqueued nothing, so there is nothing to remove.
     */
    private void cancelDownload(){
        if(id != 0){
            downloadManager.remove(id);
        }
    }

    /**
     * 下载线程
     */
    static class ApkDownloadThread extends Thread {

        /**
         * Used only for the install intent once the file is complete.
         */
        private Context context;

        public ApkDownloadThread(Context context) {
            this.context = context;
        }

        /**
         * Deletes the cache, downloads from the current cache length, waits three seconds, then
         * installs only if the cache length now equals the expected size; the finally block always
         * clears the running flag, even on an exception.
         */
        @Override
        public void run() {
            try {
                deleteUpdateCache();
                long current = checkLocalApkfileSize();
                File file;
                if (current != info.getSize()) {

                    file = getFileFromServer2(info, current);

                    sleep(3000);
                } else {
                    file = new File(updateCacheFilePath);
                }

                //再次确认文件大小是否一致
                if (checkLocalApkfileSize() == info.getSize()) {
                    updateProgress.dismissDialog();
                    isDownloading = false;
                    Log.d(TAG, ", zhmch, ApkDownloadThread, will: installApk");
                    installApk(context, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isDownloadThreadRun = false;
            }
        }

    }

    /**
     * Static so the static download code and the handler share the dialog created in
     * downLoadApkNotification.
     */
    private static UpdateProgress updateProgress;

    /**
     * Streams the APK into update.apk in the Downloads directory, asking the server to start at
     * byte current and seeking the file to the same offset so the new bytes follow the existing
     * ones; returns null on any I/O or URL error.
     */
    private static File getFileFromServer2(UpdateResponse.DataBean info, long current) {
        Log.d(TAG, ", zhmch, getFileFromServer2");
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        try {
            url = new URL(info.getUrl());
            Log.d(TAG, ", zhmchCCCCC, getFileFromServer2, url = " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + current + "-");
            conn.setConnectTimeout(5 * 1000);
            int maxLength = info.getSize();
            long downLoadedLength = current;
            // Progress is pushed in steps of one thirtieth of the size: with 3,000,000 bytes the
            // step is 100,000, so the dialog changes after 100,000, 200,000 and so on, about 30
            // times.
            long index = maxLength / 30;
            updateProgress.setProgress(maxLength, 0, false);
            is = conn.getInputStream();
            File file = new File(apkInstallPath, "update.apk");
            fos = new RandomAccessFile(file, "rw");
            bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            fos.seek(current);

            Log.d(TAG, ", zhmchNNNNN, getFileFromServer2, bis.toString().length() = " + bis.toString().length());
            Log.d(TAG, ", zhmchNNNNN, getFileFromServer2, size = " + maxLength);

            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                downLoadedLength += len;
                if (downLoadedLength > index) {
                    updateProgress.setProgress(maxLength, downLoadedLength, false);
                    // Long arithmetic, e.g. 1,500,000 of 3,000,000 bytes shows 50%.
                    updateProgress.setContentText(100 * downLoadedLength / maxLength + "%");
                    index += maxLength / 30;
                }
            }
            return file;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed in the finally block so they are released on both the return and
            // the error paths.
            try {
                if (fos != null) {
                    fos.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Directory used by the thread path; it is the same Downloads directory as
     * updateCacheFilePath.
     */
    private static String apkInstallPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * Refuses any file whose package name or signatures differ from the running app, deleting it
     * and clearing the running flag; otherwise builds an install intent suited to the platform
     * level and starts it.
     */
    private static void installApk(Context context, File file) {
        Log.d(TAG, ", zhmchCCCCC, installApk");
        if (!matchesInstalledPackage(context, file)) {
            Log.d(TAG, ", zhmchCCCCC, installApk, package or signature mismatch, will: return");
            isDownloadThreadRun = false;
            if (file != null && file.exists()) {
                file.delete();
            }
            return;
        }
        Intent intent;

        // From Android N on, file URIs cannot be handed to other apps, so a content URI from the
        // FileProvider is used; its authority string must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, ", zhmchKKKKK, installApk，  " + "if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)");
            Uri apkUri = FileProvider.getUriForFile(context, "com.dorrinex.android.kidswatch.fileprovider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            Log.d(TAG, ", zhmchKKKKK, installApk，  " + "if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Else");
            Uri uri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Runs chmod on the file path so the installer can read a file written by this app.
        String command = "chmod 777 " + file;
        Log.i("zyl", "command = " + command);
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The intent is started only from an Activity, which the N+ intent needs because it lacks
        // FLAG_ACTIVITY_NEW_TASK; the app then kills its own process so the installer can replace
        // it.
        if (context instanceof Activity) {
            context.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * 判断下载管理器的状态
     *
     */
    private boolean canDownloadState() {

        Log.d(TAG, ", zhmch, canDownloadState");
        try {
            int state = mContext.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            Log.d(TAG, ", zhmch, canDownloadState， state = " + state);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                Log.d(TAG, ", zhmch, canDownloadState， state = " + state + ", will : return false");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, ", zhmch, canDownloadState， in catch， will : return false");
            return false;
        }
        return true;
    }

    /**
     * Requires an existing readable archive with the same package name and a non-empty signature
     * array equal to the installed one; Arrays.equals compares element by element in order, so one
     * matching certificate on each side passes, while an extra or reordered one fails.
     */
    private static boolean matchesInstalledPackage(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        String localPackage = context.getPackageName();
        if (archive == null || !localPackage.equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(localPackage, PackageManager.GET_SIGNATURES).signatures;
            Signature[] downloaded = archive.signatures;
            return installed != null && downloaded != null && downloaded.length > 0
                    && Arrays.equals(installed, downloaded);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses the archive at the given path; returns null when it cannot be read as a package.
     */
    private static PackageInfo getApkInfo(Context context, String url) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(url,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info;
        }
        return null;

    }

    /**
     * True only for the same package with a strictly higher versionCode, e.g. 12 against installed
     * 11; 11 against 11, another package, or a lookup failure all give false.
     */
    private static boolean compare(PackageInfo apkInfo, Context context) {
        if (apkInfo == null) {
            return false;
        }
        String localPackage = context.getPackageName();
        if (apkInfo.packageName.equals(localPackage)) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(localPackage, 0);
                if (apkInfo.versionCode > packageInfo.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 当前文件下载大小
     *
     * @return
     */
    public static long checkLocalApkfileSize() {
        // Returns 0 when the cached file does not exist, the same value as an empty file.
        long bRet = 0;
        File apkFile = new File(updateCacheFilePath);
        if (apkFile.exists()) {
            bRet = apkFile.length();
        }
        return bRet;
    }

    /**
     * 清除缓存
     */
    public static void deleteUpdateCache() {
        // Clears the cached file so the next download starts from byte 0.
        File file = new File(updateCacheFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Receives noUpdate from updateVersion when neither prompt applies.
     */
    private UpdateListener mUpdateListener;

    public interface UpdateListener {
        /**
         * 没有更新
         */
        void noUpdate();
    }

    /**
     * normalUpdate passes false when the user declines the normal prompt.
     */
    public interface UpdateCancelListener {
        void cancel(boolean isOut);
    }

}
