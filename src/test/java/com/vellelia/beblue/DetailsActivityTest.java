/*
 * Opens DetailsActivity on a company built from inline JSON, with a local server on port 8080
 * serving the images it references. Locale is forced to pt-BR around each test. The tests check
 * the texts and images shown, the intents the Site, Ligar and Rota buttons start, and the alert
 * shown when no position can be found. clicar finds buttons by their visible text.
 */
package com.vellelia.beblue;

import static com.vellelia.beblue.Ambiente.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldarex.beblue.model.Empresas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import servidor.ServidorOfertas;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	/**
	 * One company with one offer, whose logo, photo and description image all point at the server
	 * started in abrir.
	 */
	private static final String EMPRESA = "{nomeFantasia: 'Padaria Aurora', latitude: -23.545, longitude: -46.638, distancia: 1534,"
			+ " website: 'http://padaria.example/', telefone1: '1132345601', logo: 'http://localhost:8080/imagens/logo.png',"
			+ " ofertas: [{ofe_titulo: 'Café em dobro', imagem: 'http://localhost:8080/imagens/foto.png',"
			+ " descricao: '<p>Dois cafés</p><img src=\"http://localhost:8080/imagens/descricao.png\">'}]}";
	/**
	 * Saved so parar can restore the default locale for the tests that follow.
	 */
	private final Locale locale = Locale.getDefault();
	private ServidorOfertas servidor;
	private DetailsActivity activity;

	@Before
	public void abrir() throws Exception {
		servidor = new ServidorOfertas(8080);
		// Set before the activity is built, so the distance is formatted with a decimal comma.
		Locale.setDefault(new Locale("pt", "BR"));
		// Gson fills the private fields, and the result goes in as the Serializable "empresa"
		// extra.
		Intent intent = new Intent().putExtra("empresa", new Gson().fromJson(EMPRESA, Empresas.class));
		activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
	}

	@After
	public void parar() {
		servidor.parar();
		Locale.setDefault(locale);
	}

	private String texto(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the first view whose text contains the given text, ignoring case; throws if there is
	 * none.
	 */
	private void clicar(String texto) {
		ArrayList<View> botoes = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(botoes, texto, View.FIND_VIEWS_WITH_TEXT);
		botoes.get(0).performClick();
	}

	@Test
	public void mostraAOfertaComSuasImagens() {
		assertEquals("Padaria Aurora", texto(R.id.txtNomeLocalDetalhes));
		assertEquals("Café em dobro", texto(R.id.txtTituloOfertaDetalhes));
		// 1534 m is 1.534 km, shown with two decimals and a comma: "1,53 km".
		assertEquals("1,53 km", texto(R.id.txtDistanciaDetalhes));
		assertTrue(texto(R.id.txtDescricaoOfertaDetalhes).startsWith("Dois cafés"));
		esperar(() -> ((ImageView) activity.findViewById(R.id.imgOferta)).getDrawable() != null
				&& ((ImageView) activity.findViewById(R.id.imgLogo)).getDrawable() != null);
		Spanned descricao = (Spanned) ((TextView) activity.findViewById(R.id.txtDescricaoOfertaDetalhes)).getText();
		// The description's first ImageSpan starts with empty bounds. Its width reaches 64 only
		// after URLImageParser has fetched the image and applied it.
		esperar(() -> descricao.getSpans(0, descricao.length(), ImageSpan.class)[0].getDrawable().getBounds().width() == 64);
		assertTrue(servidor.getPedidos().contains("/imagens/descricao.png"));
		activity.findViewById(R.id.btnVoltar).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void abreOSiteLigaETracaARota() {
		clicar("Site");
		Intent site = shadowOf(activity).getNextStartedActivity();
		// Replays the Site intent into WebViewActivity to see which address it loads. Its WebView
		// is the only child of the content frame.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, site).setup().get();
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://padaria.example/", shadowOf(webView).getLastLoadedUrl());
		clicar("Ligar");
		Intent ligacao = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, ligacao.getAction());
		assertEquals("tel:1132345601", ligacao.getDataString());
		// The route uses the device position, so one is set just before the click.
		posicaoDaRede(LATITUDE, LONGITUDE);
		clicar("Rota");
		// saddr comes from the device position and daddr from the company's latitude and
		// longitude.
		assertEquals("http://maps.google.com/maps?saddr=-23.5505,-46.6333&daddr=-23.545,-46.638",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void rotaSemPosicaoAvisa() {
		semPosicao();
		clicar("Rota");
		// 21 s passes the 20 s limit of LocationProvider, which then reports null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Não encontramos informações de geolocalização."));
		// No map intent is started without a position.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
