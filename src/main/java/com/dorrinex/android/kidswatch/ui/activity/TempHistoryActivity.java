/*
 * Shows a watch's temperature records for one day in a list and lets the user switch to another
 * day. onCreate binds the views, sets up the RecyclerView with its adapter, then creates
 * TempListManager, registers a listener and requests data for currentDate. The listener's
 * callbacks either feed the adapter or show a toast. Picking a date in the title-bar dialog resets
 * currentDate to that day's midnight and repeats the request and the label update. currentDate is
 * the state shared by the first load, the dialog's starting day and each later request.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.TempListModel;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.TempHistoryAdapter;
import com.dorrinex.android.kidswatch.ui.control.TempListManager;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.TimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 历史体温列表
 */
public class TempHistoryActivity extends XBaseFragmentActivity {

    private  long mWatchId;
    private RecyclerView rcTempHistory;
    private TextView tvTempHistoryTime;
    private TempHistoryAdapter adapter;
    private TempListManager tempListManager;
    /**
     * Starts as the current instant; after a pick it holds local midnight of the chosen day, and
     * its millis feed both the request and the date label.
     */
    private Calendar currentDate = Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_temp);
        // initView must run first because initDate's request reads mWatchId, and the callback
        // writes into the adapter created by initListView.
        initView();
        initListView();
        initDate();
    }

    private void initView() {
        // A missing extra falls back to 0, which is then sent as the watch id.
        mWatchId = getIntent().getLongExtra("intent_watch_id", 0);
        rcTempHistory = (RecyclerView) findViewById(R.id.pull_view_temp_history_list);
        tvTempHistoryTime = (TextView) findViewById(R.id.tv_temp_history_day);
        TitleBarView mTitleBar = getTitleBar();
        mTitleBar.setTitle(R.string.heart_rate_history);
        mTitleBar.setRightIcon(R.drawable.ic_temp_history_time, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }

    private void initListView() {
        adapter = new TempHistoryAdapter(this);
        rcTempHistory.setLayoutManager(new LinearLayoutManager(this));
        rcTempHistory.setAdapter(adapter);
    }

    private void initDate() {
        tempListManager = new TempListManager();
        // One listener is registered here and reused by every later request made from the date
        // dialog.
        tempListManager.setTempResultListener(new TempListManager.TempListListener() {
            @Override
            public void success(TempListModel tempListModel, Response response) {
                hideLoadingView();
                // A reply can arrive successfully yet report a function error; then the server's
                // result message is toasted and the list is not touched.
                if (tempListModel.isFunctionOK()) {
                    adapter.addData(tempListModel.getData());
                } else {
                    LocalUtils.showToast(mContext,  tempListModel.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                // The number shown is the Kind constant's position in its enum, not an HTTP
                // status.
                int errorCode = kind.ordinal();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) +
                        "error code:" + errorCode);
            }
        });
        tempListManager.postUserTempInfo(this, mWatchId, currentDate.getTimeInMillis());
        setHistoryTime(currentDate.getTimeInMillis());
    }

    private void showDateDialog() {
        // The dialog opens on the day currently shown, read from currentDate.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so picking 5 March arrives
                // as monthOfYear 2 and is passed through unchanged.
                currentDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                currentDate.set(Calendar.HOUR_OF_DAY, 0);
                currentDate.set(Calendar.MINUTE, 0);
                currentDate.set(Calendar.SECOND, 0);
                tempListManager.postUserTempInfo(TempHistoryActivity.this, mWatchId, currentDate.getTimeInMillis());
                setHistoryTime(currentDate.getTimeInMillis());
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        // Caps the picker at the current time so no future day can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    private void setHistoryTime(long sportTime) {
        // The label is formatted by TimeUtil from the same millis that were sent in the request,
        // so label and data always refer to one day.
        String sportDate = TimeUtil.getDateString(sportTime);
        tvTempHistoryTime.setText(sportDate);
    }
}
