// Stand-in for Google Maps (a renderer, not rebuilt): the placeholder needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
