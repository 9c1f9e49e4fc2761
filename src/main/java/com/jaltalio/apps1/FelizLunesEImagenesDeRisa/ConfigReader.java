/*
 * Returns the integer resource R.integer.source_id; Resources.getInteger throws if that resource
 * is missing.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.content.Context;

/**
 * Reads the content source id that the app was configured with.
 */
public final class ConfigReader {
    public static int readSourceId(Context context) {
        return context.getResources().getInteger(R.integer.source_id);
    }
}
