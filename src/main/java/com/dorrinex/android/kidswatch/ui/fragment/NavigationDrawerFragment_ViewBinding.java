/*
 * Connects NavigationDrawerFragment's bound fields and click handlers to views in its inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id and type,
 * and gives the avatar and the main list listeners that call the fragment's handlers; it keeps
 * those two views so unbind can detach the listeners after nulling the fields.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    private NavigationDrawerFragment target;

    private View avatarView;
    private View listMainView;

    public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout or the view has another type; the quoted
        // text names the field in the error message.
        target.mAvatarBg = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_avatar_bg, "field 'mAvatarBg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.navigation_drawer_avatar, "field 'mAvatar' and method 'navigation_drawer_avatar'");
        target.mAvatar = Utils.castView(view, R.id.navigation_drawer_avatar, "field 'mAvatar'", UrlImageView.class);
        avatarView = view;
        // Debounced, so a second tap in the same frame does not start AccountManagerActivity
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.navigation_drawer_avatar();
            }
        });
        target.mUsername = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_username, "field 'mUsername'", TextView.class);
        target.mAvatarHolder = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_avatar_holder, "field 'mAvatarHolder'", RelativeLayout.class);
        target.mProfile = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_profile, "field 'mProfile'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.navigation_drawer_list_main, "field 'mMainListView' and method 'navigation_drawer_list_main'");
        target.mMainListView = Utils.castView(view, R.id.navigation_drawer_list_main, "field 'mMainListView'", ListView.class);
        listMainView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position is forwarded; the parent, row view and id are dropped.
                target.navigation_drawer_list_main(position);
            }
        });
        target.mHolder = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_holder, "field 'mHolder'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        NavigationDrawerFragment target = this.target;
        // A second unbind is an error, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAvatarBg = null;
        target.mAvatar = null;
        target.mUsername = null;
        target.mAvatarHolder = null;
        target.mProfile = null;
        target.mMainListView = null;
        target.mHolder = null;

        // Both anonymous listeners capture target, so removing them stops the views from keeping
        // the fragment reachable.
        avatarView.setOnClickListener(null);
        avatarView = null;
        ((AdapterView<?>) listMainView).setOnItemClickListener(null);
        listMainView = null;
    }
}
