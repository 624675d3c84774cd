// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.manager.BluetoothManager (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;

public class BluetoothManager {
    public enum State {
        UNINITIALIZED, ERROR, HEADSET_UNAVAILABLE, HEADSET_AVAILABLE, SCO_DISCONNECTING, SCO_CONNECTING, SCO_CONNECTED
    }

    public Context context;
    public AudioManager audioManager;
    public State bluetoothState = State.UNINITIALIZED;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothHeadset bluetoothHeadset;
    public BluetoothDevice bluetoothDevice;
    public int scoConnectionAttempts;
    public BluetoothProfile.ServiceListener serviceListener;
    public BroadcastReceiver receiver;

    public static void logBluetoothAdapterInfo(BluetoothAdapter adapter) {
    }
    public static String stateToString(int state) {
        return String.valueOf(state);
    }
}
