/*
 * Contract for list screens: start-up, refresh and load-more steps that return Retrofit callbacks
 * typed T, plus the list adapter.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import retrofit.Callback;

public interface FragmentBase<T> {

    void onInitializeStart();

    Callback<T> onRefreshingStart();

    Callback<T> onLoadingMoreStart();

    RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter();
}
