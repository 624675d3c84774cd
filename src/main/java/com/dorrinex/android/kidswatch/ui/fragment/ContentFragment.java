/*
 * Keeps a tab's title and colours in the fragment's arguments Bundle through withArguments, which
 * the subclass factories also call, and builds a centred 18sp TextView from them in onCreateView.
 * Only the title and the indicator colour are read back for display.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A page of SlidingTabsColorsFragment: shows its tab's title in the tab's indicator colour.
 * The title and colours come as arguments, so that the page survives being re-created.
 */
public class ContentFragment extends Fragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_INDICATOR_COLOR = "indicator_color";
    private static final String KEY_DIVIDER_COLOR = "divider_color";

    public static ContentFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new ContentFragment(), title, indicatorColor, dividerColor);
    }

    /**
     * Generic, so each subclass's newInstance gets its own type back, e.g. CallHistoryFragment,
     * without a cast; package-private, so only the fragments of this package call it.
     */
    static <F extends ContentFragment> F withArguments(F fragment, CharSequence title,
                                                       int indicatorColor, int dividerColor) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TITLE, title);
        bundle.putInt(KEY_INDICATOR_COLOR, indicatorColor);
        bundle.putInt(KEY_DIVIDER_COLOR, dividerColor);
        // Set before the fragment is attached; the system keeps this Bundle and gives it back to
        // the re-created fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        Bundle args = getArguments();
        // Without arguments, e.g. a fragment made by its no-argument constructor, the text stays
        // empty and the colour stays the default.
        if (args != null) {
            title.setText(args.getCharSequence(KEY_TITLE));
            title.setTextColor(args.getInt(KEY_INDICATOR_COLOR));
        }
        return title;
    }
}
