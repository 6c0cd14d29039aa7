/*
 * Shows offers from nearby businesses on a map and in a list, filtered through a category side
 * menu or a search box. Startup runs getLocation, whose callback stores lat/lng, sets up the map
 * (which sends the first offers request) and requests categories. The categories callback builds
 * the multi-select menu, and each menu change runs filterLocal, which collects the checked
 * categories and requests offers again. Both offer callbacks refill filteredLocaisList, which
 * feeds the map markers, ofertaMarkerMap, the list adapter and the details screen. The map and
 * list buttons only switch which views are visible.
 */
package com.vellelia.beblue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldarex.beblue.adapters.CategoryAdapter;
import com.zaldarex.beblue.adapters.LocalAdapter;
import com.zaldarex.beblue.controllerTask.ExecuteTask;
import com.zaldarex.beblue.controllerTask.ListarCategoriasTask;
import com.zaldarex.beblue.controllerTask.ListarOfertasTask;
import com.zaldarex.beblue.interfaces.DataTask;
import com.zaldarex.beblue.interfaces.DelegateTask;
import com.zaldarex.beblue.model.Categoria;
import com.zaldarex.beblue.model.Empresas;
import com.zaldarex.beblue.utils.AtualizadorDePosicao;
import com.zaldarex.beblue.utils.LocationProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private Button btnExibirMapa, btnExibirLista;
	private RelativeLayout mapLinearLayout;
	private SlidingPaneLayout mSlidingLayout;
	/**
	 * categoriesList is parsed from the categories response, and its order matches the menu rows
	 * shifted by one for the header; selectedCategories is rebuilt by filterLocal and read by
	 * buscarOfertasTask.
	 */
	private List<Categoria> categoriesList, selectedCategories;
	/**
	 * filteredLocaisList is one instance for the life of the activity, handed to LocalAdapter and
	 * read by position, so callbacks clear and refill it in place instead of replacing it.
	 */
	private List<Empresas> locaisList, filteredLocaisList;
	private CategoryAdapter categoryAdapter = null;
	private LocalAdapter localAdapter = null;
	private GoogleMap maps;
	/**
	 * Set only when a location arrives; used as the centre of every offers request and for the
	 * "you are here" marker.
	 */
	private double lat, lng;
	private Button btnComoFunciona, btnPerguntas, btnSuporte, btnAbrirNavegador;
	private Button headerButton;
	private ListView promotionsListView;
	private ScrollView notFoundLayout;
	private ListView menuListView;
	private AtualizadorDePosicao atualizadorDePosicao;
	private EditText searchEditText;
	private ProgressDialog dialog;
	/**
	 * Links each drawn business marker to its entry so an info-window click can open its details;
	 * rebuilt whenever markers are redrawn.
	 */
	private HashMap<Marker, Empresas> ofertaMarkerMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// These collections must exist before any callback runs, because the callbacks clear and
		// fill them rather than create them.
		ofertaMarkerMap = new HashMap<Marker, Empresas>();
		selectedCategories = new ArrayList<Categoria>();
		filteredLocaisList = new ArrayList<Empresas>();
		
		setupMenu();
		notFoundLayout = (ScrollView) findViewById(R.id.notFound_layoutScroll);
		setupButtons();
		
		// Runs last so every view and listener used by the location and network callbacks is
		// already set up.
		getLocation();

	}

	
	public void getLocation(){
		
	    dialog = new ProgressDialog(this);
	    dialog.setMessage("Localizando...");
	    dialog.show();
	    // Not cancelable, so only the location callback can dismiss it.
	    dialog.setCancelable(false);
	    LocationProvider.LocationResult locationResult = new LocationProvider.LocationResult(){
	        @Override
	        public void gotLocation(final Location location){
	                // The result touches dialogs and views, so it is posted to the UI thread;
	                // runOnUiThread runs it at once if already there.
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	
	            				if(dialog.isShowing()){
	            			        dialog.dismiss();
	                    	}
	            				
	            				// Without a location no map is set up and no request is sent; the
	            				// user only sees the alert.
	            				if(location != null){
	            				lat = location.getLatitude();
	            				lng = location.getLongitude();
	            				
	            				loadMap();
	            				DataTask listarCategorias = new ListarCategoriasTask();
	          					// The categories response is delivered to retornoListarCategorias,
	          					// which builds the side menu.
	          					new ExecuteTask(listarCategorias, retornoListarCategorias, MainActivity.this).execute();
	            				}else{
	            					 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	            			         builder.setMessage("Não encontramos informações de geolocalização.\nVá até as configurações do seu smartphone para ativá-la.")
	            			                .setCancelable(false)
	            			                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            			                    public void onClick(DialogInterface dialog, int id) {
	            			                         dialog.cancel();
	            			                    }
	            			                });
	            			         AlertDialog alert = builder.create();
	            			         alert.show();
	            					
	            				}
	                    	
	                    }
	                });
	        }
	    };
	    
	    LocationProvider myLocation = new LocationProvider();
	    myLocation.getLocation(this, locationResult);
		
		
	}
	
	public void setupMenu(){
		//INITIALIZE SLIDING PANE FOR MENU LEFT
				mSlidingLayout = (SlidingPaneLayout)  findViewById(R.id.sliding_pane_layout);
				// A transparent fade colour keeps the content beside the open menu from being
				// tinted.
				mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);
				
				// Keeps the menu buttons' enabled state in step with the pane even when it is
				// opened or closed by a swipe rather than through abrirMenu.
				mSlidingLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
					
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						
					}
					
					@Override
					public void onPanelOpened(View panel) {
						enabledButtons();
					}
					
					@Override
					public void onPanelClosed(View panel) {
						disableButtons();
					}
				});
	}
	
	public void abrirMenu(View v){
		// Buttons are disabled after closing and enabled before opening, so they are only
		// clickable while the pane is visible.
		if (mSlidingLayout.isOpen()){
			mSlidingLayout.closePane();
			disableButtons();
		} else	{
				enabledButtons();
				mSlidingLayout.openPane();
		}
	}
	
	private void disableButtons(){
		btnComoFunciona.setEnabled(false);
		btnPerguntas.setEnabled(false);
		btnSuporte.setEnabled(false);
		// headerButton only exists once the categories have loaded.
		if (headerButton != null) {
			headerButton.setEnabled(false);
		}
	}
	private void enabledButtons(){
		btnComoFunciona.setEnabled(true);
		btnPerguntas.setEnabled(true);
		btnSuporte.setEnabled(true);
		if (headerButton != null) {
			headerButton.setEnabled(true);
		}
	}
	
	private void loadMap(){
		mapLinearLayout = (RelativeLayout) findViewById(R.id.mapLinearLayout);
		int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// When Play services are not usable, only the error dialog (request code 1122) is shown;
		// no map listener is set and no offers are requested.
		if(googlePlayServicesAvailable != ConnectionResult.SUCCESS){
			GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, this, 1122).show();
		}else{
			SupportMapFragment s = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			maps = s.getMap();
			maps.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The "you are here" marker is never put in ofertaMarkerMap, so clicking its
					// info window finds null and does nothing.
					Empresas empresa = ofertaMarkerMap.get(marker);
					if(empresa != null){
						Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
						intent.putExtra("empresa", empresa);
						startActivity(intent);
					}
				}
			});
			// The first offers request runs with selectedCategories still empty, so it carries no
			// category filter.
			centralizaMapa(lat, lng);
			buscarOfertasTask();
		}
	}
	
	public void centralizaMapa(double latitude, double longitude){
		// Zoom level 12 around the given point; a marker is added on every call, so callers clear
		// the map first to avoid duplicates.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 12);
		maps.animateCamera(cameraUpdate);
		maps.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude))
				.title("Você está aqui")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
	}
	
	private void loadListView(){
		promotionsListView = (ListView) findViewById(R.id.ofertasListView);
		// The adapter receives filteredLocaisList itself, so later in-place changes plus
		// updateResults reach the list.
		localAdapter = new LocalAdapter(getApplicationContext(), filteredLocaisList);
		promotionsListView.setAdapter(localAdapter);
		
		promotionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent itDetalhesOferta = new Intent(MainActivity.this,DetailsActivity.class);
				// The offers list has no header, so the click position indexes filteredLocaisList
				// directly.
				itDetalhesOferta.putExtra("empresa",filteredLocaisList.get(position));
				startActivity(itDetalhesOferta);
			}			
		});
	}
	
	private void setupButtons(){
		mapLinearLayout = (RelativeLayout) findViewById(R.id.mapLinearLayout);
		promotionsListView = (ListView) findViewById(R.id.ofertasListView);
		btnExibirMapa = (Button) findViewById(R.id.btnExibirMapa);
		// Map mode is the initial state; the offer callback reads btnExibirLista's selection to
		// decide between hideList and showAlert.
		btnExibirMapa.setSelected(true);
		btnExibirMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mapLinearLayout.setVisibility(View.VISIBLE);
				promotionsListView.setVisibility(View.GONE);
				notFoundLayout.setVisibility(View.GONE);
				
				btnExibirMapa.setSelected(true);
				btnExibirLista.setSelected(false);
			}
		});
		btnExibirLista = (Button) findViewById(R.id.btnExibirLista);
		btnExibirLista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mapLinearLayout.setVisibility(View.GONE);
				// hideList picks the offers list or the not-found panel depending on whether
				// filteredLocaisList is empty.
				hideList();
				btnExibirMapa.setSelected(false);
				btnExibirLista.setSelected(true);
			}
		});
		
		btnComoFunciona = (Button) findViewById(R.id.btnComoFunciona);
		btnComoFunciona.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("URLBEBLUE", getApplicationContext().getResources().getString(R.string.url_como_funciona));
				startActivity(i);
			}
		});

		btnPerguntas = (Button) findViewById(R.id.btnPerguntas);
		btnPerguntas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("URLBEBLUE", getApplicationContext().getResources().getString(R.string.url_perguntas));
				startActivity(i);
			}
		});
		
		btnSuporte = (Button) findViewById(R.id.btnSuporte);
		btnSuporte.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[] {"suporte@app.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Suporte - BeBlue");
				try {
				    // The chooser is wrapped so that a device with no matching app gets a toast
				    // instead of an exception.
				    startActivity(Intent.createChooser(i, "Escolha uma opção:"));
				} catch (android.content.ActivityNotFoundException ex) {
				    Toast.makeText(MainActivity.this, "Email não encontrado.", Toast.LENGTH_LONG).show();
				}

			}
		});
		btnAbrirNavegador = (Button) findViewById(R.id.btnAbrirNavegador);
		btnAbrirNavegador.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri url = Uri.parse("http://app.example/cartao");
				Intent i = new Intent(Intent.ACTION_VIEW, url);
				startActivity(i);
			}
		});
		
		searchEditText = (EditText) findViewById(R.id.txtSearch);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Only the search action triggers a request; returning false lets the editor's
				 // default handling continue.
				 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                  //edittext has found the search query and clicked on search button
					 	
					 	InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					 	// The keyboard is hidden using the window token of whichever view
					 	// currently has focus.
					 	imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					 	
					 	buscarOfertasPorDescricaoTask();
					 
		                }
		            return false;
			}
		});

	}
	
	private void adicionarMarkerMapa(){
		// Clearing removes every marker, including "you are here", which centralizaMapa adds back
		// at the end.
		maps.clear();
		ofertaMarkerMap.clear();
		for (int i = 0; i < filteredLocaisList.size(); i++) {
			Marker m = maps.addMarker(new MarkerOptions()
			.position(new LatLng(filteredLocaisList.get(i).getLatitude(),filteredLocaisList.get(i).getLongitude()))
			.title(filteredLocaisList.get(i).getNomeFantasia())
			.snippet(null)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_local)));
			
			ofertaMarkerMap.put(m, filteredLocaisList.get(i));
			
		}
		centralizaMapa(lat, lng);
		
	}
	
	private void loadCategoriesList(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    // Inflated without a parent because the ListView adds it as a header.
	    View headerView = inflater.inflate(R.layout.header_view, null, false);
		headerButton = (Button) headerView.findViewById(R.id.btnTodasCategorias);
		headerButton.setSelected(true);
		
		categoryAdapter = new CategoryAdapter(getApplicationContext(), categoriesList);
		menuListView = (ListView) findViewById(R.id.categoriasListView);
		// The header takes list position 0, so the category at index k sits at position k+1; this
		// offset drives the index maths in filterLocal.
		menuListView.addHeaderView(headerView);
		menuListView.setAdapter(categoryAdapter);
		// Multiple choice makes the ListView's checked positions the record of which categories
		// are selected.
		menuListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// ListView updates the clicked row's check state before calling this listener, so
				// checked.get(position) is already the new state.
				SparseBooleanArray checked = menuListView.getCheckedItemPositions();
				
				// Tapping a row while "all" is active selects just that row: e.g. with three
				// categories all checked, tapping row 2 unchecks it, so everything is cleared and
				// only row 2 is checked. If the checked count reaches the category count, "all" is
				// shown as selected again.
				if (headerButton.isSelected() && !checked.get(position)) {
					headerButton.setSelected(false);
					deSelectAllCategories();
					menuListView.setItemChecked(position, true);
				}else if (menuListView.getCheckItemIds().length >= categoriesList.size()) {
					headerButton.setSelected(true);
				}
				
				filterLocal();

				
			}			
		});

	
		headerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The header toggles every row at once and then reapplies the filter, which
				// triggers a new request or empties the results.
				if (v.isSelected()) {
					v.setSelected(false);
					deSelectAllCategories();
				} else {
					v.setSelected(true);
					selectAllCategories();
				}
				// botao foi clicado
				filterLocal();
			}
		});

		// The menu buttons stay disabled while the pane is closed.
		if (!mSlidingLayout.isOpen()) {
			disableButtons();
		}
		
		// Starts with every row checked to match the selected header; setItemChecked does not call
		// onItemClick, so no request is sent here.
		selectAllCategories();
		

	}
	public void selectAllCategories(){
		// getCount includes the header row, so position 0 is also checked.
		for (int i = 0; i < menuListView.getCount(); i++) {
			menuListView.setItemChecked(i, true);
		}
	}
	public void deSelectAllCategories(){
		for (int i = 0; i < menuListView.getCount(); i++) {
			menuListView.setItemChecked(i, false);
		}
	}
	
	
	public void filterLocal(){
		filteredLocaisList.clear();
		selectedCategories.clear();
		Log.i("APK", "ITEMS " + menuListView.getCheckItemIds().length);
		// With nothing checked no request is made: the list and markers are emptied, and the
		// not-found panel appears if the list view is showing.
		if (menuListView.getCheckItemIds().length > 0) {
			// Closing the pane fires onPanelClosed, which disables the menu buttons.
			mSlidingLayout.closePane();
			
			SparseBooleanArray checked = menuListView.getCheckedItemPositions();
			// Position i maps to categoriesList index i-1 because the header holds position 0;
			// e.g. rows 1 and 3 checked select categories 0 and 2.
			for (int i = 1; i < menuListView.getAdapter().getCount()+1; i++) {
				
				if (checked.get(i)) {
					selectedCategories.add(categoriesList.get(i-1));
				}
			}
			
			Log.i("APK", "CAIU " + selectedCategories.toString());
			
			buscarOfertasTask();
			
		}else{
			// Pushes the now empty filteredLocaisList to the adapter.
			reloadList();
			adicionarMarkerMapa();
			if(btnExibirLista.isSelected()){
				hideList();
			}
			
		}
	
	}
	
	public void reloadList(){
		localAdapter.updateResults(filteredLocaisList);
	}
	
	public void hideList(){
		//SHOW NOT FOUND LAYOUT WHEN LIST IS EMPTY
		if(filteredLocaisList.size() == 0){
			promotionsListView.setVisibility(View.GONE);
			notFoundLayout.setVisibility(View.VISIBLE);
		}else {
			promotionsListView.setVisibility(View.VISIBLE);
			notFoundLayout.setVisibility(View.GONE);
		}
	}
	
	public void showAlert(){
		//SHOW MESSAGE TO USER ASKS TO SELECT CATEGORIES.
		if(filteredLocaisList.size() == 0){
	        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
	        alertDialog.setTitle("Nenhum resultado de ofertas nessa categoria.");
	        alertDialog.setMessage("Clique no botão abaixo para novas ofertas");
	        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	mSlidingLayout.openPane();
	        } });
	        alertDialog.show();
		}
	}
	
	 private DelegateTask retornoListarCategorias = new DelegateTask() {			
			@Override
			public Object retornoTask(Object object) {	
				// The task result is a String array whose first element holds the JSON array of
				// categories.
				String[] jsonStatus = (String[]) object;
				Gson gson = new Gson();
				// A TypeToken is needed so Gson keeps the generic element type Categoria when
				// parsing the collection.
				Type collectionType = new TypeToken<Collection<Categoria>>(){}.getType();
				categoriesList = gson.fromJson(jsonStatus[0], collectionType);
				loadCategoriesList();

				return null;
			}				
	};
	
	 private DelegateTask retornoListarOfertas = new DelegateTask() {			
			@Override
			public Object retornoTask(Object object) {
				
				String[] jsonStatus = (String[]) object;
				
				try {
					if(locaisList != null){
					locaisList.clear();
				}
				// Cleared before parsing, so if parsing fails the map and list are redrawn empty
				// rather than with stale results.
				filteredLocaisList.clear(); 
					JSONObject jsonOfertas = new JSONObject(jsonStatus[0].toString());
					Gson gson = new Gson();
					Type collectionType = new TypeToken<Collection<Empresas>>(){}.getType();
					// Offers come from the "empresas" field of the response object, parsed by Gson
					// into Empresas items.
					locaisList = gson.fromJson(jsonOfertas.get("empresas").toString(), collectionType);
					filteredLocaisList.addAll(locaisList);
					
				} catch (JSONException e) {
					
					// On a parse error the lists stay empty, and the code below still redraws the
					// map and list.
					e.printStackTrace();
				}
				
				adicionarMarkerMapa();
				// A new adapter is built on every response, replacing the previous one on the
				// offers list.
				loadListView();
				//IF USER ARE ON LIST DO NOT SHOW ALERTS
				if(btnExibirLista.isSelected()){
					hideList();
				}else{
					// In map mode an empty result raises the alert; in list mode hideList shows
					// the not-found panel instead.
					showAlert();
				}
				
				
				return null;
			}				
	};
	
	/**
	 * Same parsing as retornoListarOfertas, but without hideList or showAlert, so which results
	 * panel is visible stays as it was.
	 */
	private DelegateTask retornoListarOfertasPorDescricao = new DelegateTask() {			
		@Override
		public Object retornoTask(Object object) {
			
			String[] jsonStatus = (String[]) object;
			
			try {
				if(locaisList != null){
					locaisList.clear();
				}
			filteredLocaisList.clear(); 

				JSONObject jsonOfertas = new JSONObject(jsonStatus[0].toString());
				Gson gson = new Gson();
				Type collectionType = new TypeToken<Collection<Empresas>>(){}.getType();
				locaisList = gson.fromJson(jsonOfertas.get("empresas").toString(), collectionType);
				filteredLocaisList.addAll(locaisList);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adicionarMarkerMapa();
			loadListView();

			return null;
		}				
};
	
	
	public void buscarOfertasTask (){
		
		DataTask listarOfertasTask = new ListarOfertasTask();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("latitude", lat);
		map.put("longitude", lng);
	
		// Category ids are joined into one string, e.g. ids 3 and 7 give "&tipo[]=3&tipo[]=7"; the
		// key is left out when none are selected.
		if(selectedCategories.size() > 0){
		StringBuffer result = new StringBuffer();
	      for (Categoria categoria : selectedCategories) {
	         result.append("&tipo[]="+categoria.getId().toString());
	      }

		map.put("categorias",result.toString());
		
		}
		
		Log.i("APK", "categorias " + map.toString());
		new ExecuteTask(listarOfertasTask, retornoListarOfertas, MainActivity.this).execute(map);
	}
	
/**
 * The search request carries only position and text, not the selected categories.
 */
public void buscarOfertasPorDescricaoTask (){
		
		DataTask listarOfertasTask = new ListarOfertasTask();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("latitude", lat);
		map.put("longitude", lng);
		
		//ONLY FILTER BY DESCRIPTION WHEN TEXT IS NOT EMPTY
		if(searchEditText.getText().length() > 0){
			// The Editable itself is stored, not a String copy of the text.
			map.put("descricao", searchEditText.getText());
		}
		
		new ExecuteTask(listarOfertasTask, retornoListarOfertasPorDescricao, MainActivity.this).execute(map);
	}
	
}
