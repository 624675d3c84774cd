/*
 * Callbacks through which BroadcastHelper hands listeners broadcast intents and foreground
 * changes.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.content.Intent;

public interface StateListener {
    void onBroadcastReceive(Context context, Intent intent);
    void onForegroundChanged(boolean inForeground);
}
