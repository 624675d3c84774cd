/*
 * Logs the product name of the device a recorder is routed to each time its routing changes, under
 * the tag given at construction.
 */
package com.netease.nrtc.voice.device.capture;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import com.netease.nrtc.base.Trace;

public final class RoutingChangedListener implements AudioRouting.OnRoutingChangedListener {
    private final String tag;

    public RoutingChangedListener(String tag) {
        this.tag = tag;
    }

    @Override
    public final void onRoutingChanged(AudioRouting routing) {
        String msg;
        if (routing != null) {
            final AudioDeviceInfo device = routing.getRoutedDevice();
            msg = "onRoutingChanged:" + (device != null ? device.getProductName() : "null");
        } else {
            msg = "onRoutingChanged: error";
        }
        Trace.info(tag, msg);
    }
}
