package com.dalleno.info;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that run with no Activity at hand.
 */
public class ApplicationClass extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
