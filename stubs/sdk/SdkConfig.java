// Stand-in for the download SDK's settings: user id, play domain and download folder.
package sdk;

import android.content.Context;

public class SdkConfig {
    public final Context context;
    public final String userId;
    public final String customDomain;
    public final String downloadPath;

    private SdkConfig(Builder builder) {
        context = builder.context.getApplicationContext();
        userId = builder.userId;
        customDomain = builder.customDomain;
        downloadPath = builder.downloadPath;
    }

    public static class Builder {
        private final Context context;
        private String userId;
        private String customDomain;
        private String downloadPath;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /** The play domain media is fetched from: a URL, or a host name reached over https. */
        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
