/*
 * Base fragment for the app's screens: it keeps a private flag set on resume and cleared only on
 * destroy, and by default reports back presses as unhandled and does nothing on switch.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import androidx.fragment.app.Fragment;

public class DorrinexFragment extends Fragment {

    private boolean isOnResumed = false;

    @Override
    public void onResume() {
        super.onResume();

        isOnResumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isOnResumed = false;
    }

    public boolean onBackPressed() {
        return false;
    };

    public void onSwitch() {

    }
}
