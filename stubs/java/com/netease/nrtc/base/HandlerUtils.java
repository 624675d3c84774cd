// Stand-in for NetEase NRTC's com.netease.nrtc.base.HandlerUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call. The callers name it HandlerUtils.HandlerUtil,
// base.thread.HandlerUtil, base.handler.HandlerUtil and ThreadUtils: all point here.
package com.netease.nrtc.base;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.utility.HandlerThreadHolder;
import com.netease.nrtc.utility.WorkerThreads;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Posts tasks to the shared handler thread, to a given Handler or to the worker thread. Thread
 * joins (at most two seconds) and latch waits re-set the interrupt flag instead of throwing.
 */
public class HandlerUtils {

    public static class HandlerUtil {
        /** The shared handler thread's handler. */
        public static Handler getHandler() {
            return HandlerThreadHolder.getInstance().handler;
        }

        public static void post(Handler handler, Runnable task) {
            handler.post(task);
        }

        /** Runs the task at once when already on the handler's thread, otherwise posts it. */
        public static void postNow(Handler handler, Runnable task) {
            if (Looper.myLooper() == handler.getLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        }

        public static void postAtFront(Handler handler, Runnable task) {
            handler.postAtFrontOfQueue(task);
        }

        public static void postDelayed(Handler handler, Runnable task, long delayMs) {
            handler.postDelayed(task, delayMs);
        }

        public static void postDelayed(Runnable task, long delayMs) {
            getHandler().postDelayed(task, delayMs);
        }

        public static void removeCallbacks(Handler handler, Runnable task) {
            handler.removeCallbacks(task);
        }

        public static void execute(Runnable task) {
            WorkerThreads.getInstance().worker.post(task);
        }

        public static void checkThread() {
        }

        public static boolean join(Thread thread) {
            try {
                thread.join(2000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return !thread.isAlive();
        }

        public static String getThreadInfo() {
            Thread t = Thread.currentThread();
            return "@[name=" + t.getName() + ", id=" + t.getId() + "]";
        }

        public static void await(CountDownLatch latch) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        public static boolean await(CountDownLatch latch, long timeoutMs) {
            try {
                return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
