/*
 * Drives MainActivity under Robolectric against a local offers server on port 8080. Each test gets
 * a fresh server and stops it afterwards. The device position comes from Ambiente, either set
 * before the activity opens or delivered later through the shadow location manager. Assertions
 * read the server's request log for exact query strings and read rows through Ambiente.linhas.
 * They wait with esperar wherever a background request must finish first.
 */
package com.vellelia.beblue;

import static com.vellelia.beblue.Ambiente.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldarex.beblue.model.Empresas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import servidor.ServidorOfertas;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * All six companies in the order the list shows when every category is on; the first test ties
	 * this order to distance.
	 */
	private static final List<String> TODAS = Arrays.asList("Pizzaria Napoli", "Padaria Aurora", "Salão Bela Vista",
			"Boliche Strike", "Cine Paulista", "Loja Estilo");
	private ServidorOfertas servidor;
	private MainActivity activity;

	@Before
	public void iniciarServidor() throws Exception {
		servidor = new ServidorOfertas(8080);
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	/**
	 * Rows read "name | title"; splitting on " |" keeps only the name, so "A | B" becomes "A".
	 */
	private List<String> nomesNaLista() {
		List<String> nomes = linhas(activity, R.id.ofertasListView);
		nomes.replaceAll(linha -> linha.split(" \\|")[0]);
		return nomes;
	}

	/**
	 * Path and query of the newest request; needs at least one request, or get(-1) throws.
	 */
	private String ultimoPedido() {
		return servidor.getPedidos().get(servidor.getPedidos().size() - 1);
	}

	/**
	 * Goes through ListView.performItemClick, so the list's own check toggle and its click
	 * listener both run as for a tap; position doubles as id.
	 */
	private void clicarCategoria(int posicao) {
		ListView menu = (ListView) activity.findViewById(R.id.categoriasListView);
		menu.performItemClick(null, posicao, posicao);
	}

	/**
	 * One second of looper time lets the pane slide. computeScroll pushes any unfinished settle
	 * forward, and the last idle runs what it posted, so isOpen reflects where the pane ends up.
	 */
	private SlidingPaneLayout assentarMenu() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SlidingPaneLayout menu = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout);
		menu.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void comPosicaoMostraCategoriasMapaEListaPelaDistancia() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		// Six menu rows, all checked at start, with the all-categories button selected.
		assertEquals(Arrays.asList("Todas", "Alimentação", "Beleza", "Lazer", "Vestuário", "Pet shop"),
				linhas(activity, R.id.categoriasListView));
		assertEquals(6, ((ListView) activity.findViewById(R.id.categoriasListView)).getCheckedItemCount());
		assertTrue(activity.findViewById(R.id.btnTodasCategorias).isSelected());
		// The first load sends only the position, with no tipo filter.
		assertEquals("/ofertas?latitude=-23.5505&longitude=-46.6333", servidor.getPedidos().get(0));
		assertEquals(TODAS, nomesNaLista());
		assertEquals("Pizzaria Napoli | Pizza grande com refrigerante", linhas(activity, R.id.ofertasListView).get(0));
		// Map rows are the six company markers in list order, followed by the user's own marker.
		assertEquals(linhas(activity, R.id.map), Arrays.asList("Pizzaria Napoli", "Padaria Aurora", "Salão Bela Vista",
				"Boliche Strike", "Cine Paulista", "Loja Estilo", "Você está aqui"));
	}

	@Test
	public void posicaoDoGpsQueChegaDepoisCentraOMapa() {
		LocationManager lm = semPosicao();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five seconds with GPS on but no position yet: nothing may be requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(servidor.getPedidos().isEmpty());
		// Delivering the GPS position releases the first offers request, which must carry exactly
		// these coordinates.
		shadowOf(lm).simulateLocation(posicao(LocationManager.GPS_PROVIDER, -23.5, -46.6));
		esperar(() -> linhas(activity, R.id.ofertasListView).size() == 6);
		assertEquals("/ofertas?latitude=-23.5&longitude=-46.6", servidor.getPedidos().get(0));
		assertTrue(linhas(activity, R.id.map).contains("Você está aqui"));
		// A second activity opened once a position is known must not leave its locating dialog up.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void semProvedoresAvisaDepoisDaEsperaENaoPedeNada() {
		semPosicao();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog localizando = ShadowAlertDialog.getLatestAlertDialog();
		// 19 s is still inside the 20 s wait, so the locating dialog stays. By 21 s it is gone and
		// the no-location alert has taken its place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(localizando.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(localizando.isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Não encontramos informações de geolocalização."));
		// Without a position no request is sent at all.
		assertTrue(servidor.getPedidos().isEmpty());
		// The list button then shows the not-found area, and the side menu still opens.
		activity.findViewById(R.id.btnExibirLista).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.notFound_layoutScroll).getVisibility());
		activity.findViewById(R.id.btnSideMenu).performClick();
		assertTrue(assentarMenu().isOpen());
	}

	@Test
	public void semServidorAvisaEATelaContinua() {
		// Stopped before the activity opens, so the first request fails with an IOException and
		// ExecuteTask shows its toast instead of calling back.
		servidor.parar();
		posicaoDaRede(LATITUDE, LONGITUDE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Não foi possível conectar ao servidor.", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the failure.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void marcadorDeEmpresaAbreDetalhesEODoUsuarioNada() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		ListView mapa = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// Marker row 1 is the second company; its Empresas arrives as the Serializable "empresa"
		// extra.
		mapa.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Padaria Aurora", ((Empresas) intent.getSerializableExtra("empresa")).getNomeFantasia());
		// Row 6 is the user's marker after the six companies, and it starts nothing.
		mapa.performItemClick(null, 6, 6);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void categoriasFiltramAsOfertas() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		View todas = activity.findViewById(R.id.btnTodasCategorias);
		// Tapping row 2 while all are checked leaves only that category. The request ends with a
		// single "&tipo[]=2", and the all button is deselected.
		clicarCategoria(2);
		assertFalse(todas.isSelected());
		esperar(() -> nomesNaLista().equals(Arrays.asList("Salão Bela Vista")));
		assertTrue(ultimoPedido().endsWith("&tipo[]=2"));
		// A second tap adds row 3. Rows 1 to 5 map to tipo 1 to 5, with row 0 being the all entry.
		clicarCategoria(3);
		esperar(() -> nomesNaLista().equals(Arrays.asList("Salão Bela Vista", "Boliche Strike", "Cine Paulista")));
		assertTrue(ultimoPedido().endsWith("&tipo[]=2&tipo[]=3"));
		// The all button is enabled only while the menu is open, so the menu is opened first.
		activity.abrirMenu(null);
		todas.performClick();
		assertTrue(todas.isSelected());
		esperar(() -> nomesNaLista().equals(TODAS));
		// Choosing all sends every tipo, unlike the first load, which sends none.
		assertTrue(ultimoPedido().endsWith("&tipo[]=1&tipo[]=2&tipo[]=3&tipo[]=4&tipo[]=5"));
		int pedidos = servidor.getPedidos().size();
		// Tapping all again clears every check and sends no request. The list ends up empty, and
		// the map keeps only the user's marker.
		todas.performClick();
		assertEquals(0, ((ListView) activity.findViewById(R.id.categoriasListView)).getCheckedItemCount());
		assertEquals(pedidos, servidor.getPedidos().size());
		assertTrue(nomesNaLista().isEmpty());
		assertEquals(Arrays.asList("Você está aqui"), linhas(activity, R.id.map));
	}

	@Test
	public void mapaELista() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		View mapa = activity.findViewById(R.id.mapLinearLayout), lista = activity.findViewById(R.id.ofertasListView);
		View naoEncontrado = activity.findViewById(R.id.notFound_layoutScroll);
		View btnMapa = activity.findViewById(R.id.btnExibirMapa), btnLista = activity.findViewById(R.id.btnExibirLista);
		// List mode hides the map layout and marks only the list button as selected.
		btnLista.performClick();
		assertEquals(View.GONE, mapa.getVisibility());
		assertEquals(View.VISIBLE, lista.getVisibility());
		assertTrue(btnLista.isSelected() && !btnMapa.isSelected());
		((ListView) lista).performItemClick(null, 0, 0);
		assertEquals("Pizzaria Napoli", ((Empresas) shadowOf(activity).getNextStartedActivity().getSerializableExtra("empresa")).getNomeFantasia());
		// Category 5 has no offers; in list mode the not-found area replaces the list.
		clicarCategoria(5);
		esperar(() -> naoEncontrado.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lista.getVisibility());
		// Back in map mode, the not-found area is hidden again.
		btnMapa.performClick();
		assertEquals(View.VISIBLE, mapa.getVisibility());
		assertEquals(View.GONE, naoEncontrado.getVisibility());
		assertTrue(btnMapa.isSelected() && !btnLista.isSelected());
		// Two taps uncheck and recheck category 5, requesting it again while the map shows. On the
		// map the empty result shows an alert with the title below, the menu stays closed, and the
		// alert's positive button opens the menu.
		clicarCategoria(5);
		clicarCategoria(5);
		assertFalse(assentarMenu().isOpen());
		esperar(() -> "Nenhum resultado de ofertas nessa categoria.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(assentarMenu().isOpen());
	}

	@Test
	public void menuLateralAbreFechaEHabilitaSeusBotoes() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		View btnSuporte = activity.findViewById(R.id.btnSuporte), todas = activity.findViewById(R.id.btnTodasCategorias);
		// Buttons inside the side menu are disabled while it is closed and enabled while it is
		// open, following each toggle.
		assertFalse(btnSuporte.isEnabled() || todas.isEnabled());
		activity.findViewById(R.id.btnSideMenu).performClick();
		assertTrue(assentarMenu().isOpen());
		assertTrue(btnSuporte.isEnabled() && todas.isEnabled());
		activity.findViewById(R.id.btnSideMenu).performClick();
		assertFalse(assentarMenu().isOpen());
		assertFalse(btnSuporte.isEnabled() || todas.isEnabled());
	}

	@Test
	public void botoesDoMenuAbremPaginasESuporte() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		// Each pair is a button id and the string resource its WebViewActivity must receive under
		// "URLBEBLUE".
		for (int[] botao : new int[][] { { R.id.btnComoFunciona, R.string.url_como_funciona }, { R.id.btnPerguntas, R.string.url_perguntas } }) {
			activity.findViewById(botao[0]).performClick();
			Intent web = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(activity.getString(botao[1]), web.getStringExtra("URLBEBLUE"));
		}
		activity.findViewById(R.id.btnSuporte).performClick();
		// Support starts a chooser, so the send intent is taken from EXTRA_INTENT: plain e-mail
		// with one fixed recipient.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] { "suporte@app.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// With activity checking on, an intent that no activity handles fails to start, which
		// MainActivity turns into this toast. Checking is turned off again before the next click.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btnSuporte).performClick();
		assertEquals("Email não encontrado.", ShadowToast.getTextOfLatestToast());
		shadowOf(activity.getApplication()).checkActivities(false);
		// The browser button opens its fixed address with ACTION_VIEW.
		activity.findViewById(R.id.btnAbrirNavegador).performClick();
		Intent navegador = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals("http://app.example/cartao", navegador.getDataString());
	}

	@Test
	public void buscaPorDescricao() {
		activity = abrirComPosicao(LATITUDE, LONGITUDE);
		EditText busca = (EditText) activity.findViewById(R.id.txtSearch);
		// Focus is placed on the field before the search action is sent.
		shadowOf(activity).setCurrentFocus(busca);
		busca.setText("Café da");
		// The request carries the text URL-encoded as UTF-8, "Caf%C3%A9+da".
		busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		esperar(() -> nomesNaLista().equals(Arrays.asList("Padaria Aurora")));
		assertEquals("/ofertas?latitude=-23.5505&longitude=-46.6333&descricao=Caf%C3%A9+da", ultimoPedido());
		// An empty search drops the descricao parameter and brings all six companies back.
		busca.setText("");
		busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		esperar(() -> nomesNaLista().equals(TODAS));
		assertEquals("/ofertas?latitude=-23.5505&longitude=-46.6333", ultimoPedido());
	}
}
