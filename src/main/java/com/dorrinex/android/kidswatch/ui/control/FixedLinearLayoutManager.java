package com.dorrinex.android.kidswatch.ui.control;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical LinearLayoutManager of the popups' short, fixed lists (ChooseServicePopwindow).
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }
}
