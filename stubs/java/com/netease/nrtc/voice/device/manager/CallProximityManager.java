// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.manager.CallProximityManager (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;

public class CallProximityManager implements SensorEventListener {
    public Sensor proximitySensor;
    public boolean sensorRegistered;
    public boolean tracking;
    public SensorManager sensorManager;
    public boolean screenControlEnabled;
    public ScreenController screenController;
    public DisplayObserver displayObserver;

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static class ScreenController {
        public void setEnabled(boolean enabled) {
        }
    }

    public static class DisplayObserver implements DisplayManager.DisplayListener {
        public DisplayManager displayManager;

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    }
}
