package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's language (Brazilian Portuguese) to contexts.
 */
public class LocaleManager {

	private final Locale locale;

	public LocaleManager(Context context) {
		this.locale = new Locale("pt", "BR");
	}

	/**
	 * Returns a context with the app's language in its configuration.
	 */
	public Context setLocale(Context context) {
		Locale.setDefault(locale);
		Configuration configuracao = new Configuration(context.getResources().getConfiguration());
		configuracao.setLocale(locale);
		return context.createConfigurationContext(configuracao);
	}
}
