package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Aplica o idioma do aplicativo (português do Brasil) aos contextos.
 */
public class LocaleManager {

	private final Locale locale;

	public LocaleManager(Context context) {
		this.locale = new Locale("pt", "BR");
	}

	/**
	 * Devolve um contexto com o idioma do aplicativo na configuração.
	 */
	public Context setLocale(Context context) {
		Locale.setDefault(locale);
		Configuration configuracao = new Configuration(context.getResources().getConfiguration());
		configuracao.setLocale(locale);
		return context.createConfigurationContext(configuracao);
	}
}
