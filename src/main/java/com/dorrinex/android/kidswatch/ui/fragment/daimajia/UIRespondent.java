/*
 * Callbacks for a list's initial load, refresh and load-more, each with a start call and a done
 * call that carries an exception and a data list, plus onEnd.
 */
package com.dorrinex.android.kidswatch.ui.fragment.daimajia;

import java.util.List;

public interface UIRespondent<T> {

    void onInitializeStart();

    void onInitializeDone(Exception exception, List<T> data);

    void onRefreshingStart();

    void onRefreshDone(Exception exception, List<T> data);

    void onLoadingMoreStart();

    void onLoadMoreDone(Exception exception, List<T> data);

    void onEnd();
}
