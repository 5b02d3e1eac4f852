/*
 * Asks for runtime permissions through the activity result registry of a ComponentActivity.
 * requestPermission collects the permissions not yet granted and answers true at once when there
 * are none. Otherwise it registers a fresh launcher under a new key, launches it, and unregisters
 * it when the result arrives.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * desc: 运行时权限：都已授予时直接回调，否则向用户申请后回调是否全部授予
 */
public class PermissionManager {

    public interface PermissionCallback {
        void onResult(boolean isPermitted);
    }

    private static final PermissionManager INSTANCE = new PermissionManager();
    /**
     * Gives each registration its own key, since the registry keys results by this string.
     */
    private final AtomicInteger requestCount = new AtomicInteger();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        // A one-slot list lets the result lambda reach its launcher, which does not exist yet when
        // the lambda is created.
        List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
        // The activity must be a ComponentActivity or the cast throws. Registering on the registry
        // directly, with no lifecycle owner, leaves unregistering to the result callback.
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                "permission_" + requestCount.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher.get(0).unregister();
                    // True only when every permission asked for came back granted.
                    callback.onResult(!result.containsValue(false));
                }));
        launcher.get(0).launch(missing.toArray(new String[0]));
    }
}
