/*
 * Tests the cargo rules below the screens: the number length check, which situation codes end
 * following, how server replies become exceptions, the captcha on the fourth counted query, saving
 * over a followed row, and the limit of 40 rows. The token helper requests a cloud token and then
 * delivers pending pushes, since the token arrives by push and TokenStore holds it only after
 * that. Queries go straight through Carga.obterSituacaoCarga, with the captcha token and letters
 * null unless a captcha is being answered.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoCargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaCargaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Validador;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import servidor.ServidorRFB;

@RunWith(RobolectricTestRunner.class)
public class CargaRegrasTest {

	/** The token request and its push, as ObterTokenTask and the push service do. */
	private static String obterToken() {
		// Only requests the token; its value is stored when the push is delivered on the next
		// line, so reading it before that would not see it.
		TokenStore.obterTokenNuvem(FCM.getRegistrationId());
		Anfitriao.entregarPushes();
		return TokenStore.getTokenId();
	}

	private static Carga consultar(String numero, String token) {
		// Null captcha token and letters make a plain query with no captcha answer.
		return Carga.obterSituacaoCarga(numero, token, null, null);
	}

	@Test
	public void numeroDeCargaTemDe11A22CaracteresEFinaisSao7E8() {
		assertFalse(Validador.isNumeroCargaValido(null));
		// Worked bounds: 10 characters fails, 11 and 22 pass, 23 fails.
		assertFalse(Validador.isNumeroCargaValido("1234567890"));
		assertTrue(Validador.isNumeroCargaValido("12345678901"));
		assertTrue(Validador.isNumeroCargaValido("1234567890123456789012"));
		assertFalse(Validador.isNumeroCargaValido("12345678901234567890123"));
		// only the length is checked here: the server answers for letters
		assertTrue(Validador.isNumeroCargaValido("1234567890A"));

		// Codes 7 and 8 mark a final situation that stops following; 3 and 9 do not.
		assertTrue(Carga.isCodigoDesacompanharCarga("7"));
		assertTrue(Carga.isCodigoDesacompanharCarga("8"));
		assertFalse(Carga.isCodigoDesacompanharCarga("3"));
		assertFalse(Carga.isCodigoDesacompanharCarga("9"));
	}

	@Test
	public void codigosDeRetornoDaConsultaViramExcecoes() {
		ServidorRFB servidor = Anfitriao.servidor();
		Anfitriao.registrarDispositivo();

		// before the token push arrives the task sends nothing
		ConsultaCargaTask semToken = new ConsultaCargaTask(Robolectric.buildActivity(HistoricoCargaActivity.class).setup().get());
		semToken.setNumConhecimento("95787654324");
		semToken.execute();
		// The task keeps its failure in its exception field instead of throwing, so the test waits
		// for FINISHED and reads that field.
		Anfitriao.esperar(() -> semToken.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(semToken.exception instanceof UsuarioSemPermissaoDeAcessoException);

		String token = obterToken();
		// A token the server did not issue is refused with the same exception as having none.
		assertThrows(UsuarioSemPermissaoDeAcessoException.class, () -> consultar("95787654324", "nao.emitido.pelo-servidor"));

		// numDI from the DI document (the second one), without "/" and "-"; not followed, not stored
		Carga carga = consultar("95787654324", token);
		// The DI shown as 25/0987123-3 on the details screen is kept here as its ten bare digits.
		assertEquals("2509871233", carga.numDI);
		assertEquals(Integer.valueOf(0), carga.acompanhamento);
		// A query alone stores nothing, so no followed row exists for this number.
		assertNull(Carga.obterAcompanhado("95787654324"));

		// the fourth counted query of this device meets the captcha
		consultar("95787654324", token);
		consultar("95787654324", token);
		// Three queries of this device have passed; the fourth is stopped by the captcha even for
		// a different number.
		ExibirCaptchaException captcha = assertThrows(ExibirCaptchaException.class, () -> consultar("152505000987651", token));
		assertEquals("5", captcha.captcha.letras);
		// The exception carries the captcha's data: its letras field, a non-null image and the
		// token used below.
		assertNotNull(captcha.captcha.captcha);
		String letras = servidor.letrasDoCaptcha(captcha.captcha.token);
		// Repeating the query with the captcha token and the server's letters gets past the
		// captcha.
		Carga semDocumentos = Carga.obterSituacaoCarga("152505000987651", token, captcha.captcha.token, letras);
		assertEquals("MANIFESTADA", semDocumentos.nmSituacaoCarga);
		// A cargo with no dispatch documents has no DI number.
		assertNull(semDocumentos.numDI);
	}

	@Test
	public void cargaAcompanhadaConsultadaDeNovoGravaSobreSuaLinha() {
		String dispositivo = Anfitriao.registrarDispositivo();
		String token = obterToken();
		assertTrue(Carga.registrarAcompanhar(consultar("95787654324", token), Carga.OPERACAO_ACOMPANHAR, dispositivo));
		Carga gravada = Carga.obterAcompanhado("95787654324");
		// Changes the stored situation so the test can see whether the next query rewrites this
		// row.
		gravada.nmSituacaoCarga = "MANIFESTADA";
		gravada.save();

		// A followed cargo comes back with acompanhamento 1 and its stored row is updated in
		// place: still one row, same _id, with the server's situation replacing the edited one.
		assertEquals(Integer.valueOf(1), consultar("95787654324", token).acompanhamento);
		List<Carga> linhas = Carga.consultarAcompanhados();
		assertEquals(1, linhas.size());
		assertEquals(gravada._id, linhas.get(0)._id);
		assertEquals("ARMAZENADA", linhas.get(0).nmSituacaoCarga);
	}

	@Test
	public void acompanharGuardaAte40Cargas() {
		String dispositivo = Anfitriao.registrarDispositivo();
		String token = obterToken();
		// Thirty-nine plain rows plus the followed one below fill the table to 40.
		for (int i = 0; i < 39; i++) {
			Carga outra = new Carga();
			// Distinct 11-digit numbers, from 10000000000 up to 10000000038.
			outra.numConhecimento = String.valueOf(10000000000L + i);
			outra.save();
		}
		assertTrue(Carga.registrarAcompanhar(consultar("95787654324", token), Carga.OPERACAO_ACOMPANHAR, dispositivo));
		assertNotNull(Carga.obterAcompanhado("95787654324"));
		// With 40 rows already stored, following another cargo still returns true, but no row is
		// stored and the count stays 40.
		assertTrue(Carga.registrarAcompanhar(consultar("152405000123458", token), Carga.OPERACAO_ACOMPANHAR, dispositivo));
		assertNull(Carga.obterAcompanhado("152405000123458"));
		assertEquals(40, Carga.where(Carga.class, " 1=1").size());
	}
}
