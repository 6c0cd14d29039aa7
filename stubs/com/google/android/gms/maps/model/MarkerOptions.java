/*
 * Stand-in for Google Play Services' MarkerOptions (stubs/): the stand-in map shows markers by
 * title only, so nothing else is kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;

    public MarkerOptions position(LatLng position) {
        // Position, snippet and icon are dropped; the real options keep them.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
