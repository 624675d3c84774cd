/*
 * ButterKnife binding that fills TemperatureActivity's three annotated TextView fields from a view
 * tree and clears them again on unbind.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinex.android.kidswatch.R;

public class TemperatureActivity_ViewBinding implements Unbinder {
  private TemperatureActivity target;

  public TemperatureActivity_ViewBinding(TemperatureActivity target) {
    // The one-argument form searches the whole window's decor view, so it works once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public TemperatureActivity_ViewBinding(TemperatureActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is absent or the view is not a
    // TextView, and names the field in the message.
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemperature'", TextView.class);
    target.tvTemperatureTab = Utils.findRequiredViewAsType(source, R.id.tv_temperature_tab, "field 'tvTemperatureTab'", TextView.class);
    target.tvTemperatureHint = Utils.findRequiredViewAsType(source, R.id.tv_temperature_hint, "field 'tvTemperatureHint'", TextView.class);
  }

  @Override
  public void unbind() {
    TemperatureActivity target = this.target;
    // A second unbind is rejected, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTemperature = null;
    target.tvTemperatureTab = null;
    target.tvTemperatureHint = null;
  }
}
