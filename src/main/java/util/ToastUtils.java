/*
 * Shows a short toast. The one-argument form uses the application from MainApplication as its
 * context, so no activity is needed.
 */
package util;

import android.content.Context;
import android.widget.Toast;

import com.baijiayun.bjxiaomaaixue.MainApplication;

public class ToastUtils {

    public static void show(String msg) {
        show(MainApplication.getApplication(), msg);
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
