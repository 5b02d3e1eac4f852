/*
 * Reference-counts a single HandlerThread: start creates it on the first hold, stop quits it on
 * the last, and the getters return null while nobody holds it. Every method is synchronized, so
 * holds taken from different threads are counted correctly.
 */
package org.jaltavia.sdk.adapter.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one work thread that all adapters of the process share; it lives while any adapter holds it.
 */
public class HandlerManager {
    private static final HandlerManager INSTANCE = new HandlerManager();

    private HandlerThread vloudJavaThread;
    private Handler vloudJava;
    private int holders;

    public static HandlerManager Instance() {
        return INSTANCE;
    }

    public synchronized void start(String threadName) {
        // Example: start, start, stop leaves holders at 1 and the thread running; only the next
        // stop ends it.
        if (holders++ == 0) {
            vloudJavaThread = new HandlerThread(threadName);
            vloudJavaThread.start();
            vloudJava = new Handler(vloudJavaThread.getLooper());
        }
    }

    /** The last holder ends the thread after the tasks already queued. */
    public synchronized void stop() {
        // A stop with no holder is ignored, so the count never goes below zero.
        if (holders > 0 && --holders == 0) {
            vloudJavaThread.quitSafely();
            vloudJavaThread = null;
            vloudJava = null;
        }
    }

    public synchronized Handler getVloudJava() {
        return vloudJava;
    }

    public synchronized HandlerThread getVloudJavaThread() {
        return vloudJavaThread;
    }
}
