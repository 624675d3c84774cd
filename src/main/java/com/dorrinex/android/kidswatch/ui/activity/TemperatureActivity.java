/*
 * Displays a watch's temperature chart, its latest reading and the alarm threshold. onCreate binds
 * the ButterKnife fields, adds a TemperatureView to the horizontal scroller and wires the
 * title-bar menu, then reads the watch id and fetches the line data. On success, the chart
 * receives the current and previous reading lists plus the alarm temperature. When a current
 * reading exists, the last one is stored in nowDegree and the reading views are revealed.
 * nowDegree is shared state: it is the fallback alarm threshold and the value shown as the current
 * reading.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.TempLineModel;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.popwindow.TempMorePopWindow;
import com.dorrinex.android.kidswatch.ui.view.TemperatureView;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TemperatureActivity extends XBaseFragmentActivity {
    @BindView(R.id.tv_temperature)
    TextView tvTemperature;
    @BindView(R.id.tv_temperature_tab)
    TextView tvTemperatureTab;
    @BindView(R.id.tv_temperature_hint)
    TextView tvTemperatureHint;
    /**
     * Starts at 39, which is what the chart receives as its alarm temperature when the server
     * sends none; it is replaced by the newest reading once one arrives.
     */
    private float nowDegree = 39;
    private TemperatureView tempView;
    private TextView tvTempCurrent;
    private long mWatchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_temp);
        // Must follow setContentView so that the annotated views exist when they are bound.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initData() {
        // A missing extra gives 0, which is then sent as the watch id.
        mWatchId = getIntent().getLongExtra("watchId", 0);
        postOldUserTempInfo(this, mWatchId);
    }

    private void initView() {
        // The chart is built in code and added to the scroller, so it can extend past the screen
        // width and scroll sideways.
        tempView = new TemperatureView(this);
        HorizontalScrollView h_scroller = (HorizontalScrollView) findViewById(R.id.rela);
        h_scroller.addView(tempView);
        TitleBarView titleBarView = getTitleBar();
        if(titleBarView != null) {
            titleBarView.setTitle(R.string.user_temperature);
            titleBarView.setRightIcon(R.drawable.ic_temp_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopwindow();
                }
            });
        }
        tvTempCurrent = (TextView) findViewById(R.id.tv_temperature_current);
    }

    private void showPopwindow() {
        TempMorePopWindow morePopWindow = new TempMorePopWindow(this);
        // The pop-up is anchored to the temperature text and receives the same watch id.
        morePopWindow.showPopwindow(tvTemperature, mWatchId);
    }


    /**
     * Hides the hint and shows the reading views; the text comes from nowDegree, so a nowDegree of
     * 36.8 is shown as "36.8".
     */
    public void setUserAlarmDegree(float degree) {
        tvTemperatureTab.setVisibility(View.VISIBLE);
        tvTemperature.setVisibility(View.VISIBLE);
        tvTempCurrent.setVisibility(View.VISIBLE);
        tvTemperatureHint.setVisibility(View.GONE);
        tvTemperature.setText("" + nowDegree);
    }

    public void postOldUserTempInfo(Context context, long watchId) {
        NetWorkService retrofit = ProcessorHelper.createWebHookService();
        // The watch id is sent as a decimal string together with the stored user token, and the
        // reply arrives on the Retrofit callback.
        retrofit.getTempListLine(watchId + "", SharedPreferenceUtil.getUserToken(context), new Callback<TempLineModel>() {
            @Override
            public void success(TempLineModel alarmJsonBean, Response response) {
                // A null body or null data skips every update and leaves the views as they were.
                if (!(alarmJsonBean == null || alarmJsonBean.getData() == null)) {
                    float alarmTemperature;
                    // An empty alarm value falls back to nowDegree; a non-numeric one makes
                    // parseFloat throw NumberFormatException.
                    if(!TextUtils.isEmpty(alarmJsonBean.getData().getAlarmTemperature())) {
                        alarmTemperature = Float.parseFloat(alarmJsonBean.getData().getAlarmTemperature());
                    } else {
                        alarmTemperature = nowDegree;
                    }

                    // The chart receives both lists even when one is null or empty; only the
                    // reading views below depend on a non-empty current list.
                    tempView.setTime(alarmJsonBean.getData().getTbDeviceTemperatureListNow(), alarmJsonBean.getData().getTbDeviceTemperatureListBefore(), alarmTemperature);
                    if(alarmJsonBean.getData().getTbDeviceTemperatureListNow() != null
                            && alarmJsonBean.getData().getTbDeviceTemperatureListNow().size() > 0) {
                        // The last list element is taken as the latest reading, e.g. values 36.5
                        // then 36.9 give nowDegree 36.9; getVal is narrowed to float.
                        nowDegree = (float) alarmJsonBean.getData().getTbDeviceTemperatureListNow().get(alarmJsonBean.getData().getTbDeviceTemperatureListNow().size() -1).getVal();
                        setUserAlarmDegree(alarmTemperature);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only toasts the position of the error's Kind constant; the chart and
                // reading views are left as they were.
                Toast.makeText(TemperatureActivity.this, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
