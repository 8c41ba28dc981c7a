/*
 * Keeps the application context in a static field for FeatureFlags and WallpaperSupport, which
 * have no context of their own.
 */
package com.Telsalor.yellow;

import android.app.Application;
import android.content.Context;

public class AndromoApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        // Null before onCreate has run.
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
