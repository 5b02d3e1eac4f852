/*
 * Event value holding one boolean flag that is set in the constructor and can be changed later
 * through setInit.
 */
package com.baijiayun.bjxiaomaaixue.event;

public class PermissionSensitiveEvent {
    private boolean isInit;

    public PermissionSensitiveEvent(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }
}
