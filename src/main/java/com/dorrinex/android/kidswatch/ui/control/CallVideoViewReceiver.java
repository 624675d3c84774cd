package com.dorrinex.android.kidswatch.ui.control;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dorrinex.android.kidswatch.JCEvent.JCEvent;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.ui.activity.CallVideoViewActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens CallVideoViewActivity for an incoming call broadcast, passing on the watchId and type
 * extras, and posts a JCEvent CALL_ADD after each launch. Which activity tops the foremost task
 * picks the route. From HomeActivity it waits 500 ms and launches only if the call screen is still
 * not on top. Any other activity launches at once. If the call screen is already on top, it waits
 * 2000 ms and launches only if that screen has gone by then; otherwise this broadcast opens
 * nothing.
 */
public class CallVideoViewReceiver extends BroadcastReceiver
{
	private Intent mIntent;
	/**
	 * Bound to the looper of the thread that creates the receiver; delayed runnables run there
	 * after onReceive has returned.
	 */
	private Handler mHandler=new Handler();
	public CallVideoViewReceiver()
	{
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		mIntent=intent;
		// Missing extras give watch id 0 and type false, which are passed on unchanged.
		final long watchid=intent.getLongExtra("watchId", 0);
		final boolean  type=intent.getBooleanExtra("type", false);
		Log.d("CallVideoViewReceiver",", dbg, onReceive");
		ActivityManager am= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the first running task is checked; since API 21 this reports
		// only the app's own tasks.
		ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
		Log.d("CallVideoViewReceiver",", dbg, onReceive, cn.getClassName() = "+cn.getClassName());
		// Compared by fully qualified class name string, so a renamed or moved activity no longer
		// matches.
		if(!cn.getClassName().equals("com.dorrinex.android.kidswatch.ui.activity.CallVideoViewActivity"))//不在CallVideoViewActivity里面
		{
			Log.d("CallVideoViewReceiver",", dbg, onReceive, not in CallVideoViewActivity");
			if(cn.getClassName().equals("com.dorrinex.android.kidswatch.ui.activity.HomeActivity")){//在主界面
				Log.d("CallVideoViewReceiver",", dbg, in MainActivity");
				// After 500 ms the top activity is read again, since the call screen may have
				// opened in the meantime; launching then would duplicate it.
				mHandler.postDelayed(new Runnable(){

					@Override
					public void run()
					{
						// The application context is used here because the runnable runs after
						// onReceive, when the receiver's context is no longer in use.
						ActivityManager am= (ActivityManager) WatchApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
						ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
						if(!cn.getClassName().equals("com.dorrinex.android.kidswatch.ui.activity.CallVideoViewActivity")){//不在CallVideoViewActivity里面
							Log.d("CallVideoViewReceiver",", dbg, onReceive, 11111");
							Intent intent1=new Intent(WatchApplication.getAppContext(),CallVideoViewActivity.class);
							intent1.putExtra("watchId", watchid);
							intent1.putExtra("type", type);
							// NEW_TASK is required to start an activity from a non-activity
							// context.
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							WatchApplication.getAppContext().startActivity(intent1);
							// The event is posted right after startActivity, before the new
							// activity has necessarily been created.
							EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_ADD));
						}
					}
					
				}, 500);
			}
			else
			{//在其他Activity
				Log.d("CallVideoViewReceiver",", dbg, in Other Activity 22222");
				 // Launches at once with the receiver's own context.
				 Intent intent1=new Intent(context,CallVideoViewActivity.class);
					intent1.putExtra("watchId", watchid);
					intent1.putExtra("type", type);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
					 EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_ADD));
			}
		}
		else
		{
			Log.d("CallVideoViewReceiver",", dbg, onReceive, in CallVideoViewActivity, Countdown 2 seconds enter CallVideoViewActivity");
			// If a call screen is still on top after 2 s, nothing is launched. If the earlier call
			// ended within those 2 s, the new call screen opens then.
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run()
				{
					ActivityManager am= (ActivityManager) WatchApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
					ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
					if(!cn.getClassName().equals("com.dorrinex.android.kidswatch.ui.activity.CallVideoViewActivity")){//不在CallVideoViewActivity里面					
						Log.d("CallVideoViewReceiver",", dbg, onReceive, 33333");
						Intent intent1=new Intent(WatchApplication.getAppContext(),CallVideoViewActivity.class);
						intent1.putExtra("watchId", watchid);
						intent1.putExtra("type", type);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Log.d("CallVideoViewReceiver",", dbg, onReceive, after countdown 2 seconds, not in CallVideoViewActivity, will enter CallVideoViewActivity");
						WatchApplication.getAppContext().startActivity(intent1);						
						EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_ADD));
					}
				}
				
			}, 2000);

		}
	}

}
