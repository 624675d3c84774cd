/*
 * Makes the messages page as a ContentFragment subclass; its title and colours travel in the
 * fragment's arguments.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

/**
 * The messages tab of SlidingTabsColorsFragment.
 */
public class MessageFragment extends ContentFragment {

    public static MessageFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new MessageFragment(), title, indicatorColor, dividerColor);
    }
}
