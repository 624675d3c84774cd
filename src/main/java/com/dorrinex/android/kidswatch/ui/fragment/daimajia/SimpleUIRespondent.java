/*
 * Implements every UIRespondent callback with an empty body, so a subclass can override only the
 * start or done callbacks it needs and inherit no-ops for the rest.
 */
package com.dorrinex.android.kidswatch.ui.fragment.daimajia;

import java.util.List;

public class SimpleUIRespondent<T> implements UIRespondent<T> {

    @Override
    public void onInitializeStart() {

    }

    @Override
    public void onInitializeDone(Exception exception, List<T> data) {
    }

    @Override
    public void onRefreshingStart() {

    }

    @Override
    public void onRefreshDone(Exception exception, List<T> data) {

    }

    @Override
    public void onLoadingMoreStart() {

    }

    @Override
    public void onLoadMoreDone(Exception exception, List<T> data) {

    }

    @Override
    public void onEnd() {

    }
}
