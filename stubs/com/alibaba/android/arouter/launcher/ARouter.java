// Stand-in for the ARouter router: routes are the @Route paths of the activities the manifest declares.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.HashMap;
import java.util.Map;

public class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private final Map<String, Class<?>> routes = new HashMap<>();
    private Context context;

    /**
     * Returns the instance even before init; ARouter's throws an InitException then.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        INSTANCE.context = application;
        INSTANCE.routes.clear();
        try {
            // Routes come from the manifest's activities here, not from ARouter's generated route
            // tables.
            ActivityInfo[] activities = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                Class<?> type = Class.forName(info.name);
                Route route = type.getAnnotation(Route.class);
                if (route != null) {
                    INSTANCE.routes.put(route.path(), type);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public Class<?> findRoute(String path) {
        return routes.get(path);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** Services are looked up by type; none is registered. */
    public <T> T navigation(Class<? extends T> service) {
        // Always null; ARouter returns the registered provider for the type.
        return null;
    }

    /** Runs the target's generated injector, if it has one. */
    public void inject(Object target) {
        try {
            ((ISyringe) Class.forName(target.getClass().getName() + "$$ARouter$$Autowired")
                    .getDeclaredConstructor().newInstance()).inject(target);
        } catch (ReflectiveOperationException ignored) {
            // no @Autowired fields
        }
    }
}
