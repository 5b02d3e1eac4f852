// Stand-in for the Umeng share SDK's UMShareAPI (third-party sign-in): no platform is reached; a platform is authorised on this device until its authorisation is deleted.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private final SharedPreferences prefs;

    private UMShareAPI(Context context) {
        prefs = context.getSharedPreferences("um_share_auth", Context.MODE_PRIVATE);
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context.getApplicationContext());
    }

    /** Authorises the platform (one uid per platform and device) and answers its uid. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String uid = prefs.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), uid).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        // No platform app is reached here, and the listener is called at once with only a uid,
        // while Umeng opens the platform's sign-in and answers later with profile fields such as
        // name and icon.
        listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
    }

    /** Removes the platform's authorisation; an error when there is none. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (!prefs.contains(platform.name())) {
            listener.onError(platform, UMAuthListener.ACTION_DELETE, new IllegalStateException(platform + " is not authorised"));
            return;
        }
        prefs.edit().remove(platform.name()).apply();
        listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<>());
    }
}
