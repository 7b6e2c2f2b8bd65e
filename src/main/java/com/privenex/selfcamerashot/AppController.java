/*
 * Owns one background HandlerThread, started in the constructor so its looper exists at once;
 * release quits it.
 */
package com.privenex.selfcamerashot;

import android.os.HandlerThread;

public class AppController {
    private HandlerThread mBackgroundThread;

    public AppController() {
        mBackgroundThread = new HandlerThread("AppController");
        mBackgroundThread.start();
    }

    public HandlerThread getBackgroundThread() {
        return mBackgroundThread;
    }

    public void release() {
        // Runs the messages already due, drops later delayed ones, then ends the thread.
        mBackgroundThread.quitSafely();
    }
}
