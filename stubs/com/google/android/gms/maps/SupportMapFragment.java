/*
 * Stand-in for Google Play Services' SupportMapFragment (stubs/). In place of Google's renderer,
 * its view lists the map's current markers by title; a tap on a row is a tap on that marker's
 * info window.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A list of marker titles, where the real fragment returns a rendered map view.
        ListView markers = new ListView(inflater.getContext());
        map.mostrarEm(markers);
        return markers;
    }
}
