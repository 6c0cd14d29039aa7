/* Stand-in for Google Play Services' Marker (stubs/): shown by its title in the map's list. */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(MarkerOptions options) {
        this.title = options.title;
    }

    @Override
    public String toString() {
        return title;
    }
}
