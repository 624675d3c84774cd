/*
 * Stand-in for com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener of jimi_wu's PtlRecyclerView
 * (no registry serves that library). Only the member that the app calls.
 */
package com.jimi_wu.ptlrecyclerview.PullToLoad;

public interface OnLoadListener {

    /**
     * The list reached its end and was pulled further: load the next page.
     *
     * @param skip the number of items that the list holds now
     */
    void onStartLoading(int skip);
}
