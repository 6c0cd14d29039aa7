/*
 * Test-side helpers for the device and screen under Robolectric. They grant location permissions,
 * switch providers on or off, and give the network provider a last known position. The shared
 * AtualizadorDePosicao instance is reset each time. esperar advances the main looper while
 * sleeping briefly so background tasks and the test server can progress. linhas renders each row
 * through its adapter and flattens it to text so assertions compare plain strings.
 */
package com.vellelia.beblue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldarex.beblue.utils.AtualizadorDePosicao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** O que os testes e o IniciarApp fazem do lado do aparelho (o location manager do Robolectric). */
class Ambiente {

	/**
	 * Default device position, also the fallback in IniciarApp.
	 */
	static final double LATITUDE = -23.5505, LONGITUDE = -46.6333;

	/** Dá ao aparelho a posição pelo provedor de rede e abre a MainActivity, à espera das ofertas. */
	static MainActivity abrirComPosicao(double latitude, double longitude) {
		posicaoDaRede(latitude, longitude);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Categories and offers arrive by separate requests, so both lists must have rows before
		// returning.
		esperar(() -> linhas(activity, R.id.categoriasListView).size() > 0 && linhas(activity, R.id.ofertasListView).size() > 0);
		return activity;
	}

	static void posicaoDaRede(double latitude, double longitude) {
		LocationManager lm = semPosicao();
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Only the network provider gets a position; GPS stays off as semPosicao left it.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posicao(LocationManager.NETWORK_PROVIDER, latitude, longitude));
	}

	/** Um aparelho com as permissões de localização, mas com todos os provedores desligados. */
	static LocationManager semPosicao() {
		// Clears the shared instance so getInstance does not hand back one an earlier test left
		// behind.
		AtualizadorDePosicao.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		return lm;
	}

	static Location posicao(String provedor, double latitude, double longitude) {
		Location location = new Location(provedor);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A new Location otherwise carries time 0.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Roda a thread principal, 100 ms de cada vez, até a condição valer (10 s no máximo). */
	static void esperar(BooleanSupplier condicao) {
		// At most 100 rounds of 100 ms of looper time, 10 s in all. The real 20 ms sleep gives
		// threads outside the looper time to run.
		for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails the test if the condition never held.
		assertTrue(condicao.getAsBoolean());
	}

	/** Os textos de cada linha de uma lista, como o seu adapter as monta. */
	static List<String> linhas(MainActivity activity, int id) {
		// The map fragment's view is read as a ListView here, one row per marker.
		ListView lista = id == R.id.map ? (ListView) activity.getSupportFragmentManager().findFragmentById(id).getView()
				: (ListView) activity.findViewById(id);
		List<String> linhas = new ArrayList<String>();
		for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row fresh.
			linhas.add(texto(lista.getAdapter().getView(i, null, lista)));
		}
		return linhas;
	}

	private static String texto(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texto = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			// Depth-first; leaf texts are joined with " | ", so a two-line offer row reads "name |
			// title". A leaf that is not a TextView adds an empty string.
			texto.append(texto.length() > 0 ? " | " : "").append(texto(((ViewGroup) view).getChildAt(i)));
		}
		return texto.toString();
	}
}
