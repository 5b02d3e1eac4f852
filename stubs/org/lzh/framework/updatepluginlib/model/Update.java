// Stand-in for the update-check library's Update: the newest release the server announces.
package org.lzh.framework.updatepluginlib.model;

public class Update {
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
