// Stand-in for Google Play services Maps' MapsInitializer (not served in a support-library form); only what this app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** The stand-in map draws nothing on screen, so there is no renderer to load. */
    public static void initialize(Context context) {
    }
}
