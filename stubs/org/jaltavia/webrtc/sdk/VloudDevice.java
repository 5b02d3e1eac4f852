// Stand-in for the RTC engine's device description (org.jaltavia.webrtc.sdk).
package org.jaltavia.webrtc.sdk;

import android.content.Context;
import android.os.Build;

public class VloudDevice {
    private final String description;

    public VloudDevice(Context context, String sdkVersion) {
        description = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.SDK_INT + ", sdk " + sdkVersion
                + ", " + context.getPackageName();
    }

    @Override
    public String toString() {
        return description;
    }
}
