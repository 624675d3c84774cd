/*
 * Shows the selected watch's fences in a list. Each resume reloads them from the server, hands the
 * new list to the adapter and toggles an empty label. An admin of the watch (userType 0) also gets
 * an add button. A long press on a row asks for confirmation, then deletes that fence by its
 * config id on the server and, after success, removes the row locally.
 */
package com.dorrinex.android.kidswatch.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidObjectResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.FenceShowAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.data.FenceModel;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 多边形电子围栏列表：查看、开关、新增、长按删除（管理员）
 */
public class FenceShowActivity extends XBaseFragmentActivity {

    private FenceShowAdapter mAdapter;
    private TextView mTvEmpty;
    /**
     * Watch id read from the application once in onCreate; it is not read again on resume.
     */
    private long mDeviceId;
    /**
     * True only when the stored Watch row exists and has userType 0; a missing row gives no admin
     * rights.
     */
    private boolean isMainUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_show);
        mDeviceId = WatchApplication.getInstance().getSelectWatchId();
        Watch watch = WatchDao.getWatchByWatchId(mDeviceId);
        // userType 0 为管理员
        isMainUser = watch != null && watch.getUserType() == 0;

        TitleBarView titleBar = getTitleBar();
        // When getTitleBar returns null, both the title and the add button are skipped.
        if (titleBar != null) {
            titleBar.setTitle(R.string.title_bar_fence);
            if (isMainUser) {
                titleBar.setRightButton(getString(R.string.add), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes isMainUser as true, since only admins are shown this button.
                        startActivity(new Intent(mContext, FenceEditActivity.class).putExtra("isMainUser", true));
                    }
                });
            }
        }
        mTvEmpty = (TextView) findViewById(R.id.tv_fence_show_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rc_fence_show);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FenceShowAdapter(this, isMainUser);
        // A long press passes the fence and its adapter position to the confirmation dialog.
        mAdapter.setOnLongClickListener(new FenceShowAdapter.OnLongClickListener() {
            @Override
            public void click(FenceModel fenceModel, int position) {
                showDeleteDialog(fenceModel, position);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after returning from the edit screen.
        getFences();
    }

    private void getFences() {
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().getEleFence(token, mDeviceId, new Callback<VoidObjectResponse>() {
            @Override
            public void success(VoidObjectResponse resp, Response response) {
                hideLoadingView();
                if (resp.isFunctionOK()) {
                    List<FenceModel> fences = parseFences(resp.getData());
                    mAdapter.addClearData(fences);
                    mTvEmpty.setVisibility(fences.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // A non-zero result code goes to ErrorCode first, and the server message is
                    // then shown as a toast.
                    ErrorCode.onHandlerErrorCode(mContext, resp.getResultCode());
                    LocalUtils.showToast(mContext, resp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
                // A network failure shows the default message plus the ordinal of the Retrofit
                // error kind, for example 0 for NETWORK or 2 for HTTP.
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal());
            }
        });
    }

    /**
     * data arrives untyped. A string is parsed as it is, and anything else (a map or list from
     * JSON parsing) is first turned back into JSON, then both go through one list parse. For
     * example, two fence objects become two FenceModel entries. Null data or a JSON null yields an
     * empty list, so callers never get null.
     */
    private static List<FenceModel> parseFences(Object data) {
        if (data == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        String json = data instanceof String ? (String) data : gson.toJson(data);
        List<FenceModel> fences = gson.fromJson(json, new TypeToken<List<FenceModel>>() {
        }.getType());
        return fences == null ? new ArrayList<FenceModel>() : fences;
    }

    private void showDeleteDialog(final FenceModel fenceModel, final int position) {
        // Uses the holo light theme with the fence name as title; cancel just closes the dialog.
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(fenceModel.getName())
                .setMessage(R.string.fence_show_delete)
                .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only after the user confirms.
                        deleteFence(fenceModel, position);
                    }
                })
                .setNegativeButton(R.string.label_btn_cancel, null)
                .show();
    }

    private void deleteFence(FenceModel fenceModel, final int position) {
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        HashMap<String, Object> params = new HashMap<>();
        // The server identifies the fence by its config id under the key eleFanceConfigId, and the
        // token travels in the same map.
        params.put("eleFanceConfigId", fenceModel.getEleFanceConfigId());
        params.put("token", SharedPreferenceUtil.getUserToken(mContext));
        ProcessorHelper.createWebHookService().deleteFence(params, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse resp, Response response) {
                hideLoadingView();
                if (resp.isFunctionOK()) {
                    // The row is removed locally only after the server confirms, and the empty
                    // label is then checked against the new item count.
                    mAdapter.removeFence(position);
                    mTvEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    LocalUtils.showToast(mContext, R.string.delete_success);
                } else {
                    // A failed delete leaves the list as it is and only shows the server's
                    // message; unlike loading, ErrorCode is not consulted.
                    LocalUtils.showToast(mContext, resp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
                // Same failure message format as when loading.
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal());
            }
        });
    }
}
