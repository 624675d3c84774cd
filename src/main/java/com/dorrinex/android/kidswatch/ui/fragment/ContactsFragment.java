/*
 * Creates the contacts page as a ContentFragment subclass, with the title and colours kept in the
 * fragment's arguments.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

/**
 * The contacts tab of SlidingTabsColorsFragment.
 */
public class ContactsFragment extends ContentFragment {

    public static ContactsFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new ContactsFragment(), title, indicatorColor, dividerColor);
    }
}
