package com.dorrinex.android.kidswatch.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows how the SlidingTabLayout class can be used to
 * implement a ViewPager with colored tabs.
 * The color of the 'selected' item indicator, and the divider
 * which separates each tab is customized.
 *
 * @see SlidingTabLayout
 * @see ViewPager
 */
public class SlidingTabsColorsFragment extends Fragment
{
    static final String LOG_TAG = "SlidingTabsColorsFragment";

    static class SamplePagerItem
    {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;
        private final TabPageEnum mTabPage;

        SamplePagerItem(CharSequence title, int indicatorColor, int dividerColor, TabPageEnum tabpage)
        {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
            mTabPage = tabpage;
        }

        /**
         * @return A new {@link Fragment} to be displayed by a {@link ViewPager}
         */
        Fragment createFragment()
        {

            switch (mTabPage)
            {
                case Contacts:
                    return ContactsFragment.newInstance(mTitle, mIndicatorColor, mDividerColor);
                case CallHistory:
                    return CallHistoryFragment.newInstance(mTitle, mIndicatorColor, mDividerColor);
                case Message:
                    return MessageFragment.newInstance(mTitle, mIndicatorColor, mDividerColor);
            }
            return ContentFragment.newInstance(mTitle, mIndicatorColor, mDividerColor);

        }

        /**
         * @return the title which represents this tab. This is used
         * directly by {@link
         * androidx.viewpager.widget.PagerAdapter#getPageTitle(int)}
         */
        CharSequence getTitle()
        {
            return mTitle;
        }

        /**
         * @return the color to be used for indicator on the {@link SlidingTabLayout}
         */
        int getIndicatorColor()
        {
            return mIndicatorColor;
        }

        /**
         * @return the color to be used for right divider on the {@link SlidingTabLayout}
         */
        int getDividerColor()
        {
            return mDividerColor;
        }

        public enum TabPageEnum
        {

            Contacts(1),
            CallHistory(2),
            Message(3);

            private int index;

            TabPageEnum(int index)
            {
                this.index = index;
            }

            public int getIndex()
            {
                return index;
            }
        }
    }

    private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Populate our tab list with tabs. Each item contains a title, indicator color and divider
        // color, which are used by {@link SlidingTabLayout}.
        mTabs.add(new SamplePagerItem(getString(R.string.tab_manager_contacts),
                Color.BLUE, Color.GRAY, SamplePagerItem.TabPageEnum.Contacts));
        mTabs.add(new SamplePagerItem(getString(R.string.tab_manager_callhistory),
                Color.RED, Color.GRAY, SamplePagerItem.TabPageEnum.CallHistory));
        mTabs.add(new SamplePagerItem(getString(R.string.tab_manager_message),
                Color.RED, Color.GRAY, SamplePagerItem.TabPageEnum.Message));
    }

    /**
     * Inflates the {@link View} which will be displayed by this {@link Fragment}, from the app's
     * resources.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sample, container, false);
        return view;
    }

    /**
     * This is called after the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has
     * finished.
     * Here we can pick out the {@link View}s we need to configure from the content view.
     * <p/>
     * We set the {@link ViewPager}'s adapter to be an instance of
     * {@link SampleFragmentPagerAdapter}. The
     * {@link SlidingTabLayout} is then given the {@link ViewPager} so that it can populate
     * itself.
     *
     * @param view View created in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Set a TabColorizer to customize the indicator and divider colors. Here we just retrieve
        // the tab at the position, and return it's set color
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {

            @Override
            public int getIndicatorColor(int position)
            {
                return mTabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position)
            {
                return mTabs.get(position).getDividerColor();
            }

        });
    }

    /**
     * The {@link FragmentPagerAdapter} used to display pages in this fragment. Each page
     * is created by the relevant {@link SamplePagerItem} for the requested position.
     * <p/>
     * The {@link #getPageTitle(int)} method controls
     * what is displayed in the {@link SlidingTabLayout}.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter
    {

        SampleFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            return mTabs.get(i).createFragment();
        }

        @Override
        public int getCount()
        {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mTabs.get(position).getTitle();
        }
    }
}
