/*
 * Checks the captcha path from the cargo search screen: the first three searches of a number open
 * the cargo details, and the fourth opens the captcha screen. Helpers type a number and tap
 * search, wait for the next started-for-result request, build the captcha screen from it, read the
 * captcha token from its "result" extra, and hand the captcha's result back to the search screen.
 * The test taps reload and expects a fresh captcha with a different token, then types the server's
 * letters for that token and expects the cargo screen for the searched number.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CaptchaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.CargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.HistoricoCargaActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.CargaEditText;
import servidor.ServidorRFB;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

	/**
	 * Set by the test before any helper runs; every helper reads and drives this one search
	 * screen.
	 */
	private HistoricoCargaActivity historico;

	/** Runs until the cargo screen starts another screen; returns that request. */
	private ShadowActivity.IntentForResult proximaTela() {
		// Peeks first so the request is taken only once it exists; getNext then removes it from
		// the queue, so each call returns a new request.
		Anfitriao.esperar(() -> shadowOf(historico).peekNextStartedActivityForResult() != null);
		return shadowOf(historico).getNextStartedActivityForResult();
	}

	private ShadowActivity.IntentForResult pesquisar(String numero) {
		((CargaEditText) historico.findViewById(R.id.edittext_carga)).getEditText().setText(numero);
		historico.findViewById(R.id.button_pesquisar).performClick();
		return proximaTela();
	}

	/** Opens the captcha screen of this request, checks that its image shows. */
	private static CaptchaActivity abrirCaptcha(ShadowActivity.IntentForResult pedido) {
		// The request must target the captcha screen; any other screen fails here before the image
		// check.
		assertEquals(CaptchaActivity.class.getName(), pedido.intent.getComponent().getClassName());
		CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, pedido.intent).setup().get();
		assertNotNull(((BitmapDrawable) ((ImageView) captcha.findViewById(R.id.captcha_imagem)).getDrawable()).getBitmap());
		return captcha;
	}

	private static String token(ShadowActivity.IntentForResult pedido) {
		// The "result" extra is a JSON object whose "token" field names the captcha on the server.
		return JsonParser.parseString(pedido.intent.getStringExtra("result")).getAsJsonObject().get("token").getAsString();
	}

	private void devolver(ShadowActivity.IntentForResult pedido, CaptchaActivity captcha) {
		// Feeds the captcha's result code and intent back to the search screen as if that activity
		// had finished, which is what lets the search go on.
		shadowOf(historico).receiveResult(pedido.intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
	}

	@Test
	public void quartaConsultaPedeCaptchaQueRecarregaERepeteAConsulta() {
		ServidorRFB servidor = Anfitriao.servidor();
		Anfitriao.registrarDispositivo();
		historico = Robolectric.buildActivity(HistoricoCargaActivity.class).setup().get();
		// The first three searches of this device open the cargo details directly.
		for (int i = 0; i < 3; i++) {
			assertEquals(CargaActivity.class.getName(), pesquisar("95787654324").intent.getComponent().getClassName());
		}

		ShadowActivity.IntentForResult pedido = pesquisar("95787654324");
		CaptchaActivity captcha = abrirCaptcha(pedido);
		captcha.findViewById(R.id.captcha_recarregar).performClick();
		// Reload finishes with its own result code rather than a normal answer, and the search
		// screen reacts by asking for a new captcha.
		assertEquals(CaptchaActivity.RESULT_RELOAD_CAPTCHA, shadowOf(captcha).getResultCode());
		devolver(pedido, captcha);

		ShadowActivity.IntentForResult novo = proximaTela();
		// A reload must bring a new token, not the same captcha again.
		assertNotEquals(token(pedido), token(novo));
		captcha = abrirCaptcha(novo);
		((EditText) captcha.findViewById(R.id.captcha_resposta)).setText(servidor.letrasDoCaptcha(token(novo)));
		captcha.findViewById(R.id.captcha_confirmar).performClick();
		devolver(novo, captcha);

		// With a correct answer the search goes on and opens the cargo details for the same
		// number.
		Intent aberta = proximaTela().intent;
		assertEquals(CargaActivity.class.getName(), aberta.getComponent().getClassName());
		assertEquals("95787654324", ((Carga) aberta.getSerializableExtra("carga")).numConhecimento);
	}
}
