/*
 * Drives the launch path under Robolectric and prints what the Dashboard shows. The launcher
 * intent builds the splash screen and the permission request is answered. Once the splash
 * finishes, the intent it started builds the Dashboard, and its toolbar title and six button
 * labels go to standard output.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DashboardActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SplashActivity;

/**
 * The start command (README): starts the app under Robolectric as the launcher does and prints
 * what the Dashboard shows. Run with: mvn -B -q test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

	@Test
	public void iniciar() {
		Anfitriao.registrarDispositivo();
		// Taken from the package manager, so the splash gets the same intent a launcher tap would
		// deliver.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Anfitriao.responderPermissoes(splash);
		// Waiting for finish first means the intent the splash started is already recorded when it
		// is read below.
		Anfitriao.esperar(splash::isFinishing);

		Intent proxima = shadowOf(splash).getNextStartedActivity();
		Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, proxima).setup().get();
		Toolbar toolbar = dashboard.findViewById(R.id.myToolBar);
		System.out.println("Tela: " + toolbar.getTitle());
		// The cast below assumes each of these ids is a Button in the Dashboard layout.
		int[] botoes = {R.id.dashboard_consulta_carga, R.id.dashboard_consulta_didsi, R.id.dashboard_consulta_ncm,
				R.id.dashboard_simula_importacao, R.id.dashboard_outros_servicos, R.id.dashboard_avaliacao};
		for (int id : botoes) {
			System.out.println("  [" + ((Button) dashboard.findViewById(id)).getText() + "]");
		}
	}
}
