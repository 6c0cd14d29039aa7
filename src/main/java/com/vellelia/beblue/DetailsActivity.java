/*
 * Shows one company and the first of its offers, both taken from the "empresa" extra of the
 * launching intent, and offers three button actions: open the company website, get driving
 * directions, or call. onCreate must run first, because every action reads the empresa field it
 * sets. openRoute shows a progress dialog that cannot be cancelled and asks LocationProvider for a
 * fix. When the callback arrives, it dismisses the dialog and either opens a maps route or shows
 * an alert.
 */
package com.vellelia.beblue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zaldarex.beblue.model.Empresas;
import com.zaldarex.beblue.model.Ofertas;
import com.zaldarex.beblue.utils.LocationProvider;
import com.zaldarex.beblue.utils.URLImageParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DetailsActivity extends Activity {

	private AQuery aq;
	private ProgressDialog dialog;

	/**
	 * Set once in onCreate; openWebSite, openRoute and call all read it without a null check.
	 */
	Empresas empresa;
	Ofertas oferta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_activity);

		// The header is shared with other screens, so here the side menu is hidden and a back
		// button that just finishes the activity is shown.
		ImageButton sideMenuButton = (ImageButton) findViewById(R.id.btnSideMenu);
		sideMenuButton.setVisibility(View.GONE);

		ImageButton backButton = (ImageButton) findViewById(R.id.btnVoltar);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aq = new AQuery(this);

		TextView txtNomeLocal = (TextView) findViewById(R.id.txtNomeLocalDetalhes);
		TextView txtTituloOferta = (TextView) findViewById(R.id.txtTituloOfertaDetalhes);
		TextView txtDistancia = (TextView) findViewById(R.id.txtDistanciaDetalhes);
		TextView txtDescricao = (TextView) findViewById(R.id.txtDescricaoOfertaDetalhes);

		ProgressBar progressFotoOferta = (ProgressBar) findViewById(R.id.progressBarFotoDetalhes);
		ProgressBar progressLogo = (ProgressBar) findViewById(R.id.progressBarLogoDetalhes);

		ImageView imgOferta = (ImageView) findViewById(R.id.imgOferta);
		ImageView imgLocal = (ImageView) findViewById(R.id.imgLogo);

		Bundle bundle = getIntent().getExtras();
		this.empresa = (Empresas) bundle.get("empresa");
		// Only the first offer is displayed; an empty offers list makes get(0) throw and the
		// screen fails to open.
		this.oferta = this.empresa.getOfertas().get(0);
		
		NumberFormat formatter = new DecimalFormat("#0.00");

		txtNomeLocal.setText(this.empresa.getNomeFantasia());
		txtTituloOferta.setText(this.oferta.getOfe_titulo());
		// Converts metres to kilometres with two decimals in the default locale, e.g. 1534 becomes
		// "1.53 km" (or "1,53 km" where a comma is the separator).
		txtDistancia.setText(formatter.format(this.empresa.getDistancia()/1000.0) + " km");
		
		URLImageParser p = new URLImageParser(txtDescricao, this);
		// The description is HTML; the URLImageParser acts as the image getter for any img tags in
		// it.
		Spanned htmlSpan = Html.fromHtml(this.oferta.getDescricao(), p, null);
		txtDescricao.setText(htmlSpan);

		// AQuery shows the paired progress bar while each image loads; the two true flags turn on
		// memory and file caching.
		aq.id(imgOferta).progress(progressFotoOferta).image(oferta.getImagem(), true, true);

		aq.id(imgLocal).progress(progressLogo).image(empresa.getLogo(), true, true);

	}

	public void openWebSite(View v) {
		Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
		i.putExtra("URLBEBLUE", empresa.getWebsite());
		startActivity(i);
	}

	public void openRoute(View v) {
		
		this.dialog = new ProgressDialog(this);
		this.dialog.setMessage("Localizando...");
		this.dialog.show();
		// The dialog stays up until the location callback dismisses it.
		this.dialog.setCancelable(false);
		
		LocationProvider.LocationResult locationResult = new LocationProvider.LocationResult() {
			@Override
			public void gotLocation(final Location location) {
				// Dialogs and activity starts need the main thread, so the callback moves all of
				// this work there whichever thread delivers it.
				runOnUiThread(new Runnable() {
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						
						if (location != null) {
							// Starting point is the device fix and destination is the company,
							// e.g. saddr=-23.5,-46.6&daddr=<company lat>,<company lng>.
							String coords = "http://maps.google.com/maps?saddr=" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()) + "&daddr="
									+ String.valueOf(empresa.getLatitude()) + "," + String.valueOf((empresa.getLongitude()));
							Log.i("COORDS", coords);
							final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(coords));
							startActivity(intent);
						}
						else 
						{
							// A null location means no fix was obtained, so the user is told to
							// enable geolocation instead.
							AlertDialog.Builder builder = new AlertDialog.Builder(DetailsActivity.this);
							builder.setMessage("Não encontramos informações de geolocalização.\nVá até as configurações do seu smartphone para ativá-la.");
							builder.setCancelable(false);
							builder.setPositiveButton("OK",
							        new DialogInterface.OnClickListener() {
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

	public void call(View v) {
		try {
			// ACTION_CALL dials immediately; any exception from starting it, such as a
			// SecurityException, is only logged.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + empresa.getTelefone1()));
			startActivity(callIntent);
		} catch (Exception e) {
			Log.i("LIGAR", e.toString());
		}
	}

}
