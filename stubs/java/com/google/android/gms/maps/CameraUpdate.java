// Stand-in for Google Maps (a renderer, not rebuilt): where the camera is told to look.
package com.google.android.gms.maps;

public class CameraUpdate {
}
