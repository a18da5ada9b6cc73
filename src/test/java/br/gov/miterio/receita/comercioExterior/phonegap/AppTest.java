/*
 * Robolectric tests that run the app's screens on a simulated device. Tests that talk to the
 * server first call Anfitriao.registrarDispositivo, which starts ServidorRFB and hands the token
 * to the push service. Each test builds an activity with setup(), then acts through performClick,
 * item clicks or menu clicks. It reads what was launched from the shadow's queue of started
 * intents. Tests that depend on installed apps fill the shadow PackageManager before building the
 * activity.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;

import com.alienlabz.AlienDroid;
import com.alienlabz.activerecord.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.AboutActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.AvaliacaoActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DashboardActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoCargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoDIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoNCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoSimuladorActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.NCMActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.OutrosServicosActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SplashActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Takes the next intent the activity started off the shadow's queue and returns its target
	 * class name. It throws NullPointerException when nothing was started or when the intent has
	 * no component. Each call consumes one start, so the calls must follow the order of the
	 * clicks.
	 */
	private static String aberta(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void inicioAbreDashboardComBaseCriada() {
		// Registers before the splash starts, so its token request reaches the server and the
		// pushed reply can be delivered while waiting.
		Anfitriao.registrarDispositivo();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Uses the launcher intent that the package manager resolves from the manifest, so the
		// test also checks the launcher entry.
		Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash asked for permissions during setup. The grant reaches its
		// onRequestPermissionsResult before the wait begins.
		Anfitriao.responderPermissoes(splash);
		// the JWT pushed after the token request is stored
		Anfitriao.esperar(() -> splash.isFinishing() && !TokenStore.getTokenId().isEmpty());
		// Needs the splash to have already finished and started exactly the next screen.
		assertEquals(DashboardActivity.class.getName(), aberta(splash));

		// Reads the rating services seeded at start, sorted by ordem. Then it checks the count and
		// the names of the first and last entries.
		List<AvaliacaoServico> servicos = Model.where(AvaliacaoServico.class, "1=1 ORDER BY ordem");
		assertEquals(6, servicos.size());
		assertEquals("Consulta Carga", servicos.get(0).servico);
		assertEquals("Página da RFB", servicos.get(5).servico);
		// Row counts of ESTRUTURA and SUBITENS show that these tables were seeded too.
		assertEquals(26, DatabaseUtils.queryNumEntries(AlienDroid.getDatabase(), "ESTRUTURA"));
		assertEquals(7, DatabaseUtils.queryNumEntries(AlienDroid.getDatabase(), "SUBITENS"));
	}

	@Test
	public void dashboardAbreTelasEMostraBadges() {
		// The counts are stored as strings and committed synchronously before the dashboard is
		// built, so its setup already sees them.
		ImportadorApplication.getPreferences().edit().putString("badge_carga_count", "3")
				.putString("badge_di_count", "1").commit();
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		View carga = d.findViewById(R.id.dashboard_consulta_carga);
		// The badge is the second child of the button's parent. The lookup breaks if that layout
		// nesting changes.
		TextView badgeCarga = (TextView) ((ViewGroup) carga.getParent()).getChildAt(1);
		TextView badgeDI = (TextView) ((ViewGroup) d.findViewById(R.id.dashboard_consulta_didsi).getParent()).getChildAt(1);
		assertEquals("3", badgeCarga.getText().toString());
		assertEquals(View.VISIBLE, badgeCarga.getVisibility());
		assertEquals("1", badgeDI.getText().toString());
		assertEquals(View.VISIBLE, badgeDI.getVisibility());

		// botoes and telas are parallel arrays: the button at each index must open the screen at
		// the same index.
		int[] botoes = {R.id.dashboard_consulta_carga, R.id.dashboard_consulta_didsi, R.id.dashboard_consulta_ncm,
				R.id.dashboard_simula_importacao, R.id.dashboard_outros_servicos, R.id.dashboard_avaliacao};
		Class<?>[] telas = {HistoricoCargaActivity.class, HistoricoDIActivity.class, HistoricoNCMActivity.class,
				HistoricoSimuladorActivity.class, OutrosServicosActivity.class, AvaliacaoActivity.class};
		for (int i = 0; i < botoes.length; i++) {
			d.findViewById(botoes[i]).performClick();
			assertEquals(telas[i].getName(), aberta(d));
		}
		// the tap hides the badge
		assertFalse(badgeCarga.isShown());
		// The toolbar click opens the about screen.
		d.findViewById(R.id.myToolBar).performClick();
		assertEquals(AboutActivity.class.getName(), aberta(d));
	}

	@Test
	public void telasDeResultadoAbremSemExtra() {
		// with no DI, Carga or NCM the screen opens empty and the star does nothing
		for (Class<? extends Activity> cls : List.of(DIActivity.class, CargaActivity.class, NCMActivity.class)) {
			// Built with no intent, so the screen has no DI, Carga or NCM to show.
			Activity tela = Robolectric.buildActivity(cls).setup().get();
			tela.findViewById(R.id.image_star).performClick();
			// After the click the star is still there and visible.
			assertEquals(View.VISIBLE, tela.findViewById(R.id.image_star).getVisibility());
		}
		// the NCM screen's simulate item opens the simulator with no code to query
		NCMActivity ncm = Robolectric.buildActivity(NCMActivity.class).setup().get();
		// clickMenuItem calls the activity's options item handler directly, with no menu shown.
		shadowOf(ncm).clickMenuItem(R.id.action_simula);
		Intent simulador = shadowOf(ncm).getNextStartedActivity();
		assertEquals(HistoricoSimuladorActivity.class.getName(), simulador.getComponent().getClassName());
		// Null extras mean that the simulator receives no NCM code.
		assertNull(simulador.getExtras());
	}

	@Test
	public void sobreMostraAppEAbreLink() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ImageView icone = a.findViewById(R.id.rfb_about_icone);
		// getCreatedFromResId compares the drawable's resource id, not its pixels.
		assertEquals(R.drawable.ic_launcher, shadowOf(icone.getDrawable()).getCreatedFromResId());
		assertEquals("Importador", ((TextView) a.findViewById(R.id.rfb_about_nome)).getText().toString());
		// The expected text follows the version name shown on the screen and must change with it.
		assertEquals("Versão 2.1.1", ((TextView) a.findViewById(R.id.rfb_about_versao)).getText().toString());
		// Built from the running SDK's release string, so it holds under any SDK Robolectric runs.
		assertEquals("Android " + Build.VERSION.RELEASE,
				((TextView) a.findViewById(R.id.rfb_about_versao_so)).getText().toString());

		// no Custom Tabs provider installed: the fallback opens the link
		a.findViewById(R.id.rfb_about_link_receita).performClick();
		// The next started intent is the plain ACTION_VIEW for the link.
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://receita.economia.gov.br/", link.getDataString());
	}

	@Test
	public void outrosServicosAbreLinkOuLoja() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// a browser offering Custom Tabs
		ComponentName servico = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
		// Registers a service that answers the Custom Tabs connection action, plus an activity
		// that handles http VIEW in the same package, so the Custom Tabs lookup finds a provider.
		shadowOf(pm).addServiceIfNotPresent(servico);
		shadowOf(pm).addIntentFilterForService(servico, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
		ComponentName navegador = new ComponentName("com.android.chrome", "com.android.chrome.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(pm).addActivityIfNotPresent(navegador);
		shadowOf(pm).addIntentFilterForActivity(navegador, web);
		// the Play Store is installed; the other apps are not
		ResolveInfo loja = new ResolveInfo();
		loja.activityInfo = new android.content.pm.ActivityInfo();
		loja.activityInfo.packageName = "com.android.vending";
		loja.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=br.gov.serpro.sijut")), loja);
		// With checkActivities on, startActivity throws ActivityNotFoundException for any intent
		// that nothing resolves, so the other apps appear missing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		OutrosServicosActivity a = Robolectric.buildActivity(OutrosServicosActivity.class).setup().get();
		ListView lista = a.findViewById(R.id.listview_servicos);
		// The list adapter must hold six services.
		assertEquals(6, lista.getAdapter().getCount());

		// Click at position 0 with a null view and id 0; the handler only needs the position.
		lista.performItemClick(null, 0, 0);
		Intent aba = shadowOf(a).getNextStartedActivity();
		assertEquals("http://portal.siscomex.gov.br/informativos/noticias", aba.getDataString());
		// The intent carries the browser package, which shows that the Custom Tabs path was taken.
		assertEquals("com.android.chrome", aba.getPackage());

		// Normas Legais (br.gov.serpro.sijut) is not installed
		lista.performItemClick(null, 2, 2);
		// The last alert shown is the not-installed message.
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.aplicativoNaoInstalado), shadowOf(alerta).getMessage().toString());
		// The button's click handling is posted to the main looper, so the looper is idled before
		// the started intent is read.
		alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=br.gov.serpro.sijut", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void linkSimuladorAbreSemConsulta() {
		// Registered first, so the simulator has a server and a token if it queries.
		Anfitriao.registrarDispositivo();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("importador://simulador"))
				.addCategory(Intent.CATEGORY_BROWSABLE)
				.putExtra("com.android.browser.application_id", "com.android.chrome");
		ResolveInfo alvo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(HistoricoSimuladorActivity.class.getName(), alvo.activityInfo.name);

		// The resolved class is made explicit, and the data and extras are kept, so that
		// buildActivity gets the same intent.
		link.setClassName(alvo.activityInfo.packageName, alvo.activityInfo.name);
		// The activity is built from the link alone, with no NCM code.
		Robolectric.buildActivity(HistoricoSimuladorActivity.class, link).setup();
		// a query would show its progress dialog at once
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
