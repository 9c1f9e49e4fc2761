// Stand-in for the ad service's banner loader, which is not rebuilt here: no ad is ever
// loaded, so the banner area stays empty.
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
