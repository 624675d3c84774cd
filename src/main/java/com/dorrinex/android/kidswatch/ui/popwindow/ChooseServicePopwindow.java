/*
 * Popup listing selectable servers. Before each show it marks the row that matches
 * WatchService.MSSERVERIP, and a selection made in the adapter dismisses the popup. What a
 * selection changes is handled by ChooseServiceAdapter.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.servers.WatchService;
import com.dorrinex.android.kidswatch.ui.adapter.ChooseServiceAdapter;
import com.dorrinex.android.kidswatch.ui.control.FixedLinearLayoutManager;

public class ChooseServicePopwindow extends BasePopwindow {
    private final Context mContext;
    private ChooseServiceAdapter chooseServiceAdapter;

    public ChooseServicePopwindow(Context mContext) {
        this(mContext, R.layout.layout_choose_service_pop);
    }

    public ChooseServicePopwindow(Context mContext, int layoutId) {
        super(mContext, layoutId);
        this.mContext = mContext;
        initData();
    }

    private void initData() {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rc_choose_service_pop);
        FixedLinearLayoutManager manager = new FixedLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        chooseServiceAdapter = new ChooseServiceAdapter(mContext);
        recyclerView.setAdapter(chooseServiceAdapter);
        chooseServiceAdapter.setChooseServiceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//选择服务器
                // Nulling popupWindow after a choice makes this instance single-use. Build a new
                // instance to show the list again.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    @Override
    public void showPopwindow(View parent) {
        // The selection is recomputed on every show, so it reflects any server switch made since
        // construction.
        chooseServiceAdapter.setSelectPosition(getCurrentServicePo());
        super.showPopwindow(parent);
    }

    /**
     * 根据MSSERVERIP的值获取当前选中类型
     */
    private int getCurrentServicePo() {
        // Maps the current server to a row index: MSSERVERIP_2 through _5 give 1 to 4, and any
        // other value gives 0. For example, a value equal to MSSERVERIP_3 selects row 2. The
        // comparison calls equals on MSSERVERIP, so that field must not be null.
        int currentServicePo = 0;
        if(WatchService.MSSERVERIP.equals(WatchService.MSSERVERIP_2)) {
            currentServicePo = 1;
        } else if(WatchService.MSSERVERIP.equals(WatchService.MSSERVERIP_3)) {
            currentServicePo = 2;
        } else if(WatchService.MSSERVERIP.equals(WatchService.MSSERVERIP_4)) {
            currentServicePo = 3;
        }else if(WatchService.MSSERVERIP.equals(WatchService.MSSERVERIP_5)) {
            currentServicePo = 4;
        }
        return currentServicePo;
    }
}
