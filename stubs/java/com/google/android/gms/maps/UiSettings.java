// Stand-in for Google Maps (a renderer, not rebuilt): the map's controls.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
