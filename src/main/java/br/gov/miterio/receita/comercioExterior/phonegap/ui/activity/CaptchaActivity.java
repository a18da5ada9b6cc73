/*
 * Captcha screen that adds only locale handling to CaptchaBaseActivity, passing its base context
 * through the shared LocaleManager from ImportadorApplication before attaching.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.content.Context;

import br.gov.miterio.receita.captcha.ui.activity.CaptchaBaseActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;

public class CaptchaActivity extends CaptchaBaseActivity {

	
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }	
}
