/*
 * Loads one watch's location history for a single day from the web service and draws it on the
 * activity's map as numbered markers joined by a polyline. The constructor reads the watch id from
 * the launching intent and requests today's history, while showFootPrintDatePickerDialog requests
 * a chosen day instead. A successful response goes to the activity's getFootPrintSuccess.
 * showFootPrintMarks first clears the previous drawing, then draws a response and fits the map to
 * its points. The markers and the polyline are kept in fields so that clearMarksAndLinesFromMap
 * can later remove them.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getWatchAddressResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.FootPrintActivity;
import com.dorrinex.android.kidswatch.ui.view.FootPrintMarker;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FootPrintManager {
	public  ArrayList<Marker> footPrintMarkers = new ArrayList<Marker>();
	private FootPrintActivity mContext;
	private long watchId;
	/**
	 * Lets only the first onDateSet of a shown dialog send a request; it is set back to false each
	 * time a new dialog is shown.
	 */
	private boolean isDatePicked;

	private Polyline footPrintPolyline;
	public getWatchAddressResponse resp;

	
	public FootPrintManager(FootPrintActivity context){
		this.mContext = context;
		init();
	}
	
	private void init() {
		//在浏览足迹界面时选中的手表id
		watchId = mContext.getIntent().getLongExtra("watchId", 0);
		
		// The start time is today's midnight in the default time zone and the end time is the
		// current moment, so the first request covers today so far.
		GregorianCalendar calendar = new GregorianCalendar();
		long endTime = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long startTime = calendar.getTimeInMillis();
		getWatchAddress(watchId, startTime, endTime);
	}

	public void getWatchAddress(final long watchId,long startTime, long endTime) {
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getWatchAddress(token, watchId,
				startTime,endTime, new Callback<getWatchAddressResponse>() {
					@Override
					public void success(getWatchAddressResponse resp,
							Response arg1) {
						mContext.getFootPrintSuccess(resp,watchId);
					}

					@Override
					public void failure(RetrofitError err) {
						// The number shown to the user is the position of the RetrofitError kind
						// in its enum, not an HTTP status.
						int code = err.getKind().ordinal();
						LocalUtils.showToast(mContext,
								mContext.getString(R.string.server_error_DEFAULT)
										+ "error code:" + code);
					}
				});

	}
	
	public void showFootPrintDatePickerDialog(){
		isDatePicked = false;
		DatePickerDialog dialog = new MyDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				if (!isDatePicked) {
					isDatePicked = true;
				GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				long startTime = calendar.getTimeInMillis();
				// The end time is the start plus 86,400,000 ms, which is the next midnight on a
				// day without a clock shift.
				long endTime = startTime + 24 * 60 * 60 * 1000;
				getWatchAddress(watchId, startTime, endTime);
				}
			}
		}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * The empty onStop keeps the base dialog's own stop handling from running.
	 */
	class MyDatePickerDialog extends DatePickerDialog{

		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		// 不调用父类的onStop
		@Override
		protected void onStop() {
		}
		
	}

	/**
	 * Removes every tracked marker and the polyline from the map, empties the tracking fields, and
	 * then asks the activity to redraw.
	 */
	public void clearMarksAndLinesFromMap(){
		int size = footPrintMarkers.size();
		for(int i = 0; i < size; i++){
			footPrintMarkers.get(i).remove();
		}
		footPrintMarkers.clear();
		if(footPrintPolyline!=null){
			footPrintPolyline.remove();
			footPrintPolyline = null;
		}
		mContext.invalidateAMap();
	}
	
	/**
	 * Walks the data from the last entry to the first, numbering markers from 1. For example, with
	 * three points, indices 2, 1 and 0 get numbers 1, 2 and 3, and each title keeps the original
	 * index. The line joins the points in that same order. The bottom view and the address lookup
	 * use entry 0, which carries the highest number. All icons share the online state of the watch
	 * read from WatchDao.
	 */
	public void showFootPrintMarks(long watchId , getWatchAddressResponse resp) {
		clearMarksAndLinesFromMap();
		Watch watch = WatchDao.getWatchByWatchId(watchId);
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		footPrintMarkers.clear();
		// For a null or empty response the map stays cleared; only the default hint and a toast
		// are shown.
		if(resp == null || resp.getData() == null || resp.getData().size() <= 0){
			mContext.showDefaultBottomHint();
			LocalUtils.showToast(mContext, mContext.getString(R.string.text_no_watch_footpring_history));
		}else {
			int size = resp.getData().size();
			int j = 1;
			PolylineOptions mPolylineOptions = new PolylineOptions();
			for(int i = size - 1; i >= 0; i--, j++){
				MarkerOptions motionMarkerOptions = new MarkerOptions();
				LatLng position = AMapUtil.getCorrectLatLng(resp.getData().get(i).getLatitude(), resp.getData().get(i).getLongitude());
				motionMarkerOptions.position(position);
				motionMarkerOptions.title("" + i);
				
				mPolylineOptions.add(position);
				boundsBuilder.include(position);
				FootPrintMarker footPrintMarker = new FootPrintMarker(mContext);
				footPrintMarker.setOnline(watch.isOnline());
				footPrintMarker.setNumber(j);
				motionMarkerOptions.icon(BitmapDescriptorFactory.fromView(footPrintMarker));
				footPrintMarkers.add(mContext.addMarker(motionMarkerOptions));
			}
			mPolylineOptions.width(8).color(mContext.getResources().getColor(R.color.foot_print_polyline_color));
			footPrintPolyline = mContext.addAMapLineOptions(mPolylineOptions);
			
			// The bounds include every drawn point and are passed to the activity's removeAMap.
			LatLngBounds bounds = boundsBuilder.build();
			mContext.removeAMap(bounds);
			
			mContext.updateFootBottomView(resp.getData().get(0).getLocateType(), resp.getData().get(0).getGmtCreate());
			//显示第一个点的地址
			mContext.getAddress(AMapUtil.getCorrectLatLngPoint(resp.getData().get(0).getLatitude(), resp.getData().get(0).getLongitude()));
		}
	}
	
}
