// Stand-in for ARouter's Postcard: a path plus extras; navigation() starts the activity routed to the path.
package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    /** Starts the routed activity; returns null (and starts nothing) when no activity has the path. */
    public Object navigation() {
        Context from = ARouter.getInstance().getContext();
        Class<?> target = ARouter.getInstance().findRoute(path);
        // An unknown path just returns null here; ARouter also tries its DegradeService and, in
        // debug mode, shows a toast.
        if (target == null) {
            return null;
        }
        Intent intent = new Intent(from, target).putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
        return null;
    }
}
