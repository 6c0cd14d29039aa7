/* Stand-in for Google Play Services' BitmapDescriptor (stubs/): a marker's icon, never drawn. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
