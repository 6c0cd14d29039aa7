/*
 * Starts the offers server, opens MainActivity at a chosen position, and prints the menu with its
 * check marks, the map markers and the offer rows. It uses the same helpers as the tests, so it
 * also fails if the lists never fill.
 */
package com.vellelia.beblue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorOfertas;

/**
 * Inicia o app: o servidor de ofertas de stubs/, a MainActivity sob o Robolectric com a posição
 * dada (-Dlatitude=, -Dlongitude=), e mostra o que a tela principal exibe.
 * mvn -B test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

	@Test
	public void iniciar() throws Exception {
		ServidorOfertas servidor = new ServidorOfertas(8080);
		try {
			// System properties override the default position; a non-numeric value makes
			// parseDouble throw.
			MainActivity activity = Ambiente.abrirComPosicao(Double.parseDouble(System.getProperty("latitude", "" + Ambiente.LATITUDE)),
					Double.parseDouble(System.getProperty("longitude", "" + Ambiente.LONGITUDE)));
			ListView menu = (ListView) activity.findViewById(R.id.categoriasListView);
			List<String> categorias = Ambiente.linhas(activity, R.id.categoriasListView);
			System.out.println("\nCategorias no menu:");
			for (int i = 0; i < categorias.size(); i++) {
				// "[x]" marks rows checked in the menu list.
				System.out.println("  [" + (menu.isItemChecked(i) ? "x" : " ") + "] " + categorias.get(i));
			}
			System.out.println("Marcadores no mapa:");
			for (String linha : Ambiente.linhas(activity, R.id.map)) {
				System.out.println("  " + linha);
			}
			System.out.println("Lista de ofertas:");
			for (String linha : Ambiente.linhas(activity, R.id.ofertasListView)) {
				System.out.println("  " + linha);
			}
		} finally {
			// Stops the server even when opening the app fails.
			servidor.parar();
		}
	}
}
