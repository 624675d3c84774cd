/*
 * Startup screen that prepares app storage, runs the service setup and an update check, then
 * routes the user. When external storage is mounted, it installs an uncaught-exception handler
 * that writes each crash trace to a file before passing the crash on to the previous handler. The
 * update service's reply decides the path: a newer server version hands off to UpdateManager and
 * starts the permission requests. Any other reply or a failure calls goOn, which waits one second
 * and then opens the guide, home or login screen based on stored preferences.
 */
package com.dorrinex.android.kidswatch.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.vi.VMsg;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.CheckSysmsgResponse;
import com.dorrinex.android.kidswatch.model.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.control.update.UpdateManager;
import com.dorrinex.android.kidswatch.utils.FileUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {
	private Context context;
	/**
	 * Delay in milliseconds that goOn waits before routing.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 1000;
	/**
	 * Filled by initPermission with the permissions not yet granted; it is cleared at the start of
	 * each call.
	 */
	List<String> mPermissionList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		context = this;
		// The app storage folder must exist before ExHandler runs, because ExHandler creates only
		// its "ex" subfolder with a single mkdir.
		File localFile = new File(FileUtil.getAppSDPath());
		if(!localFile.exists()){
			localFile.mkdirs();
		}
		String stNd = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(stNd)) {
			// The new handler wraps the current default handler, so the crash is still passed on
			// after the trace file is written.
			Thread.setDefaultUncaughtExceptionHandler(
					new ExHandler(Thread.getDefaultUncaughtExceptionHandler(), this));
		}else{
			// Only shows the dialog; the service setup and checkupdate below still run.
			showSDCardNotFoundDialog();
		}
		if(!SharedPreferenceUtil.getServiceCloseSwitch(context)){
			// The service is started with the stored location position unless the close switch is
			// set.
			SystemUtils.setService(SharedPreferenceUtil.getServiceLocationPosition(context));
		}
		Log.d("SplashActivity", ", zhmch, onCreate, will: checkupdate()");
		checkupdate();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void checkSysmsg() {
		ProcessorHelper.createUpdateService().checkSysmsg(1, new Callback<CheckSysmsgResponse>() {
			@Override
			public void success(CheckSysmsgResponse checkSysmsgResponse, Response response) {
				// Non-null data shows a dialog that cannot be cancelled and whose button finishes
				// and exits the process; null data moves on to checkupdate. A failure only shows a
				// toast and routes nowhere.
				if (checkSysmsgResponse.getData() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setTitle(checkSysmsgResponse.getTitle());
					builder.setMessage(checkSysmsgResponse.getContent());
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							System.exit(0);
						}
					});
					builder.setCancelable(false);
					builder.show();
				}else{
					checkupdate();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ToastUtil.show(SplashActivity.this,"网络异常");
			}
		});
	}

	private void checkupdate(){
		Log.d("SplashActivity", ", zhmchCCCCC, checkupdate");
		ProcessorHelper.createUpdateService().checkupdate("0", "12", new Callback<UpdateResponse>() {

			@Override
			public void success(UpdateResponse responseEntity, Response response) {
				Log.d("SplashActivity", ", zhmchCCCCC, checkupdate success");
				// Three cases fall through to goOn: a reply not flagged OK, a reply without data,
				// and a server version that is not newer than the installed one. For example,
				// server version 20 against installed 20 deletes the update cache and continues,
				// while 21 against 20 starts the update.
				if (responseEntity.isFunctionOK())
				{
					if(responseEntity.getData() != null){
						if(responseEntity.getData().getVersion() > SystemUtils.getAPPVersionCode(context)){
							final UpdateManager updated = new UpdateManager(SplashActivity.this);
							Log.d("SplashActivity", ", zhmchCCCCC, will: updateManager.updateVersion");
							updated.updateVersion(responseEntity.getData());
							// The listener is attached after updateVersion; cancel(false)
							// continues with goOn, and cancel(true) only logs.
							updated.setUpdateCancelListener(new UpdateManager.UpdateCancelListener() {
								@Override
								public void cancel(boolean flag) {
									if(flag){
										Log.d("SplashActivity", ", zhmchCCCCC, checkupdate, will: finish() System.exit(0) -- cutoff temp");
									}else{
										goOn();
									}
								}
							});
							// Permissions are requested only on this update path.
							initPermission();
						}else{
							UpdateManager.deleteUpdateCache();
							goOn();
						}
					}else{
						goOn();
					}
				} else{
					goOn();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed check shows the error text, then startup continues as if no update
				// existed.
				LocalUtils.showToast(SplashActivity.this, error.toString());
				goOn();
			}
		});
	}

	public void goOn(){
		// The static flag is set before the delayed routing starts.
		WatchApplication.needShowNewSysFlag = true;
		new Handler().postDelayed(new Runnable(){
					public void run() {
						// Stored account status is checked first, so it sends users to the guide
						// even when they are logged in; otherwise a logged-in user gets the JC
						// login and the home screen, and anyone else gets the login screen.
						if(SharedPreferencesManager.getUserAccountStatus(SplashActivity.this)){
							gotoWelcomeActivity();
						}else{
							if(SharedPreferenceUtil.isLogin(SplashActivity.this)){
								android.util.Log.d("SplashActivity,", "zhmchWWWWW, 11111, will: loginJCManager");
								WatchApplication.getInstance().loginJCManager();
								gotoMainActivity();
							}else{
								startLibLoginRegisteredActivity();
							}
						}
					}
				}, SPLASH_DISPLAY_LENGTH);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void startLibLoginRegisteredActivity(){
		Intent mLibActivityIntent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(mLibActivityIntent);
		// Each routing method finishes the splash, so pressing back does not return to it.
		finish();
	}

	private void gotoWelcomeActivity(){
		Intent intent = new Intent(SplashActivity.this, Guide.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}


	public void gotoMainActivity(){
		Intent newIntent = new Intent(SplashActivity.this,HomeActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(newIntent);
		finish();
	}

	private void showSDCardNotFoundDialog()
	{
		// The dialog cannot be cancelled; its button finishes the splash.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("存储卡不存在，请检查存储卡").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SplashActivity.this.finish();
					}
				}).create().show();
	}

	/**
	 * Matched in onRequestPermissionsResult to recognise this activity's own request.
	 */
	private final int mRequestCode = 100;//权限请求码

	String[] permissions = new String[]{
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET,
			Manifest.permission.REQUEST_INSTALL_PACKAGES,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.INTERNET,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.SYSTEM_ALERT_WINDOW,
			Manifest.permission.WAKE_LOCK

	};

	private void initPermission() {
		android.util.Log.d("HomaActivity", ", zhmchCCCCC, initPermission");
		mPermissionList.clear();

		/**
		 * 逐个判断你要的权限是否已经通过
		 */
		for (int i = 0; i < permissions.length; i++) {
			// Collects only the permissions that are not yet granted, so already-granted ones are
			// never requested again.
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		android.util.Log.d("HomaActivity", ", zhmchCCCCC, permissions.toString = " + permissions.toString());
		// When something is missing, VMsg.init waits for the permission result; otherwise it runs
		// at once.
		if (mPermissionList.size() > 0) {
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), mRequestCode);
		}else{
			VMsg.init();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, perms, grantResults);
		// Runs VMsg.init for this request code whatever the grant results are, including when the
		// user denied some permissions.
		if (requestCode == mRequestCode) {
			VMsg.init();
		}
	}

	/**
	 * Holds the previous default handler and the version name read when the handler is installed.
	 */
	private static class ExHandler implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler internal;
		private String versionName;

		private ExHandler(Thread.UncaughtExceptionHandler internal, Context context) {
			this.internal = internal;
			versionName = SystemUtils.getVersionName(context);
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			Log.d("AppStartActivity","uncaughtException");
			File dir = new File(FileUtil.getAppSDPath(), "ex");
			if(!dir.exists()){
				dir.mkdir();
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			// The file name has the form versionName_yyyyMMdd_HHmmss.ex in the device locale.
			String path = versionName + "_" + format.format(new Date()) + ".ex";
			try {
				File file = new File(dir, path);
				PrintStream ps = null;
				// createNewFile returns false if a file with that name exists, for example after
				// two crashes in the same second; ps then stays null and no trace is written.
				if (file.createNewFile()) {
					ps = new PrintStream(file);
				}
				if (ps != null) {
					e.printStackTrace(ps);
					ps.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// After the trace is written, the activity is removed, the crash goes to the previous
			// handler, and the process is killed in case that handler returns.
			WatchApplication.getInstance().removeActivity();

			internal.uncaughtException(t, e);

			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
}
