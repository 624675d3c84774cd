/*
 * Fills FootPrintActivity's six BindView fields from its layout and clears them on unbind. When
 * only the activity is given, lookups start from its window's decor view, and each lookup throws
 * if the id is missing or the view has another type. unbind may run once; a second call throws
 * IllegalStateException.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class FootPrintActivity_ViewBinding implements Unbinder {
  private FootPrintActivity target;

  public FootPrintActivity_ViewBinding(FootPrintActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FootPrintActivity_ViewBinding(FootPrintActivity target, View source) {
    this.target = target;

    target.mapHomeFootPrint = Utils.findRequiredViewAsType(source, R.id.map_home_foot_print, "field 'mapHomeFootPrint'", MapView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarView.class);
    target.tvInfowindowLocation = Utils.findRequiredViewAsType(source, R.id.tv_infowindow_location, "field 'tvInfowindowLocation'", TextView.class);
    target.tvInfowindowType = Utils.findRequiredViewAsType(source, R.id.tv_infowindow_type, "field 'tvInfowindowType'", TextView.class);
    target.tvInfowindowDate = Utils.findRequiredViewAsType(source, R.id.tv_infowindow_date, "field 'tvInfowindowDate'", TextView.class);
    target.llInfoWindow = Utils.findRequiredViewAsType(source, R.id.ll_info_window, "field 'llInfoWindow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FootPrintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the bound views are cleared; aMap, geocodeSearch and mFootPrintManager keep their
    // references.
    target.mapHomeFootPrint = null;
    target.titleBar = null;
    target.tvInfowindowLocation = null;
    target.tvInfowindowType = null;
    target.tvInfowindowDate = null;
    target.llInfoWindow = null;
  }
}
