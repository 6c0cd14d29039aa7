/*
 * Stand-in for Google Play Services' GoogleMap (stubs/): keeps the markers and shows them in the
 * list that SupportMapFragment hands it. Nothing is drawn, so the camera is not kept.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private ArrayAdapter<Marker> adapter;

    void mostrarEm(ListView lista) {
        adapter = new ArrayAdapter<Marker>(lista.getContext(), android.R.layout.simple_list_item_1, markers);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onInfoWindowClickListener != null) {
                    // Called on a row tap, where the real map calls it on a tapped info window.
                    onInfoWindowClickListener.onInfoWindowClick(markers.get(position));
                }
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Empty body: nothing moves, where the real map animates its camera to the update.
     */
    public void animateCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        atualizar();
        return marker;
    }

    public void clear() {
        markers.clear();
        atualizar();
    }

    private void atualizar() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
