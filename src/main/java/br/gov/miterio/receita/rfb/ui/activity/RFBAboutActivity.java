package br.gov.miterio.receita.rfb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.comercioExterior.phonegap.R;

/**
 * About screen: icon, name, app version, Android version and the Receita link. The
 * subclass fills the fields after onCreate and calls preencherTela().
 */
public class RFBAboutActivity extends AppCompatActivity {

	protected static final String URL_RECEITA = "http://receita.economia.gov.br/";

	protected Context context;

	/** Drawable resource of the app icon. */
	protected int icon;
	protected String name;
	protected String version;
	/** Android version. */
	protected String versionSO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContext();
		setContentView(R.layout.rfb_activity_about);

		Toolbar toolbar = findViewById(R.id.rfb_toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(v -> finish());

		findViewById(R.id.rfb_about_link_receita).setOnClickListener(v -> openLink(URL_RECEITA));
	}

	public void setContext() {
		context = this;
	}

	/**
	 * Shows the fields icon, name, version and versionSO.
	 */
	protected void preencherTela() {
		ImageView imageViewIcone = findViewById(R.id.rfb_about_icone);
		if (icon != 0) {
			imageViewIcone.setImageResource(icon);
		}
		((TextView) findViewById(R.id.rfb_about_nome)).setText(name);
		((TextView) findViewById(R.id.rfb_about_versao)).setText(getString(R.string.rfb_versao, version));
		((TextView) findViewById(R.id.rfb_about_versao_so)).setText(getString(R.string.rfb_versao_android, versionSO));
	}

	/**
	 * Opens the tapped link; by default, in the browser.
	 */
	public void openLink(String link) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
