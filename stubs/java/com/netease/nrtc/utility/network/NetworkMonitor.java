// Stand-in for NetEase NRTC's com.netease.nrtc.utility.network.NetworkMonitor (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.network;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Every method body is empty, so added listeners are never called; getInstance lazily builds one
 * shared instance with null context and handler.
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;
    public final Object lock = new Object();
    public Sensor sensor;
    public boolean enabled;
    public SensorListener sensorListener;
    public SensorManager sensorManager;
    public int rate;
    public Handler handler;

    public NetworkMonitor(Context context, Handler handler) {
    }
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor(null, null);
        }
        return instance;
    }
    public void onNetworkChanged(int networkType) {
    }
    public void addListener(NetworkChangeListener listener) {
    }
    public void removeListener(NetworkChangeListener listener) {
    }
    public void setEnabled(boolean enabled) {
    }
    public void disable() {
    }
    public void stop() {
    }

    public static class SensorListener implements SensorEventListener {
        public void reset() {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
