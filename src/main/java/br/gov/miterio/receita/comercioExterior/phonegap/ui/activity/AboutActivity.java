/*
 * About screen that fills RFBAboutActivity's icon, name, version and system-version fields from
 * resources, BuildConfig and Constantes, then shows them with preencherTela. Links open in a
 * Custom Tab tinted with the app's primary colours. If no Custom Tabs browser is available, they
 * fall back to a WebView. The locale comes from the shared LocaleManager.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.comercioExterior.phonegap.BuildConfig;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;
import br.gov.miterio.receita.rfb.ui.activity.RFBAboutActivity;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class AboutActivity extends RFBAboutActivity{

	@Override
	public void setContext() {
		context = this;
	}
	
    @Override
    protected void attachBaseContext(Context newBase) {
        // Relies on ImportadorApplication having already created localeManager in its own
        // attachBaseContext.
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.icon = R.drawable.ic_launcher;
		this.name = this.getString(R.string.app_name);
		this.version = BuildConfig.VERSION_NAME;
		this.versionSO = Constantes.VERSAO;

		// Must come after the four assignments above, since it displays those fields.
		this.preencherTela();
	}

	@Override
	public void openLink(String link) {
		
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		 builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
		 builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
		 builder.setShowTitle(true);

		 CustomTabActivityHelper.openCustomTab(this, builder.build(), link, new WebviewFallback());

	}
}
