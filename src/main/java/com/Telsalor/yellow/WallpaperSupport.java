/*
 * Answers three questions about wallpapers through the platform's services, using the application
 * context so no activity is needed, and shows the user a toast when the wallpaper can't be set
 * directly. AndromoApplication.onCreate must have run before any of the checks is called.
 */
package com.Telsalor.yellow;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * What the device allows for wallpapers, read from the platform's own answers.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** The device doesn't let this app set the wallpaper. */
    public static boolean isRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getAppContext());
        // Restricted when the device has no wallpaper support or a policy forbids setting it.
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }

    /** An installed app takes the "set as" intent for a picture. */
    public static boolean isAvailable() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        // Flags 0 lists every matching activity; an empty list means no app offers set-as for
        // images.
        return !AndromoApplication.getAppContext().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }

    /** The wallpaper can't be set directly here, so the user is told where the copy is instead. */
    public static boolean isFallbackNeeded() {
        Context context = AndromoApplication.getAppContext();
        // Checked at run time: the fallback is needed whenever SET_WALLPAPER is not granted to
        // this app.
        return context.checkSelfPermission(Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED;
    }

    public static void showFallback(Activity activity) {
        // Shown for the long duration with the wallpaper_fallback text.
        Toast.makeText(activity, R.string.wallpaper_fallback, Toast.LENGTH_LONG).show();
    }
}
