/* Stand-in for Google Play Services' CameraUpdate (stubs/): nothing is drawn, so it holds nothing. */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
