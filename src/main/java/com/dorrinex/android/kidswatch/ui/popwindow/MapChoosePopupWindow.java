/*
 * Full-screen chooser that opens a destination in an installed map app. showPopupwindow stores the
 * address and coordinates and hides the Tencent and Baidu rows when their apps are missing. Each
 * row tap builds a URI for its app from the stored values and starts an activity with it. The
 * Tencent route also needs the phone's location, which is fixed at construction.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.model.LatLng;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.LngLat;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.logger.Log;

/**
 * 选择在第三方地图中打开位置的PopupWindow
 */

public class MapChoosePopupWindow implements View.OnClickListener {
    Context mContext;
    private PopupWindow mipChoosePopwindow;
    private double latitude;
    private RecyclerView rcMapChoose;
    private TextView tvTencent, tvBaidu, tvAutonavi;
    private View viewBaiduLine, viewTencentLine;
    /**
     * This is the start point for the Tencent route. When it is null, the Tencent row is hidden,
     * so that branch never reads it.
     */
    private final LatLng mobileLocation;
    private String address;
    public String TAG = "MapChoosePopupWindow";

    /**
     * The Tencent and Baidu branches share this field; the Autonavi branch uses its own local
     * Intent.
     */
    Intent intent;
    String url;
    private double longitude;

    public MapChoosePopupWindow(Context mContext, LatLng mobileLocation) {
        this.mContext = mContext;
        this.mobileLocation = mobileLocation;
        initView();
    }

    private void initView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_map_choose_window, null);
        // Unlike BasePopwindow, this window is created with its content and fills the screen in
        // both directions over a half-transparent black backdrop.
        mipChoosePopwindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mipChoosePopwindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mipChoosePopwindow.setTouchable(true);
        mipChoosePopwindow.setFocusable(true);
        mipChoosePopwindow.setOutsideTouchable(true);
        mipChoosePopwindow.setClippingEnabled(false);
        tvTencent = (TextView) inflate.findViewById(R.id.tv_tencent_map_choose);
        tvBaidu = (TextView) inflate.findViewById(R.id.tv_baidu_map_choose);
        tvAutonavi = (TextView) inflate.findViewById(R.id.tv_autonavi_map_choose);
        viewBaiduLine = inflate.findViewById(R.id.view_baidu_line);
        viewTencentLine = inflate.findViewById(R.id.view_tencent_line);
        inflate.findViewById(R.id.tv_web_map_cancel).setOnClickListener(this);
        tvTencent.setOnClickListener(this);
        tvBaidu.setOnClickListener(this);
        tvAutonavi.setOnClickListener(this);
    }

    public void showPopupwindow(View parent, String address, double latitude, double longitude) {
        // These fields must be set here before any row is tapped, because onClick reads them.
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        Log.d(TAG, "latitude" + latitude + "latitude" + longitude);
        // The Tencent row needs both the app and a start location. Each divider line is hidden
        // together with its row.
        if (!SystemUtils.isAppInstalled(mContext, "com.tencent.map") || mobileLocation == null) {
            tvTencent.setVisibility(View.GONE);
            viewTencentLine.setVisibility(View.GONE);
        }
        if (!SystemUtils.isAppInstalled(mContext, "com.baidu.BaiduMap")) {
            tvBaidu.setVisibility(View.GONE);
            viewBaiduLine.setVisibility(View.GONE);
        }
        // The window is centered with no offset. dismissWindow nulls the field, so an instance
        // cannot be shown again after it has been dismissed.
        mipChoosePopwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_web_map_cancel:
                dismissWindow();
                break;
            case R.id.tv_tencent_map_choose://腾讯地图
                //从mobileLocation到latitude和longitude的驾车路线
                LatLng correctLatLng = AMapUtil.getCorrectLatLng(latitude, longitude);
                LatLng mobileccLatLng = mobileLocation; // 手机位置已是高德坐标（NewLocation 保存时已转换）
                intent = new Intent();
                // Builds a driving route URI from the start coordinates to the destination. Only
                // the address is URI-encoded, because characters such as & in it would otherwise
                // split the query.
                url = "qqmap://map/routeplan?type=drive&from=" + "我的位置" + "&fromcoord=" + mobileccLatLng.latitude + "," + mobileccLatLng.longitude +//起点
                        "&to=" + Uri.encode(address) + "&tocoord=" + correctLatLng.latitude + "," + correctLatLng.longitude //终点
                        ;
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
                dismissWindow();
                break;
            case R.id.tv_baidu_map_choose://百度地图
                intent = new Intent();
                // The destination passes through getCorrectLatLng and then bd_encrypt before it
                // goes into the URI. The getter named getLantitude supplies the latitude part.
                LngLat intentbdccLatLng = AMapUtil.bd_encrypt(AMapUtil.getCorrectLatLng(latitude, longitude));//百度坐标系

                // The address is encoded so that a | inside it cannot break the name:...|latlng:
                // pair.
                url = "baidumap://map/direction?destination=name:" + Uri.encode(address) + "|latlng:" +
                        intentbdccLatLng.getLantitude() + "," + intentbdccLatLng.getLongitude()
                        + "&mode=transit&sy=3&index=0&target=1&mode=driving";
                Uri uri = Uri.parse(url);
                Log.d(TAG, url);
                intent.setData(uri);
                mContext.startActivity(intent);
                dismissWindow();
                break;
            case R.id.tv_autonavi_map_choose://高德地图
                // showPopupwindow never hides the Autonavi row, so the app is checked at tap time,
                // and a toast asks the user to install it if it is missing.
                if (SystemUtils.isAvilible(mContext, "com.autonavi.minimap")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The stored latitude and longitude are passed as they are, without the
                    // conversion the other two branches apply.
                    intent.setData(Uri.parse("androidamap://viewMap?" +
                            "sourceApplication=ybbPlus&poiname=" + Uri.encode(address) + "&lat=" + latitude + "&lon=" + longitude + "&dev=1"));
                    mContext.startActivity(intent);
                    dismissWindow();
                } else {
                    LocalUtils.showToast(mContext, "请安装高德地图！");
                }
                break;
        }
    }

    public void dismissWindow() {
        // This guards against a second dismiss. After the first one the field is null and later
        // calls do nothing.
        if (mipChoosePopwindow != null && mipChoosePopwindow.isShowing()) {
            mipChoosePopwindow.dismiss();
            mipChoosePopwindow = null;
        }
    }

}
