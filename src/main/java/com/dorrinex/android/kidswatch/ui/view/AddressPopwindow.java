/*
 * Shows a white drop-down list of map POI search results under an anchor view. A tap on a row
 * sends its PoiItem to the registered OnClickListener and then dismisses the popup.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.adapter.ChooseAddressAdapter;
import com.dorrinex.android.kidswatch.ui.popwindow.BasePopwindow;

import java.util.ArrayList;

public class AddressPopwindow extends BasePopwindow {
    private final Context mContext;
    private ChooseAddressAdapter chooseAddressAdapter;
    private OnClickListener mOnClickListener;

    public AddressPopwindow(Context context) {
        this(context, R.layout.layout_choose_address);
    }

    public AddressPopwindow(Context context, int contentViewId) {
        super(context, contentViewId);
        mContext = context;
        init();
    }

    private void init() {
        // An animation style of 0 makes the popup appear and disappear without animation.
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        RecyclerView recyclerView = view.findViewById(R.id.rc_choose_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        chooseAddressAdapter = new ChooseAddressAdapter(mContext);
        recyclerView.setAdapter(chooseAddressAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        chooseAddressAdapter.setItemClickListener(new ChooseAddressAdapter.OnItemClickListener() {
            @Override
            public void click(PoiItem poiItem) {
                // The listener is called without a null check, so setClickListener must run before
                // a row can be tapped.
                mOnClickListener.click(poiItem);
                popupWindow.dismiss();
            }
        });


    }

    public void showPopwindow(View view, ArrayList<PoiItem> poiItems) {
        // The results go to the adapter before the popup opens, so the list is filled when it
        // first appears.
        chooseAddressAdapter.addPoiItems(poiItems);
        popupWindow.showAsDropDown(view, 0, 0);
    }

    public void setClickListener(OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    /**
     * Receives the single PoiItem of the tapped row.
     */
    public interface OnClickListener {
        void click(PoiItem poiItem);
    }
}
