// Stand-in for Google Maps (a renderer, not rebuilt): the map's controls.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
