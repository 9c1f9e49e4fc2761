/*
 * Starts the given intent from the given activity exactly as it is, with no flags or extras added.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a detail screen from a gallery.
 */
public final class ContentLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
