// Stand-in for vcom.rtc.ContextUtils, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.ContextUtils) that no registry serves: only the members that com.garreza.mediasdk calls.
package vcom.rtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application context cannot be null for ContextUtils.initialize.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
