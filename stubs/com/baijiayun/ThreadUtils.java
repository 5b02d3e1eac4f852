// Stand-in for the WebRTC fork's ThreadUtils (com.baijiayun): runs a call on a handler's thread and waits for it.
package com.baijiayun;

import android.os.Handler;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ThreadUtils {
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, Callable<V> callable) {
        FutureTask<V> task = new FutureTask<>(callable);
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            task.run();
        } else {
            handler.postAtFrontOfQueue(task);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return task.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
}
