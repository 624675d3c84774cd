/*
 * Builds this tab's page through ContentFragment.withArguments, which stores the title and both
 * colours as its arguments.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

/**
 * The call history tab of SlidingTabsColorsFragment.
 */
public class CallHistoryFragment extends ContentFragment {

    public static CallHistoryFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new CallHistoryFragment(), title, indicatorColor, dividerColor);
    }
}
