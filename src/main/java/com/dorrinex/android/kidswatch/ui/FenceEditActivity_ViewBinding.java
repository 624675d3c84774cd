package com.dorrinex.android.kidswatch.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

/**
 * Binds FenceEditActivity's views and clicks. The constructor looks up each required view under
 * the given root and stores it in the activity's fields. Clicks on the clean and save texts, both
 * fence-type buttons and the search button go to onViewClicked through debouncing listeners.
 * unbind reverses this, clearing the fields and the listeners, and may run only once.
 */
public class FenceEditActivity_ViewBinding implements Unbinder {
  private FenceEditActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners later.
   */
  private View editCleanView;

  private View editSaveView;

  private View typeDangerView;

  private View typeSecurityView;

  private View searchBtnView;

  public FenceEditActivity_ViewBinding(FenceEditActivity target) {
    // Uses the window's decor view as the root, so it must run after setContentView or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public FenceEditActivity_ViewBinding(final FenceEditActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, and the quoted field name appears in the message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarView.class);
    target.etFenceEditName = Utils.findRequiredViewAsType(source, R.id.et_fence_edit_name, "field 'etFenceEditName'", EditText.class);
    target.rgFenceType = Utils.findRequiredViewAsType(source, R.id.rg_fence_type, "field 'rgFenceType'", RadioGroup.class);
    target.etFenceSearch = Utils.findRequiredViewAsType(source, R.id.et_fence_search, "field 'etFenceSearch'", EditText.class);
    target.layFenceSearch = Utils.findRequiredViewAsType(source, R.id.lay_fence_search, "field 'layFenceSearch'", RelativeLayout.class);
    // The view is fetched once as a plain View, so the same object is cast into the activity field
    // and also receives the listener.
    view = Utils.findRequiredView(source, R.id.tv_fence_edit_clean, "field 'tvFenceEditClean' and method 'onViewClicked'");
    target.tvFenceEditClean = Utils.castView(view, R.id.tv_fence_edit_clean, "field 'tvFenceEditClean'", TextView.class);
    editCleanView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fence_edit_save, "field 'tvFenceEditSave' and method 'onViewClicked'");
    target.tvFenceEditSave = Utils.castView(view, R.id.tv_fence_edit_save, "field 'tvFenceEditSave'", TextView.class);
    editSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The map is bound without a listener, so unbind only clears its field.
    target.mapHomeFence = Utils.findRequiredViewAsType(source, R.id.map_fence_edit, "field 'mapHomeFence'", MapView.class);
    view = Utils.findRequiredView(source, R.id.rb_fence_type_danger, "field 'rbFenceTypeDanger' and method 'onViewClicked'");
    target.rbFenceTypeDanger = Utils.castView(view, R.id.rb_fence_type_danger, "field 'rbFenceTypeDanger'", RadioButton.class);
    typeDangerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_fence_type_security, "field 'rbFenceTypeSecurity' and method 'onViewClicked'");
    target.rbFenceTypeSecurity = Utils.castView(view, R.id.rb_fence_type_security, "field 'rbFenceTypeSecurity'", RadioButton.class);
    typeSecurityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The search button gets only a click handler; the activity has no field for it, so
    // searchBtnView is the only reference kept.
    view = Utils.findRequiredView(source, R.id.lay_fence_search_btn, "method 'onViewClicked'");
    searchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FenceEditActivity target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields stops it from holding the views after unbinding.
    target.titleBar = null;
    target.etFenceEditName = null;
    target.rgFenceType = null;
    target.etFenceSearch = null;
    target.layFenceSearch = null;
    target.tvFenceEditClean = null;
    target.tvFenceEditSave = null;
    target.mapHomeFence = null;
    target.rbFenceTypeDanger = null;
    target.rbFenceTypeSecurity = null;

    // The listeners are removed so the views no longer reach the activity through their click
    // handlers.
    editCleanView.setOnClickListener(null);
    editCleanView = null;
    editSaveView.setOnClickListener(null);
    editSaveView = null;
    typeDangerView.setOnClickListener(null);
    typeDangerView = null;
    typeSecurityView.setOnClickListener(null);
    typeSecurityView = null;
    searchBtnView.setOnClickListener(null);
    searchBtnView = null;
  }
}
