/*
 * Stand-in for com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener of jimi_wu's PtlRecyclerView
 * (no registry serves that library). Only the member that the app calls.
 */
package com.jimi_wu.ptlrecyclerview.PullToRefresh;

public interface OnRefreshListener {

    /** The list was pulled down from its top and released: load the first page again. */
    void onStartRefreshing();
}
