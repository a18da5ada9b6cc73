/*
 * Drives the rating screen under Robolectric: it sets two star ratings, the e-mail and the
 * comment, taps send, then checks the JSON body the server received, the success dialog and the
 * rows stored through the activerecord Model. A second rating screen opened afterwards must refuse
 * to send again for the same app version, leaving both the server's count and the stored Avaliacao
 * rows unchanged.
 */
package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alienlabz.activerecord.Model;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.AvaliacaoActivity;
import servidor.ServidorRFB;

@RunWith(RobolectricTestRunner.class)
public class AvaliacaoTest {

	/**
	 * Reads the message of a dialog through the platform's android.R.id.message view; a dialog
	 * without that view makes the cast result null and getText throws.
	 */
	private static String mensagem(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void avaliacaoEnviadaUmaVezPorVersao() {
		ServidorRFB servidor = Anfitriao.servidor();
		// Takes a baseline so the check below counts only this test's post instead of assuming the
		// server's list starts empty.
		int antes = servidor.avaliacoesRecebidas().size();
		AvaliacaoActivity a = Robolectric.buildActivity(AvaliacaoActivity.class).setup().get();
		ViewGroup servicos = a.findViewById(R.id.avaliacao_servicos);
		// Six service rows are expected; index 0 is the one whose JSON entry names the cargo query
		// service, and index 5 carries the navigation rating, as asserted below.
		assertEquals(6, servicos.getChildCount());
		((RatingBar) servicos.getChildAt(0).findViewById(R.id.avaliacao_rating_clareza)).setRating(4);
		((RatingBar) servicos.getChildAt(5).findViewById(R.id.avaliacao_rating_navegacao)).setRating(2);
		((EditText) a.findViewById(R.id.avaliacao_email)).setText("usuario@exemplo.com.br");
		((EditText) a.findViewById(R.id.avaliacao_comentarios)).setText("Muito útil");
		a.findViewById(R.id.avaliacao_enviar).performClick();
		// The send does not finish on the click; the wait ends once a stored Avaliacao row exists,
		// and only then is the server's list read.
		Anfitriao.esperar(() -> !Model.where(Avaliacao.class, "1=1").isEmpty());

		List<String> recebidas = servidor.avaliacoesRecebidas();
		assertEquals(antes + 1, recebidas.size());
		// The newest received body is the last element of the list, parsed as a JSON object.
		JsonObject corpo = JsonParser.parseString(recebidas.get(recebidas.size() - 1)).getAsJsonObject();
		assertEquals("usuario@exemplo.com.br", corpo.get("email").getAsString());
		assertEquals("Muito útil", corpo.get("comentario").getAsString());
		assertEquals("2.1.1", corpo.get("versao_app").getAsString());
		JsonObject carga = corpo.getAsJsonArray("servicos").get(0).getAsJsonObject();
		assertEquals("Consulta Carga", carga.get("servico").getAsString());
		assertEquals(4, carga.get("ratingClarezaInformacoes").getAsInt());
		assertEquals(2, corpo.getAsJsonArray("servicos").get(5).getAsJsonObject().get("ratingFacilidadeNavegacao").getAsInt());
		assertEquals("Avaliação registrada com sucesso", mensagem(ShadowDialog.getLatestDialog()));

		Avaliacao guardada = Model.where(Avaliacao.class, "1=1").get(0);
		assertEquals("usuario@exemplo.com.br", guardada.email);
		assertEquals(Integer.valueOf(2010102), guardada.versao_code);
		// The first service row is stored with ordem "1", so view positions are 0-based while the
		// stored order starts at 1.
		assertEquals(Integer.valueOf(4), Model.where(AvaliacaoServico.class, "ordem = ?", "1").get(0).ratingClarezaInformacoes);

		// the same version again: refused, nothing sent
		AvaliacaoActivity outra = Robolectric.buildActivity(AvaliacaoActivity.class).setup().get();
		outra.findViewById(R.id.avaliacao_enviar).performClick();
		assertEquals(a.getString(R.string.avaliacao_ja_avaliou), mensagem(ShadowDialog.getLatestDialog()));
		// The condition is already true, so the helper returns at once and the count below is read
		// after it.
		Anfitriao.esperar(() -> true);
		assertEquals(antes + 1, servidor.avaliacoesRecebidas().size());
		assertEquals(1, Model.where(Avaliacao.class, "1=1").size());
	}
}
