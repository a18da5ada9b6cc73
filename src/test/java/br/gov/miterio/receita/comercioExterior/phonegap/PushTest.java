/*
 * Checks how a cargo situation push is handled. A delivered push updates the followed row in
 * place, marks it unread, updates the Dashboard badge and posts a notification. Tapping it goes
 * through the splash screen, which refreshes the cargo from the server, to the cargo screen. XML
 * parsing is tested on its own, as is the rule that only a followed row of the given push type
 * changes.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NotificacaoCarga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DashboardActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SplashActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String CARGA = "152405000123458";

	/**
	 * Builds a notification with a fixed situation, date 20241112 and time 094105, which the app
	 * shows as 12/11/2024 and 09:41:05.
	 */
	private static String xml(String chave, String idFuncao) {
		return "<notificacao>\n <chaveRegistro>" + chave + "</chaveRegistro>\n <situacao>PRESENCA DE CARGA</situacao>"
				+ "<dataSituacao>20241112</dataSituacao><horaSituacao>094105</horaSituacao>"
				+ "<idFuncao>" + idFuncao + "</idFuncao><cdSituacao>2</cdSituacao>\n</notificacao>";
	}

	/**
	 * Saves a followed, already read cargo with situation MANIFESTADA, the state a push should
	 * replace.
	 */
	private static Carga cargaSeguida(String numero) {
		Carga c = new Carga();
		c.numConhecimento = numero;
		c.nmSituacaoCarga = "MANIFESTADA";
		c.cdSituacaoCarga = "1";
		c.data = "28/10/2024";
		c.hora = "10:12:00";
		c.acompanhamento = 1;
		c.naoLido = 0;
		c.save();
		return c;
	}

	@Test
	public void pushDeSituacaoAtualizaNotificaEAbreCarga() {
		Anfitriao.registrarDispositivo();
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		// The token task is run and awaited before any push is delivered.
		new ObterTokenTask(tela).execute();
		Anfitriao.esperar(() -> !TokenStore.getTokenId().isEmpty());

		// the Dashboard in front keeps its badge listener through a garbage collection
		DashboardActivity painel = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Collecting before the push shows the badge still updates afterwards.
		System.gc();
		Carga seguida = cargaSeguida(CARGA);
		Map<String, String> dados = new HashMap<>();
		dados.put("message", xml(CARGA, "S33399SC"));
		dados.put("data", "12/11/2024");
		dados.put("hora", "09:45:00");
		Anfitriao.entregar(dados);

		Carga lida = Carga.obterAcompanhado(CARGA);
		// Same _id: the push updates the saved row instead of adding one.
		assertEquals(seguida._id, lida._id);
		assertEquals("PRESENCA DE CARGA", lida.nmSituacaoCarga);
		assertEquals(Integer.valueOf(1), lida.naoLido);
		// The push marks the row unread, so the badge count becomes 1 in preferences and on
		// screen.
		assertEquals("1", ImportadorApplication.getPreferences().getString("badge_carga_count", ""));
		// The badge is the second child of the cargo button's parent view.
		TextView badge = (TextView) ((ViewGroup) painel.findViewById(R.id.dashboard_consulta_carga).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The time shown is horaSituacao cut to minutes, 094105 to 09:41, not the push's hora
		// 09:45:00.
		assertEquals("A carga " + CARGA + " passou para a situação PRESENCA DE CARGA em 12/11/2024 às 09:41",
				n.extras.getString(Notification.EXTRA_TEXT));
		Intent toque = shadowOf(n.contentIntent).getSavedIntent();
		// The tap goes to the splash screen with the key and idFuncao as extras.
		assertEquals(SplashActivity.class.getName(), toque.getComponent().getClassName());
		assertEquals(CARGA, toque.getStringExtra("chave"));
		assertEquals("S33399SC", toque.getStringExtra("idFuncao"));

		// the tap: Splash queries the server and opens the cargo
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toque).setup().get();
		Anfitriao.esperar(splash::isFinishing);
		Intent aberta = shadowOf(splash).getNextStartedActivity();
		assertEquals(CargaActivity.class.getName(), aberta.getComponent().getClassName());
		Carga doServidor = (Carga) aberta.getSerializableExtra("carga");
		// ARMAZENADA comes from the server answer, replaces the pushed situation in the intent,
		// and is saved to the followed row as well.
		assertEquals("ARMAZENADA", doServidor.nmSituacaoCarga);
		assertEquals("ARMAZENADA", Carga.obterAcompanhado(CARGA).nmSituacaoCarga);
		Activity carga = Robolectric.buildActivity(CargaActivity.class, aberta).setup().get();
		assertEquals(CARGA, ((TextView) carga.findViewById(R.id.tv_cabecalho_carga)).getText().toString());
	}

	@Test
	public void notificacaoLeElementosEDatas() {
		// Tag names in another case are still read, and date and time are reformatted from the
		// compact forms.
		NotificacaoCarga n = NotificacaoCarga.getNotificacao(xml("2401234569", "S33380AP")
				.replace("chaveRegistro", "CHAVEREGISTRO").replace("idFuncao", "IdFuncao"));
		assertEquals("2401234569", n.chaveRegistro);
		assertEquals("PRESENCA DE CARGA", n.situacao);
		assertEquals("S33380AP", n.idFuncao);
		assertEquals("2", n.cdSituacao);
		assertEquals("12/11/2024", n.getDataSituacao());
		assertEquals("09:41:05", n.getHoraSituacao());
		// The message form keeps hours and minutes only.
		assertEquals("09:41", n.getHoraSituacaoMensagem());
	}

	@Test
	public void atualizaSomenteAcompanhadoDoTipo() {
		cargaSeguida(CARGA);
		DI di = new DI();
		di.numDI = "2401234569";
		di.situacao = "EM ANALISE";
		di.acompanhamento = 1;
		di.naoLido = 0;
		di.save();

		// a cargo key as DI and a key not followed change nothing
		NotificacaoCarga n = NotificacaoCarga.getNotificacao(xml(CARGA, "S33380AP"));
		n.data = "";
		n.hora = "";
		ImportadorApplication.updateAcompanhado(n, ImportadorApplication.PUSH_DI);
		NotificacaoCarga outra = NotificacaoCarga.getNotificacao(xml("95787654324", "S33399SC"));
		outra.data = "";
		outra.hora = "";
		// A key that no cargo row follows is not added.
		ImportadorApplication.updateAcompanhado(outra, ImportadorApplication.PUSH_CARGA);
		assertNull(Carga.obterAcompanhado("95787654324"));
		assertEquals("EM ANALISE", DI.obterAcompanhado("2401234569").situacao);
		assertEquals("MANIFESTADA", Carga.obterAcompanhado(CARGA).nmSituacaoCarga);

		// empty data/hora: now
		String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		ImportadorApplication.updateAcompanhado(n, ImportadorApplication.PUSH_CARGA);
		Carga c = Carga.obterAcompanhado(CARGA);
		assertEquals("PRESENCA DE CARGA", c.nmSituacaoCarga);
		assertEquals("2", c.cdSituacaoCarga);
		// The situation's own date and time are stored apart from data and hora.
		assertEquals("12/11/2024", c.dataSituacao);
		assertEquals("09:41:05", c.horaSituacao);
		// Empty data and hora are replaced by the current date and a HH:mm:ss time.
		assertEquals(hoje, c.data);
		assertTrue(c.hora.matches("\\d\\d:\\d\\d:\\d\\d"));

		NotificacaoCarga d = NotificacaoCarga.getNotificacao(xml("2401234569", "S33380AP"));
		d.data = "12/11/2024";
		d.hora = "09:45:00";
		// For a DI the situation and its code go to situacao and codSituacao, naoLido becomes 1,
		// and the given data and hora are kept.
		ImportadorApplication.updateAcompanhado(d, ImportadorApplication.PUSH_DI);
		DI lida = DI.obterAcompanhado("2401234569");
		assertEquals("PRESENCA DE CARGA", lida.situacao);
		assertEquals("2", lida.codSituacao);
		assertEquals(Integer.valueOf(1), lida.naoLido);
		assertEquals("12/11/2024", lida.data);
		assertEquals("09:45:00", lida.hora);
	}
}
