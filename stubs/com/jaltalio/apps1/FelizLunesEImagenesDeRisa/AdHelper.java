// Stand-in for the ad service's full-screen ads, which is not rebuilt here: no ad is ever
// ready, and the "set as" chooser is not forced.
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.app.Activity;

public final class AdHelper {
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
    }

    public static boolean prefersChooser() {
        return false;
    }
}
