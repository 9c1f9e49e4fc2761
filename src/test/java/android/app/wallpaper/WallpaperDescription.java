// Robolectric 4.18.1's ShadowWallpaperManager names this class, which SDK 35's android-all
// lacks; without it every WallpaperManager call fails under the test host.
package android.app.wallpaper;

/**
 * Has no members; only its presence is needed for that shadow to load.
 */
public class WallpaperDescription {
}
