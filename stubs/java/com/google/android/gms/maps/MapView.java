// Stand-in for Google Maps (a renderer, not rebuilt): a plain coloured placeholder that holds the map
// the code draws on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
        map = new GoogleMap(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public GoogleMap getMap() {
        return map;
    }
}
