/*
 * Asks AtualizadorDePosicao for a Location first and answers at once if there is one. Otherwise it
 * polls that object's getLatLng every 500 ms on the main looper. It stops at the first non-zero
 * coordinate pair, or when the time limit passes. The callback fires exactly once in every path.
 */
package com.zaldarex.beblue.utils;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

/**
 * Localiza o usuário pelo AtualizadorDePosicao e chama gotLocation uma única vez: com a posição
 * assim que houver uma, ou com null depois de ESPERA_MAXIMA sem nenhuma.
 */
public class LocationProvider {

    /**
     * 20000 ms at 500 ms per check gives at most 40 checks.
     */
    private static final long ESPERA_MAXIMA = 20000;
    private static final long INTERVALO = 500;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void getLocation(Context context, final LocationResult locationResult) {
        final AtualizadorDePosicao atualizador = AtualizadorDePosicao.getInstance();
        // With a known position the callback runs synchronously, before getLocation returns.
        Location location = atualizador.getLocation(context);
        if (location != null) {
            locationResult.gotLocation(location);
            return;
        }
        // The handler runs on the main looper, so every later callback runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // The counter belongs to this one runnable, which reschedules itself and so keeps the
            // count.
            private long esperado = 0;

            @Override
            public void run() {
                // The count rises before the check, so the 40th run reaches 20000 and reports null
                // if there is still no position.
                esperado += INTERVALO;
                // o AtualizadorDePosicao guarda 0.0 enquanto nenhuma posição chegou
                double[] latLng = atualizador.getLatLng();
                // Either coordinate being non-zero counts as a position; a position of exactly 0,0
                // is treated as none.
                if (latLng[0] != 0.0 || latLng[1] != 0.0) {
                    Location posicao = new Location("AtualizadorDePosicao");
                    posicao.setLatitude(latLng[0]);
                    posicao.setLongitude(latLng[1]);
                    locationResult.gotLocation(posicao);
                } else if (esperado >= ESPERA_MAXIMA) {
                    locationResult.gotLocation(null);
                } else {
                    handler.postDelayed(this, INTERVALO);
                }
            }
        }, INTERVALO);
    }
}
