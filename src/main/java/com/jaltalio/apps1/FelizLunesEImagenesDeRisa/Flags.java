/*
 * A fixed answer: isWallpaperDisabled always returns false.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

/**
 * Features that this build turns off. The galleries offer wallpapers.
 */
public final class Flags {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
