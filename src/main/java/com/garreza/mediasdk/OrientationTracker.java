/*
 * Converts sensor orientation degrees into rotation, one of 0, 90, 180 or 270, while enabled is 1;
 * otherwise rotation keeps its last value.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public final class OrientationTracker extends OrientationEventListener {
    int rotation = 0;
    int enabled = 1;

    public OrientationTracker(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (1 != this.enabled) {
            return;
        }
        if (ORIENTATION_UNKNOWN == orientation) {
            this.rotation = 0;
            return;
        } else if (orientation <= 45 || orientation > 315) {
            this.rotation = 0;
            return;
        } else if (orientation > 45 && orientation <= 135) {
            this.rotation = 90;
            return;
        } else if (orientation > 135 && orientation < 225) {
            this.rotation = 180;
            return;
        } else {
            this.rotation = 270;
            return;
        }
    }
}
