/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * shares one Random.
 */
package com.privenex.selfcamerashot;

import android.app.Application;
import android.content.Context;

import java.util.Random;

public class App extends Application {
    private static Context sContext;
    private static final Random sRandom = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until this onCreate runs, so getContext called earlier gives null.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static int randomInt(int bound) {
        // Gives 0 up to bound minus 1; a bound of zero or below throws IllegalArgumentException.
        return sRandom.nextInt(bound);
    }
}
