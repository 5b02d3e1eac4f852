// Stand-in for the update-check library's UpdateBuilder: fetches the update URL over HTTP, parses it and compares with the installed version code.
package org.lzh.framework.updatepluginlib;

import android.content.Context;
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

    /** Checks on a background thread; the callback runs on the main thread. */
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
                    } else {
                        callback.noUpdate();
                    }
                });
            } catch (Exception e) {
                main.post(() -> callback.onCheckError(e));
            }
        }).start();
    }
}
