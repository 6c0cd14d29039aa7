/*
 * Keeps one shared instance that listens for position fixes from the network and GPS providers and
 * stores the latest fix and its coordinates. getLocation must run first with a Context, because it
 * sets the context and location manager that cancelar and getLatLng rely on. Network fixes are
 * stored while updates keep running. The first GPS fix removes all updates and clears the active
 * flag, so the next coordinate read calls getLocation again to restart listening.
 */
package com.zaldarex.beblue.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class AtualizadorDePosicao extends Service  implements LocationListener {

    /**
     * Public and static, so every caller shares the same stored fix, coordinates and flag.
     */
    public static AtualizadorDePosicao instance = null;

    private LocationManager locationManager;
    private boolean isGPSEnable=false;
    private boolean isNetWorkSEnable=false;
    private Location location=null;
    private double latitude= 0.0;
    private double longitude=0.0;
    /**
     * Set true by getLocation and back to false only when a GPS fix arrives.
     */
    private boolean localizadorAtivo=false;
    private Context context;

    private AtualizadorDePosicao() {}

    public static AtualizadorDePosicao getInstance() {
        if (instance == null){
            instance = new AtualizadorDePosicao();
        }
        return instance;
        }

    public Location getLocation(Context context) {
        this.context=context;
        // The return value is the last fix kept from an update or an earlier call, else the network
        // provider's last known fix, so it is null until one of them has a position.
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        //getting GPS status
        long timeMillis=0;
        // With zero minimum time and distance, providers deliver updates as often as they produce
        // them.
        float distancia=0;
        localizadorAtivo=true;
        try {
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            //getting network status
            isNetWorkSEnable = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            //primeiro  a pegar a localização é do network
            if (isNetWorkSEnable && location == null) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                       0,
                        distancia, this);
            }

            // This runs whenever the network provider is on and either coordinate is still exactly 0.0.
            if ((isNetWorkSEnable && location == null && latitude ==0.0 ) ||
                    ( isNetWorkSEnable && longitude==0.0) ){
                //primeiro a fazer a atualização da posição usando o NETWORK
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0,
                        distancia, this);

                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location!=null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }

            // GPS is registered on every call while enabled, and the first GPS fix ends updates
            // from all providers in onLocationChanged.
            if (isGPSEnable) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            timeMillis,
                            distancia, this);

            }

        } catch (Exception e) {
            // Failures such as a missing location permission are only logged, and whatever fix is
            // already stored is still returned.
            Log.e(getClass().getSimpleName(), "Erro locationManeger  "+e.getMessage());
            e.printStackTrace();
        }
        return location;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only a GPS fix stops listening; network fixes are stored and updates continue.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            Log.i("APK", "  LocationManager.GPS_PROVIDER "+ location.getProvider());
            cancelar();
            localizadorAtivo = false;
        }
        this.location = location;
        latitude= location.getLatitude() ;
        longitude= location.getLongitude() ;
        Log.i("APK", "locationChange  count   lat "+location.getLatitude() +"  longitude "+location.getLongitude()+" provider  "+location.getProvider());

    }

    /*
    * Método para cancelar o LocationManager, para não ficar atualizando a localização..
    *
    * */
    public void cancelar() {
        // removeUpdates drops this listener from every provider; locationManager is set only by
        // getLocation.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }



    public double getLatitude(){
        // Each getter calls getLatLng separately, so reading latitude and then longitude may call
        // getLocation twice.
        return getLatLng()[0];
    }

    public double getLongitude(){
        return getLatLng()[1];
    }

    public double[] getLatLng(){
        // The coordinates are copied before any refresh, so a refresh only shows on the next call.
        // For example, with both fields at 0.0 and no active listening, this returns {0.0, 0.0}
        // even when getLocation then loads a last known network fix.
        double[] latlng = {latitude, longitude};
        if (!localizadorAtivo) {
            getLocation(context);
        }
        return latlng;
    }
}
