/*
 * Shows a static screen inflated from fragment_upload, with no state or listeners of its own; its
 * lifecycle overrides only call through to super.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.utils.LogUtils;

public class UploadFragment extends Fragment {

    private static String TAG = LogUtils.makeLogTag(UploadFragment.class);

    public UploadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v  = inflater.inflate(R.layout.fragment_upload, container, false);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
