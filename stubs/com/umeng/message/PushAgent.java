// Stand-in for the Umeng push service's PushAgent: the device's push registration id, made once and kept on the device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public String getRegistrationId() {
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // This stub makes a random id on the device, while Umeng's id comes from its server
            // after registration.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
