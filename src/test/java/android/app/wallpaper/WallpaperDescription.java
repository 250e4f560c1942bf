/*
 * Placeholder for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in
 * its method signatures; SDK 35 lacks it, and without it the shadow cannot load.
 */
package android.app.wallpaper;

/**
 * Needs no members; the shadow only has to find the class.
 */
public final class WallpaperDescription {
}
