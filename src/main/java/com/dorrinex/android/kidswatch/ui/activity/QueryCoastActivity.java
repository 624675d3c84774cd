/*
 * Lists a watch's stored balance records and lets the user send query requests to the server and
 * delete the stored records. onResume reloads the records from BalanceDao each time, so anything
 * stored while the screen was away shows when it returns. Both query buttons call the same service
 * method, differing only in the type argument: 1 for calls, 2 for traffic. A successful request
 * only shows a toast that the command was sent; the list itself is read only from the local store.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getQueryCostMessageResponse;
import com.dorrinex.android.kidswatch.model.database.Balance;
import com.dorrinex.android.kidswatch.model.database.BalanceDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.BalanceAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QueryCoastActivity extends XBaseFragmentActivity implements
		View.OnClickListener {
	
	private List<Balance> balances;
	private ListView balanceListView;
	private BalanceAdapter balanceAdapter;
	private Button queryCallsBtn;
	private Button queryTrafficBtn;
	/**
	 * Read from the intent extra. It is -1 when the extra is missing, and that id is used for both
	 * the store and the server.
	 */
	private long watchId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_coast);
		balanceListView = (ListView) findViewById(R.id.cost_list);
		queryCallsBtn = (Button) findViewById(R.id.query_cost_calls);
		queryTrafficBtn = (Button) findViewById(R.id.query_cost_traffic);
		queryCallsBtn.setOnClickListener(this);
		queryTrafficBtn.setOnClickListener(this);
		watchId = getIntent().getLongExtra("intent_watch_id", -1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
	
	/**
	 * Builds a new adapter over a fresh query result on every resume and scrolls to the top. The
	 * title bar is set up again each time.
	 */
	private void updateView(){
		balances = BalanceDao.findAllBalanceByWatchId(watchId);
		initTitleBar();
		balanceAdapter = new BalanceAdapter(this, R.layout.sms_cost_item, balances);
		balanceListView.setAdapter(balanceAdapter);
		balanceListView.setSelection(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.query_cost_traffic_title);
			titleBar.setRightIcon(R.drawable.delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete icon does nothing when there are no records.
					if (null != balances && balances.size() > 0) {
						showDeleteBalancesDialog(getString(R.string.delete), getString(R.string.delete_traffic_charges));
					}
				}
			});
		}
	}
	
	protected void showDeleteBalancesDialog(String title, String msg) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.label_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Re-checked at confirmation, so an empty list never reaches
								// delQueryMessage.
								if (null != balances && balances.size() > 0) {
									delQueryMessage();
								}
							}
						})
				.setNegativeButton(R.string.label_btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_cost_calls:
			queryCalls();
			break;
		case R.id.query_cost_traffic:
			queryTraffic();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Removes the watch's rows from the database, then clears the list that was handed to the
	 * adapter and notifies it, so the screen empties without a reload.
	 */
	public void delQueryMessage(){
		BalanceDao.clearDataByWatchId(watchId);
		balances.clear();
		balanceAdapter.notifyDataSetChanged();
	}
	
	public void queryCalls(){
		String token = SharedPreferenceUtil.getUserToken(mContext);
		// Type 1 asks for calls. On a reply that is not OK, ErrorCode handles the result code
		// before the server message is shown.
		ProcessorHelper.createWebHookService().getQueryWatchCost(token, watchId, 1,
				new Callback<getQueryCostMessageResponse>() {

					@Override
					public void success(getQueryCostMessageResponse json, Response response) {
						if (json.isFunctionOK()) {
							LocalUtils.showToast(QueryCoastActivity.this, getString(R.string.text_get_watch_sms_command_send));
						}else {
							ErrorCode.onHandlerErrorCode(QueryCoastActivity.this, json.getResultCode());
							LocalUtils.showToast(QueryCoastActivity.this, json.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						RetrofitError.Kind errorKind = error.getKind();
						LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
					}
				});
	}
	
	public void queryTraffic(){
		String token = SharedPreferenceUtil.getUserToken(mContext);
		// Same flow as queryCalls with type 2 for traffic.
		ProcessorHelper.createWebHookService().getQueryWatchCost(token, watchId, 2,
				new Callback<getQueryCostMessageResponse>() {

					@Override
					public void success(getQueryCostMessageResponse json, Response response) {
						if (json.isFunctionOK()) {
							LocalUtils.showToast(QueryCoastActivity.this, getString(R.string.text_get_watch_sms_command_send));
						}else {
							ErrorCode.onHandlerErrorCode(QueryCoastActivity.this, json.getResultCode());
							LocalUtils.showToast(QueryCoastActivity.this, json.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						RetrofitError.Kind errorKind = error.getKind();
						LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
					}
				});
	}

}
