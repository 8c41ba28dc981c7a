package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that the tests' Android 15 jar lacks: Robolectric 4.18.1's
 * wallpaper shadow names it in its signatures, so WallpaperManager can't load without it. Nothing
 * calls it.
 */
public final class WallpaperDescription {
}
