/*
 * Extends InformationHandler with a lookup of the group_date_name text view, for rows that carry a
 * date header.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

class GroupHandler extends InformationHandler {

    TextView tvGroupDateName;

    public GroupHandler(View view) {
        super(view);
        this.tvGroupDateName = (TextView) view.findViewById(R.id.group_date_name);
    }

}
