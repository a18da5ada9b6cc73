/*
 * Tests the DI rules and the alerts of the DI search screen: formatting of the bare number, which
 * situation codes are final, how replies become exceptions, saving over a followed row, the
 * captcha on a counted query and the limit of 40 followed DIs. falha wraps a plain query in
 * assertThrows and returns the exception; alerta types a number, taps Pesquisar, waits for a
 * showing dialog that is newer than the last one and is not a progress dialog, and reads its text
 * through DITest. alerta and texto are also used by the limit test here and rely on DITest
 * helpers.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.DIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoDIActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.DIEditText;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;

@RunWith(RobolectricTestRunner.class)
public class DIRegrasTest {

	static String texto(int id) {
		// Reads a string resource from the application, so no activity is needed.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void formato() {
		// Ten bare digits become 24/0123456-9; an already formatted number comes back unchanged,
		// and an empty string stays empty.
		assertEquals("24/0123456-9", DI.formatar("2401234569"));
		assertEquals("24/0123456-9", DI.formatar("24/0123456-9"));
		assertEquals("", DI.formatar(""));
	}

	@Test
	public void situacaoFinal() {
		// A5, A6 and A7 are final and the check ignores case, as a6 shows; A4 and A8 are not.
		assertTrue(DI.isCodigoDesacompanharDi("A5"));
		assertTrue(DI.isCodigoDesacompanharDi("a6"));
		assertTrue(DI.isCodigoDesacompanharDi("A7"));
		assertFalse(DI.isCodigoDesacompanharDi("A4"));
		assertFalse(DI.isCodigoDesacompanharDi("A8"));
	}

	static <T extends Throwable> T falha(Class<T> tipo, String numero, String tokenAuth) {
		// A plain query with no captcha token or letters; the assert returns the thrown exception
		// for further checks.
		return assertThrows(tipo, () -> DI.obterSituacaoDI(numero, tokenAuth, null, null));
	}

	@Test
	public void retornosDaConsulta() {
		Anfitriao.registrarDispositivo();
		// Requests the cloud token, delivers the pending push that carries it, then reads the
		// stored JWT.
		TokenStore.obterTokenNuvem(FCM.getRegistrationId());
		Anfitriao.entregarPushes();
		String jwt = TokenStore.getTokenId();

		falha(UsuarioSemPermissaoDeAcessoException.class, "2401234569", "nao-emitido");
		Anfitriao.servidor().falharProxima("99");
		// Failure code 99 set on the server becomes AmbienteIndisponivelException.
		falha(AmbienteIndisponivelException.class, "2401234569", jwt);

		// a followed DI is saved over its stored row
		DI antiga = new DI();
		antiga.numDI = "2401234569";
		antiga.situacao = "REGISTRADA";
		antiga.acompanhamento = 1;
		antiga.save();
		// The stored row is followed (acompanhamento 1), so the query reports it as followed and
		// writes over that row: same _id, the server's situation, and still one followed DI.
		DI di = DI.obterSituacaoDI("2401234569", jwt, null, null);
		assertEquals(Integer.valueOf(1), di.acompanhamento);
		DI salva = DI.obterAcompanhado("2401234569");
		assertEquals(antiga._id, salva._id);
		assertEquals("EM ANÁLISE FISCAL", salva.situacao);
		assertEquals(1, DI.consultarAcompanhados().size());

		// the fourth counted query of this device meets the captcha
		DI.obterSituacaoDI("2401234569", jwt, null, null);
		DI.obterSituacaoDI("2401234569", jwt, null, null);
		// The query after these two meets the captcha, which must carry an image and a token whose
		// letters the server knows.
		ExibirCaptchaException captcha = falha(ExibirCaptchaException.class, "2401234569", jwt);
		assertNotNull(captcha.captcha.captcha);
		assertNotNull(Anfitriao.servidor().letrasDoCaptcha(captcha.captcha.token));
	}

	/** Types the number, taps Pesquisar and returns the text of the alert that follows. */
	static String alerta(HistoricoDIActivity tela, String numero) {
		return alerta(tela, numero, true);
	}

	/**
	 * entregarPushes goes to the wait; with false the token push is held back, so the query goes
	 * with the token already stored.
	 */
	static String alerta(HistoricoDIActivity tela, String numero, boolean entregarPushes) {
		Dialog anterior = ShadowDialog.getLatestDialog();
		((DIEditText) tela.findViewById(R.id.edittext_di)).getEditText().setText(numero);
		tela.findViewById(R.id.button_pesquisar).performClick();
		Anfitriao.esperar(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Ends only on a new dialog that is showing and is not a ProgressDialog, so the alert
			// after the query is read rather than the spinner.
			return d != anterior && d.isShowing() && !(d instanceof ProgressDialog);
		}, entregarPushes);
		return DITest.textoDoAlerta();
	}

	@Test
	public void alertasDaConsulta() {
		Anfitriao.registrarDispositivo();
		HistoricoDIActivity tela = Robolectric.buildActivity(HistoricoDIActivity.class).setup().get();
		assertEquals(texto(R.string.erroDINaoInformada), alerta(tela, ""));
		// Empty input, a short entry and two ten-digit numbers each give their own alert; the last
		// text is compared literally.
		assertEquals(texto(R.string.erroDIFormatoInvalido), alerta(tela, "240123"));
		assertEquals(texto(R.string.Erro03), alerta(tela, "2400000009"));
		assertEquals("Número da declaração de importação inválido.", alerta(tela, "2401234568"));

		// each search asks for a fresh token, which comes by push; while it has not come the query
		// goes with the stored token, here one the server never issued
		TokenStore.storeTokenId("nao-emitido");
		// Pushes are held back, so the unissued stored token is sent and the search ends in
		// Erro02.
		assertEquals(texto(R.string.Erro02), alerta(tela, "2401234569", false));
	}

	@Test
	public void limiteDe40Acompanhadas() {
		String id = Anfitriao.registrarDispositivo();
		// Forty followed rows with the same date and times 10:00:00 to 10:39:00, one per row.
		for (int i = 0; i < 40; i++) {
			DI di = new DI();
			di.numDI = String.valueOf(2300000000L + i);
			di.canal = "Verde";
			di.situacao = "REGISTRADA";
			di.data = "01/01/2025";
			di.hora = String.format("10:%02d:00", i);
			di.acompanhamento = 1;
			di.save();
		}
		HistoricoDIActivity historico = Robolectric.buildActivity(HistoricoDIActivity.class).setup().get();
		ListView lista = historico.findViewById(R.id.listview_historico_di);
		// The list loads after setup; waiting for 40 items makes sure the full list is known
		// before the search.
		Anfitriao.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 40);
		Intent intent = DITest.pesquisar(historico, "2504567897");
		DIActivity tela = Robolectric.buildActivity(DIActivity.class, intent).setup().get();
		tela.findViewById(R.id.image_star).performClick();
		// The star refuses a 41st DI with the limit alert, and the server's followed set stays
		// empty.
		assertEquals(String.format(texto(R.string.favoritoLimiteExcedido), 40), DITest.textoDoAlerta());
		assertTrue(Anfitriao.servidor().acompanhados(id).isEmpty());

		// the model keeps no 41st row either
		DI.registrarAcompanhar(tela.objDI, DI.OPERACAO_ACOMPANHAR, id);
		assertNull(DI.obterAcompanhado("2504567897"));
		assertEquals(40, DI.consultarAcompanhados().size());
	}
}
