/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout of Chris Banes' Android-PullToRefresh
 * (handmark; no registry serves that library): the labels of a pull-to-refresh header or footer.
 * Only the members that the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** A second line under the label, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);

    /** Shown while the list is pulled, before the release point. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while the listener refreshes. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown while the list is pulled past the release point. */
    void setReleaseLabel(CharSequence releaseLabel);
}
