// Stand-in for Google Maps (a renderer, not rebuilt): the box that holds a set of points.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        /**
         * Never throws, even with no points; Google Maps throws IllegalStateException then.
         */
        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
