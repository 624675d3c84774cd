/*
 * Connects FenceActivity's BindView fields to views in its layout and clears them again. The
 * one-argument constructor searches the activity window's decor view. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws an exception naming the field when a view is missing
 * or has the wrong type. unbind nulls every field once and refuses a second call.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class FenceActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a repeated call.
   */
  private FenceActivity target;

  public FenceActivity_ViewBinding(FenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FenceActivity_ViewBinding(FenceActivity target, View source) {
    this.target = target;

    // The quoted description ends up in the exception raised when this id is absent, so it names
    // the activity field being filled.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarView.class);
    target.fenceRadiusHint = Utils.findRequiredViewAsType(source, R.id.fence_radius_hint, "field 'fenceRadiusHint'", TextView.class);
    target.fenceRadiusIndicator = Utils.findRequiredViewAsType(source, R.id.fence_radius_indicator_text, "field 'fenceRadiusIndicator'", TextView.class);
    target.fenceRadiusMinValue = Utils.findRequiredViewAsType(source, R.id.fence_radius_min_value, "field 'fenceRadiusMinValue'", TextView.class);
    target.fenceRadiusMaxValue = Utils.findRequiredViewAsType(source, R.id.fence_radius_max_value, "field 'fenceRadiusMaxValue'", TextView.class);
    target.fenceRadiusSeekBar = Utils.findRequiredViewAsType(source, R.id.fence_set_radius_seek_bar, "field 'fenceRadiusSeekBar'", SeekBar.class);
    target.fenceSeekbarLayout = Utils.findRequiredViewAsType(source, R.id.fence_seekbar_layout, "field 'fenceSeekbarLayout'", RelativeLayout.class);
    target.fenceRadiusLayout = Utils.findRequiredViewAsType(source, R.id.fence_radius_layout, "field 'fenceRadiusLayout'", LinearLayout.class);
    target.fenceSaveButton = Utils.findRequiredViewAsType(source, R.id.fence_set_save_button, "field 'fenceSaveButton'", Button.class);
    target.mapViewHomeFence = Utils.findRequiredViewAsType(source, R.id.map_home_fence, "field 'mapViewHomeFence'", MapView.class);
  }

  @Override
  public void unbind() {
    FenceActivity target = this.target;
    // A second unbind throws rather than silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; aMap, fenceMarker, fenceCircle and mFenceManager keep
    // their references.
    target.titleBar = null;
    target.fenceRadiusHint = null;
    target.fenceRadiusIndicator = null;
    target.fenceRadiusMinValue = null;
    target.fenceRadiusMaxValue = null;
    target.fenceRadiusSeekBar = null;
    target.fenceSeekbarLayout = null;
    target.fenceRadiusLayout = null;
    target.fenceSaveButton = null;
    target.mapViewHomeFence = null;
  }
}
