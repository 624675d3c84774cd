/*
 * Turns JSON push messages into app reactions. handleMessage parses the top-level object and its
 * optional "ext" string, switches on the "action" field, and then does one of three things:
 * updates a stored Watch and broadcasts a refresh, shows a notification, or broadcasts or posts an
 * event for the UI. Call-related actions also write the device id and ticket into the shared
 * JCManager singleton before the call intent goes out. One lazily built instance is shared through
 * getInstance, and both notification helpers overwrite its channel field.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dorrinex.android.kidswatch.JCEvent.JCEvent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.control.JCManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsolicitedMessageHandler {

	/**
	 * Values of the "action" field matched in handleMessage's switch.
	 */
	public static final String DEEPMODE_STATUS = "DEEPMODE_STATUS";
	public static final String MESSAGE_NOT_SAFE_AREA = "NOT_SAFE_AREA";
	public static final String MESSAGE_STATUS = "DEVICE_STATUS";
	public static final String MESSAGE_POSITION = "DEVICE_POSITION";
	public static final String MESSAGE_TEMP_ALERT = "temperatureAlert";
	public static final String MESSAGE_IOT_CALL_ANDROID = "callToAndroid";
	public static final String MESSAGE_REJECT_CALL = "rejectCall";
	public static final String MESSAGE_BINDREQUEST = "REQUEST_BIND_DEVICE";
	public static final String MESSAGE_REPONSEREQUEST = "REQUEST_BIND_DEVICE_RESULT";
	public static final String MESSAGE_DELWATCH = "CHANGE_CARD";
	/**
	 * Fixed notification id for the out-of-area alert; because notify reuses it, each new alert
	 * replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID_OUT_OF_FENCE = 0x1;
	public static final int NOTIFICATION_ID_CHANGE_CARD = 0x2;
	/**
	 * Reassigned by both notification helpers on every call; it holds whichever channel was
	 * initialised last.
	 */
	private NotificationChannel channel;

	/**
	 * Lazily created singleton, guarded by the synchronized getInstance.
	 */
	private static UnsolicitedMessageHandler handler;
	protected Context appContext;
	private String TAG = "UnsolicitedMessageHandler";

	/**
	 * Synchronized so two threads calling at once cannot each build an instance; the first call
	 * creates it and later calls return the same one.
	 */
	public synchronized static UnsolicitedMessageHandler getInstance() {
		if (handler == null) {
            handler = new UnsolicitedMessageHandler();
        }

        return handler;
	}

	/**
	 * Parses one push payload and dispatches on its "action". Malformed JSON or a missing required
	 * field raises JSONException, which is logged and swallowed. It returns true whenever it
	 * returns normally, whether or not the action was known.
	 */
	public boolean handleMessage(String msg) {
		Log.d("iiiii","zhmch, handleMessage, msg + " + msg);
		Log.i(TAG,"handleMessage-->"+msg);
		try {
			JSONObject jsonObject = new JSONObject(msg);
			WatchDao.findAllWatch();
			String action = jsonObject.getString("action");
			long watchId = 0;

			String user = "";

			Boolean agree = false;
			String mes = "";
			long ext = 0;
			String ticket = "";
			String string;
			// Most payloads carry their data in the "ext" JSON string
			JSONObject extObject = null;
			// optString yields an empty string when "ext" is absent, so the empty check is what
			// skips parsing, leaving extObject null. Example:
			// {"action":"DEVICE_STATUS","ext":"{\"deviceId\":7,\"online\":true}"} parses the inner
			// string a second time into an object with deviceId 7.
			if(jsonObject.optString("ext")!= null && !"".equals(jsonObject.optString("ext"))){
				string = jsonObject.optString("ext");
				extObject =  new JSONObject(string);
			}
			
			Log.d("iiiii","zhmch, handleMessage, action = " + action);
			switch (action) {
			case MESSAGE_STATUS:
				Log.d("MessageHandler", "zhmch, MESSAGE_STATUS");
				// getInt reads an int that is widened into the long watchId; the online flag is
				// saved and the status broadcast sent only when the id matches a stored watch.
				watchId = extObject.getInt("deviceId");
				Watch selWatch = WatchDao.getWatchByWatchId(watchId);
				if (selWatch != null) {
					selWatch.setOnline(extObject.getBoolean("online"));
					// Persisting before the broadcast means anything that reloads the watch on
					// receipt reads the updated flag.
					selWatch.save();
					Intent intentItemData = new Intent();
					intentItemData.setAction("ybb.plus.receiver.watch.status");
					WatchApplication.getAppContext().sendBroadcast(intentItemData);
				}
				break;

			case MESSAGE_POSITION: // 设备位置更新
				// All five fields are read before the lookup, so a missing field aborts with
				// JSONException even for an unknown device.
				watchId = extObject.getInt("deviceId");
				double latitude = extObject.getDouble("latitude");
				double longitude = extObject.getDouble("longitude");
				long gmtCreate = extObject.getLong("gmtCreate");
				String locateType = extObject.getString("locateType");
				Watch watch = WatchDao.getWatchByWatchId(watchId);
				// Unknown device ids are ignored: nothing is saved or broadcast.
				if (null == watch) {
					break;
				}			
				watch.setSubmitTime(gmtCreate);
				watch.setLatitude(latitude);
				watch.setLongitude(longitude);
				watch.setLocateType(locateType);
				watch.save();
				Intent intentItemData = new Intent();
				intentItemData.setAction("ybb.plus.receiver.watch.location.position");
				WatchApplication.getAppContext().sendBroadcast(intentItemData);
				break;
			case MESSAGE_NOT_SAFE_AREA: // 不安全区域报警
				Log.d("Unsolicited", "MessageHandler, zhmchKKKKK, MESSAGE_NOT_SAFE_AREA");
				watchId = extObject.getInt("deviceId");
				Watch selWatch2 = WatchDao.getWatchByWatchId(watchId);
				if (selWatch2 == null) {
					break;
				} else {
					// Passing the fence id means repeated alerts for any watch replace one
					// another.
					notifyOutOfSafeArea(selWatch2,NOTIFICATION_ID_OUT_OF_FENCE);
				}
				break;
			case  MESSAGE_BINDREQUEST:	//手表收到请求绑定推送
				watchId = extObject.getInt("deviceId");
				user = extObject.getString("nickName");
				// The requester's userId travels as the "requestId" extra, and "require" is fixed
				// at 1.
				ext = extObject.getLong("userId");


				Intent intentpush = new Intent();
				intentpush.setAction("ybb.plus.receiver.bind.my.watch");
				intentpush.putExtra("require", 1);
				intentpush.putExtra("requestId", ext);
				intentpush.putExtra("watchId", watchId);
				intentpush.putExtra("user", user);

				WatchApplication.getAppContext().sendBroadcast(intentpush);
				break;
			case MESSAGE_REPONSEREQUEST:   //绑定手表请求回复
				// The agree flag goes out in a broadcast, while the message text is shown
				// separately as a notification by bindrequset.
				agree = extObject.getBoolean("agree");
				mes = extObject.getString("message");


				Intent intent = new Intent();//创建Intent对象

				intent.setAction("ybb.plus.receiver.admin.bind.watch");//为Intent设置动作
				intent.putExtra("agree",agree);

				WatchApplication.getAppContext().sendBroadcast(intent);//发送广播

				bindrequset(mes);


				break;
			// No payload fields are read here; receivers get a bare broadcast.
			case MESSAGE_DELWATCH:  //删除手表推送消息


				Intent intentdel = new Intent();
				intentdel.setAction("ybb.plus.receiver.delete.bind.watch");


				WatchApplication.getAppContext().sendBroadcast(intentdel);

				break;

			case MESSAGE_IOT_CALL_ANDROID:
				Log.d("Unsolicited", "MessageHandler, zhmchKKKKK, MESSAGE_IOT_CALL_ANDROID");
				Log.d("Unsolicited", "MessageHandler, zhmchKKKKK, MESSAGE_IOT_CALL_ANDROID");
				Intent intentCall = new Intent();
				// Unlike the ext-based actions, the call payload keeps deviceId and ticket at the
				// top level, with deviceId as a string. A non-numeric value throws
				// NumberFormatException, which the JSONException catch does not handle.
				watchId = Integer.parseInt(jsonObject.getString("deviceId"));
				ticket = jsonObject.getString("ticket");
				intentCall.putExtra("watchId", watchId);
				intentCall.putExtra("ticket", ticket);
				Log.d("Unsolicited", "MessageHandler, zhmchKKKKK, MESSAGE_IOT_CALL_ANDROIDwatchId = " + watchId);
				Log.d("Unsolicited", "MessageHandler, zhmchKKKKK, MESSAGE_IOT_CALL_ANDROIDwatchId = " + watchId);
				// Device id, ticket and flags are stored on the JCManager singleton before the
				// broadcast, so the call handling can read them from there as well as from the
				// extras.
				JCManager.getInstance().mIsNativeSend = false;
				intentCall.putExtra("type", false);
				intentCall.putExtra("nativeSend", false);
				JCManager.getInstance().mDeviceId = watchId;
				JCManager.getInstance().mTicket = ticket;
				JCManager.getInstance().mIsMonitor = false;
				JCManager.getInstance().mIsNativeSend = false;
				// When login-before-connect is set, login runs on a new thread and the call
				// broadcast is sent only from its success callback; on logout nothing is sent.
				// Otherwise the broadcast goes out at once.
				if (WatchApplication.mInitLoginBeforeConnect) {
					new Thread() {
						@Override
						public void run() {
							JCManager.getInstance().loginAgainBeforeConnect(WatchApplication.getAppContext(), new JCManager.DoLoginBack() {
								@Override
								public void success() {
									Log.d("WatchApplication,", "zhmchKKKKK, loginJCManager: JCManager.getInstance().login, : JCManager.DoLoginBack: success");
									Log.d("WatchApplication", ", zhmchKKKKK, JCManager.getInstance().login, 登陆成功");
									intentCall.setAction("com.dorrinex.android.kidswatch.utils.CallVideoViewReceiver");
									// From Android 8.0 implicit broadcasts no longer reach most
									// manifest-declared receivers, so the intent is made explicit
									// by naming the receiver class.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										ComponentName componentName = new ComponentName(WatchApplication.getAppContext(),
												"com.dorrinex.android.kidswatch.ui.control.CallVideoViewReceiver");
										intentCall.setComponent(componentName);
									}
									WatchApplication.getAppContext().sendBroadcast(intentCall);
								}

								@Override
								public void onLogout() {
									Log.d("WatchApplication,", "zhmchKKKKK, loginJCManager: JCManager.getInstance().login, : JCManager.DoLoginBack: onLogout");
									Log.d("WatchApplication", ", zhmchKKKKK, JCManager.getInstance().login, 菊风登出！");
								}
							});
						}
					}.start();
				} else {
					intentCall.setAction("com.dorrinex.android.kidswatch.utils.CallVideoViewReceiver");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						ComponentName componentName = new ComponentName(WatchApplication.getAppContext(),
								"com.dorrinex.android.kidswatch.ui.control.CallVideoViewReceiver");
						intentCall.setComponent(componentName);
					}
					WatchApplication.getAppContext().sendBroadcast(intentCall);
				}
				break;

			case MESSAGE_REJECT_CALL:
				Intent intentReject = new Intent();
				// The device id is recorded on JCManager, and subscribers are told through a
				// REJECT_CALL event on the default EventBus rather than a broadcast.
				watchId = Integer.parseInt(jsonObject.getString("deviceId"));
				intentReject.putExtra("watchId", watchId);
				intentReject.putExtra("deviceId", watchId);
				JCManager.getInstance().mDeviceId = watchId;
				Log.d("iiiii","zhmch, MESSAGE_REJECT_CALL");
				EventBus.getDefault().post(new JCEvent(JCEvent.EventType.REJECT_CALL));
				break;
			case MESSAGE_TEMP_ALERT: // 高温报警

				Intent intent2 = new Intent();//创建Intent对象

				intent2.setAction("ybb.plus.receiver.temp.high.alert");//为Intent设置动作

				WatchApplication.getAppContext().sendBroadcast(intent2);//发送广播
				break;

			// Unknown actions are only logged.
			default:
				Log.d("iiiii","zhmch, handleMessage, default");
				break;
			}

		} catch (JSONException e) {
			Log.d("iiiii","zhmch, handleMessage, catch (JSONException e)");
			e.printStackTrace();
		}

		return true;
	}


	/**
	 * Parses a fixed built-in payload in place of a received one and reads the ticket from a
	 * nested "ext" object. The intent it prepares is not broadcast, and it returns true unless an
	 * exception other than JSONException escapes.
	 */
	public static boolean staticHandleMessage() {
		String msg = "{\"action\":\"callToAndroid\",\"ticket\":\"123\"}";
		Log.d("iiiii","zhmch, handleMessage, msg + " + msg);
		try {
			JSONObject jsonObject = new JSONObject(msg);
			WatchDao.findAllWatch();
			String action = jsonObject.getString("action");
			String ticket = "";
			JSONObject ext = jsonObject.getJSONObject("ext");


			Log.d("iiiii","zhmch, handleMessage, action = " + action);
			switch (action) {
				case MESSAGE_IOT_CALL_ANDROID:
					Log.d("iiiii","zhmch, MESSAGE_IOT_CALL_ANDROID");
					Intent intentCall = new Intent();
					ticket = ext.getString("ticket");
					intentCall.putExtra("ticket", ticket);
					intentCall.putExtra("type", false);
					intentCall.putExtra("nativeSend", false);
					intentCall.setAction("com.dorrinex.android.kidswatch.utils.CallVideoViewReceiver");
					break;

				default:
					Log.d("iiiii","zhmch, handleMessage, default");
					break;
			}

		} catch (JSONException e) {
			Log.d("iiiii","zhmch, handleMessage, catch (JSONException e)");
			e.printStackTrace();
		}

		return true;
	}


	/**
	 * Shows an alert that the given watch left its safe area. The text starts with the watch name
	 * or, when the name is null or empty, a title string plus the watch id, and the out-of-area
	 * suffix is appended in both cases. Example: a watch named "Tom" gives "Tom" plus the suffix,
	 * while unnamed watch 42 gives the title string, "42", then the suffix.
	 */
	public void notifyOutOfSafeArea(Watch watch, int notificationId) {
		NotificationManager notificationManager =
				(NotificationManager) WatchApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

		channel = NotificationUtils.
				initNotificationChannel(WatchApplication.getAppContext(),"yxb_out_area","yxb_out_area");
		Notification.Builder builder = NotificationUtils.
				getNotificationBuilder(WatchApplication.getAppContext(),channel);

		String title = WatchApplication.getAppContext().getString(R.string.app_name) + "";
		String watchName = watch.getWatchName();
		String contentText = watchName == null || watchName.length() == 0 ?
				WatchApplication.getAppContext().getString(R.string.watch_outofarea_title) + watch.getWatchId() : watchName;
		contentText += WatchApplication.getAppContext().getString(R.string.watch_outofarea);
		// Tapping opens HomeActivity with the fence id as "notification_id"; FLAG_ONE_SHOT lets
		// the PendingIntent fire only once.
		Intent intent = new Intent(WatchApplication.getAppContext(),HomeActivity.class);
		intent.putExtra("notification_id", NOTIFICATION_ID_OUT_OF_FENCE);
		PendingIntent pendingIntent =
				PendingIntent.getActivity(WatchApplication.getAppContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		// The sound URI points at a raw resource in this package by its resource id.
		builder.setSound(Uri.parse("android.resource://"
				+ WatchApplication.getAppContext().getPackageName() + "/" + R.raw.dorrinex_alert));
		// setDefaults(0) turns off default sound, vibration and lights, leaving the custom sound
		// set above in effect.
		builder.setDefaults(0);
		Notification notification = builder.getNotification();
		notificationManager.notify(NOTIFICATION_ID_OUT_OF_FENCE, notification);
	}

	/**
	 * Posts the bind-reply message as a notification under fixed id 100, so each reply replaces
	 * the last. The message is set only as ticker text, while the title is the app name.
	 */
	public void bindrequset(String message) {
		NotificationManager notificationManager =
				(NotificationManager) WatchApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// Uses the same channel id as the out-of-area alert, so these notifications follow that
		// channel's settings.
		channel = NotificationUtils.
				initNotificationChannel(WatchApplication.getAppContext(),"yxb_out_area","yxb_out_area");
		Notification.Builder builder = NotificationUtils.
				getNotificationBuilder(WatchApplication.getAppContext(),channel);

		builder.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				//点击完以后自动消失
				.setAutoCancel(true);

		//标题
		builder.setContentTitle(WatchApplication.getAppContext().getString(R.string.app_name));
		//设置显示的内容
		builder.setTicker(message);
		Notification notification = builder.build();
		notificationManager.notify(100, notification);

	}
}
