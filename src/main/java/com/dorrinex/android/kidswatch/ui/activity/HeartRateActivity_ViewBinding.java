/*
 * Binds the views of a HeartRateActivity layout into the activity's fields and sends clicks on the
 * measure-start and measure-history buttons to its onViewClicked method. The constructor finds
 * each view by id with Butter Knife's required-view helpers, which throw if a view is missing or
 * has the wrong type. It also keeps the two clickable views so their listeners can be removed
 * later. unbind reverses all of this exactly once, clearing the activity's fields and the
 * listeners, and a second call throws.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class HeartRateActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private HeartRateActivity target;

  /**
   * Held only so unbind can remove this button's click listener.
   */
  private View measureStartView;

  private View measureHistoryView;

  public HeartRateActivity_ViewBinding(HeartRateActivity target) {
    // Uses the window's decor view as the root, so the ids are looked up across the activity's
    // whole content.
    this(target, target.getWindow().getDecorView());
  }

  public HeartRateActivity_ViewBinding(final HeartRateActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBarView'", TitleBarView.class);
    target.tvHeartRateMeasureValue = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_measure_value, "field 'tvHeartRateMeasureValue'", TextView.class);
    target.tvHeartRateMeasureTime = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_measure_time, "field 'tvHeartRateMeasureTime'", TextView.class);
    target.rcHeartRate = Utils.findRequiredViewAsType(source, R.id.rc_heart_rate, "field 'rcHeartRate'", RecyclerView.class);
    target.viewStubMeasureDownTime = Utils.findRequiredViewAsType(source, R.id.view_stub_measure_down_time, "field 'viewStubMeasureDownTime'", RelativeLayout.class);
    target.layHeartRateCenter = Utils.findRequiredViewAsType(source, R.id.lay_heart_rate_center, "field 'layHeartRateCenter'", RelativeLayout.class);
    target.tvHeartRateDownTime = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_down_time, "field 'tvHeartRateDownTime'", TextView.class);
    // The description string is used only in the exception message when the id is not found.
    view = Utils.findRequiredView(source, R.id.btn_heart_rate_measure_start, "method 'onViewClicked'");
    measureStartView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // previous one, so rapid double taps reach the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Both buttons call the same onViewClicked with the clicked view, so the activity must
        // tell them apart from that view.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_heart_rate_measure_history, "method 'onViewClicked'");
    measureHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HeartRateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBarView = null;
    target.tvHeartRateMeasureValue = null;
    target.tvHeartRateMeasureTime = null;
    target.rcHeartRate = null;
    target.viewStubMeasureDownTime = null;
    target.layHeartRateCenter = null;
    target.tvHeartRateDownTime = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    measureStartView.setOnClickListener(null);
    measureStartView = null;
    measureHistoryView.setOnClickListener(null);
    measureHistoryView = null;
  }
}
