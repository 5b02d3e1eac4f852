// Stand-in for the update-check library's UpdateBuilder: fetches the update URL over HTTP, parses it, compares with the
// installed version code and, on a newer one, prompts on the given activity (update, cancel, ignore).
package org.lzh.framework.updatepluginlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.callback.CheckCallback;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UpdateBuilder {

    /** Turns the server's answer into an Update. */
    public interface UpdateParser {
        Update parse(String response) throws Exception;
    }

    private String url;
    private UpdateParser parser;
    private CheckCallback callback;

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateBuilder setUpdateParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public UpdateBuilder setCheckCallback(CheckCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Checks on a background thread; the callback and the prompt run on the main thread. */
    public void check(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onCheckStart);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Update update = parser.parse(body);
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                main.post(() -> {
                    if (update.getVersionCode() > installed) {
                        callback.hasUpdate(update);
                        prompt(context, update);
                    } else {
                        callback.noUpdate();
                    }
                });
            } catch (Exception e) {
                main.post(() -> callback.onCheckError(e));
            }
        }).start();
    }

    private void prompt(Context context, Update update) {
        // Pressing the update button in this stub only opens the update URL with
        // Intent.ACTION_VIEW, unlike the library itself, which downloads the APK through its own
        // download worker and then starts the install.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(update.getVersionName())
                .setPositiveButton("更新", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUpdateUrl()))))
                .setNegativeButton("取消", (dialog, which) -> callback.onUserCancel())
                .setNeutralButton("忽略", (dialog, which) -> callback.onCheckIgnore(update))
                .show();
    }
}
