/*
 * Hosts the NIM message fragment for a watch's team chat and lets the user clear that chat's
 * history. init builds the fragment's argument bundle from the intent's extras, or, when there are
 * none, looks the watch up and fills "account" with its group id. On both paths the session type
 * is Team. The title shows the watch name, or the watch's mobile number when the name is empty.
 * The delete icon opens a confirmation dialog that clears the team's history and tells the message
 * list panel.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.logger.Log;

public class ChatActivity extends XBaseFragmentActivity{

    /**
     * Team session id, used both for the chat and for clearing its history.
     */
    private String teamId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ChatActivity",", traceFFFFF, onCreate");

        setContentView(R.layout.chat_activity);

        init();
    }

    private void init() {
        MessageFragment fragment = new MessageFragment();
        //Bundle中需要必要的参数配置
        Bundle bundle = getIntent().getExtras();
        Watch watchInfo_db;
        if (bundle != null) {
            // The fragment reads its session type from "type", so Team is put there on both paths.
            bundle.putSerializable("type",SessionTypeEnum.Team);
            watchInfo_db = WatchDao.getWatchByWatchId(bundle.getLong("watchId", 0));
            teamId = bundle.getString("account");
        }  else {
            DefaultTeamSessionCustomization custom = new DefaultTeamSessionCustomization();
            // Putting this extra first gives the intent an extras bundle, so the next line can
            // read it, with watchId falling back to 0.
            getIntent().putExtra("customization", custom);
            long watchId = getIntent().getExtras().getLong("watchId", 0);
            watchInfo_db = WatchDao.getWatchByWatchId(watchId);
            teamId = watchInfo_db.getGroupId();
            getIntent().putExtra("account", teamId);// 设置聊天对象信息：groupId
            getIntent().putExtra("watchId", watchId);
            // Re-read after the puts so the fragment's bundle carries the customization, account
            // and watchId.
            bundle = getIntent().getExtras();
            bundle.putSerializable("type", SessionTypeEnum.Team);

        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments must be set before the fragment is added and committed.
        fragment.setArguments(bundle);
        transaction.add(R.id.rl_chat_activity, fragment);

        transaction.commit();
        TitleBarView titleBar = getTitleBar();
        // An empty or null name falls back to the watch's mobile number.
        if (!TextUtils.isEmpty(watchInfo_db.getWatchName())) {
            titleBar.setTitle(watchInfo_db.getWatchName());
        } else {
            titleBar.setTitle(watchInfo_db.getMobile());
        }
        titleBar.setRightIcon(R.drawable.delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChatInfo();
            }
        });
    }
//清空消息
    private void deleteChatInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            /* 设置警告对话框的标题 */
        builder.setTitle(getString(R.string.dialog_notice));
        builder.setMessage(getString(R.string.dialog_clear_chatting));
        // 可被用户撤消
        builder.setCancelable(true);
            /* 设置确定按钮及其动作 */
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored history, then tells the list panel for this team so
                        // messages already on screen are dropped as well.
                        NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                        MessageListPanelHelper.getInstance().notifyClearMessages(teamId);

                        dialog.dismiss();
                    }
                });
            /* 设置取消按钮及其动作 */
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
			/* 建立 对话框*/
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
