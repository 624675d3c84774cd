package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.BaseResponse;
import com.dorrinex.android.kidswatch.model.bean.GetNowHeartRateResp;
import com.dorrinex.android.kidswatch.model.bean.WatchHeartRate;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.HeartRateAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.TimeUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 心率：最近一次心率、今天的心率列表、立即测量和历史记录
 */
public class HeartRateActivity extends XBaseFragmentActivity {

    // 让手表测量心率的指令类型
    public static final String SEND_TYPE_HEART_RATE = "heartRate";
    private static final int MEASURE_SECONDS = 60;

    @BindView(R.id.title_bar)
    TitleBarView mTitleBarView;
    @BindView(R.id.tv_heart_rate_measure_value)
    TextView tvHeartRateMeasureValue;
    @BindView(R.id.tv_heart_rate_measure_time)
    TextView tvHeartRateMeasureTime;
    @BindView(R.id.rc_heart_rate)
    RecyclerView rcHeartRate;
    @BindView(R.id.view_stub_measure_down_time)
    RelativeLayout viewStubMeasureDownTime;
    @BindView(R.id.lay_heart_rate_center)
    RelativeLayout layHeartRateCenter;
    @BindView(R.id.tv_heart_rate_down_time)
    TextView tvHeartRateDownTime;

    private Unbinder mUnbinder;
    private long mWatchId;
    private HeartRateAdapter mAdapter;
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        mUnbinder = ButterKnife.bind(this);
        mWatchId = getIntent().getLongExtra("watchId", 0);
        mTitleBarView.setTitle(R.string.marker_heart);
        mAdapter = new HeartRateAdapter(this);
        rcHeartRate.setLayoutManager(new LinearLayoutManager(this));
        rcHeartRate.setAdapter(mAdapter);
        showMeasuring(false);
        getTodayHeartRate();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mUnbinder.unbind();
        super.onDestroy();
    }

    @OnClick({R.id.btn_heart_rate_measure_start, R.id.btn_heart_rate_measure_history})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_heart_rate_measure_start:
                if (mCountDownTimer == null) {
                    startMeasure();
                }
                break;
            case R.id.btn_heart_rate_measure_history:
                startActivity(new Intent(mContext, HeartRateHistoryActivity.class).putExtra("watchId", mWatchId));
                break;
            default:
                break;
        }
    }

    private void showMeasuring(boolean measuring) {
        viewStubMeasureDownTime.setVisibility(measuring ? View.VISIBLE : View.GONE);
        layHeartRateCenter.setVisibility(measuring ? View.GONE : View.VISIBLE);
    }

    /**
     * 让手表开始测量，等待一分钟后读取结果
     */
    private void startMeasure() {
        Watch watch = WatchDao.getWatchByWatchId(mWatchId);
        if (watch != null && !watch.isOnline()) {
            LocalUtils.showToast(mContext, R.string.watch_not_online);
            return;
        }
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().openWatchInstructions(token, mWatchId, SEND_TYPE_HEART_RATE, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse resp, Response response) {
                hideLoadingView();
                if (isFinishing()) {
                    return;
                }
                if (resp.isFunctionOK()) {
                    startCountDown();
                } else {
                    LocalUtils.showToast(mContext, resp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal());
            }
        });
    }

    private void startCountDown() {
        showMeasuring(true);
        tvHeartRateDownTime.setText(String.valueOf(MEASURE_SECONDS));
        mCountDownTimer = new CountDownTimer(MEASURE_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvHeartRateDownTime.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                mCountDownTimer = null;
                showMeasuring(false);
                getTodayHeartRate();
            }
        };
        mCountDownTimer.start();
    }

    private void getTodayHeartRate() {
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().getNowHeartRate(token, mWatchId, calendar.getTimeInMillis(), endTime, new Callback<GetNowHeartRateResp>() {
            @Override
            public void success(GetNowHeartRateResp resp, Response response) {
                if (isFinishing()) {
                    return;
                }
                if (resp.isFunctionOK()) {
                    showHeartRates(resp.getData());
                } else {
                    LocalUtils.showToast(mContext, resp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal());
            }
        });
    }

    private void showHeartRates(List<WatchHeartRate> data) {
        List<WatchHeartRate> rates = data == null ? new ArrayList<WatchHeartRate>() : new ArrayList<>(data);
        // 最新的在前
        Collections.sort(rates, new Comparator<WatchHeartRate>() {
            @Override
            public int compare(WatchHeartRate a, WatchHeartRate b) {
                return Long.compare(b.getGmtCreate(), a.getGmtCreate());
            }
        });
        mAdapter.addData(rates);
        if (rates.isEmpty()) {
            tvHeartRateMeasureValue.setText("--");
            tvHeartRateMeasureTime.setText(R.string.heart_rate_no_data);
        } else {
            WatchHeartRate latest = rates.get(0);
            tvHeartRateMeasureValue.setText(getString(R.string.heart_rate_value, latest.getBpm()));
            tvHeartRateMeasureTime.setText(TimeUtil.time2String(latest.getGmtCreate()));
        }
    }
}
