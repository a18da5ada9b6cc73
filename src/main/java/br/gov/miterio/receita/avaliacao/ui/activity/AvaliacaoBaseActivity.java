/*
 * Builds a rating screen with two star bars for each stored AvaliacaoServico row, sorted by ordem,
 * and on send posts one JSON body with the rating fields and every service's ratings to the rating
 * service from a background task. onCreate fills servicos and both RatingBar lists in the same
 * order, so index i in all three refers to one service. enviar copies the bars back into servicos
 * by that index before the task reads them. The subclass hooks run in a fixed order: setContext
 * before the layout, podeAvaliar against the newest stored Avaliacao, then preencheAvaliacao. The
 * rating and the service rows are saved locally only when the server answers with the OK code.
 */
package br.gov.miterio.receita.avaliacao.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rating screen: one pair of ratings per AvaliacaoServico row, an e-mail and comments, posted to
 * the rating service. The app fills the payload and decides whether this version may be rated
 * again through the hooks below.
 */
public abstract class AvaliacaoBaseActivity extends AppCompatActivity {

	/**
	 * Appended directly after "URL:port" taken from the filled Avaliacao, so the server field is
	 * expected without a trailing slash.
	 */
	private static final String SERVICO_AVALIAR_PATH = "/servicos-rfb/v2/Avaliacao/avaliar";

	protected Context context;

	protected EditText editTextEmail;

	protected EditText editTextComentarios;

	/**
	 * Loaded in onCreate; the two bar lists below hold one bar per row at the same index.
	 */
	private List<AvaliacaoServico> servicos;

	private final List<RatingBar> ratingsClareza = new ArrayList<>();

	private final List<RatingBar> ratingsNavegacao = new ArrayList<>();

	/** Sets {@link #context}. */
	public abstract void setContext();

	/** Fills the rating to send: e-mail, comments, device, app version and the server address. */
	protected abstract void preencheAvaliacao(Avaliacao avaliacao);

	/** Whether the user may rate again, given the last rating stored. */
	public abstract boolean podeAvaliar(Avaliacao item);

	public abstract SharedPreferences getPreferences();

	/** 1: screen opened, 2: rating requested, 3: result shown. */
	public abstract void registrarAvalytics(int tipo);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContext();
		setContentView(R.layout.avaliacao_activity);

		Toolbar toolbar = findViewById(R.id.avaliacao_toolbar);
		setSupportActionBar(toolbar);

		editTextEmail = findViewById(R.id.avaliacao_email);
		editTextComentarios = findViewById(R.id.avaliacao_comentarios);

		LinearLayout layoutServicos = findViewById(R.id.avaliacao_servicos);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The "1=1" condition selects every row, so this is all services sorted by ordem; an empty
		// table gives a screen with no rating rows and a body with an empty servicos array.
		servicos = Model.where(AvaliacaoServico.class, "1=1 ORDER BY ordem");
		for (AvaliacaoServico servico : servicos) {
			View item = inflater.inflate(R.layout.avaliacao_servico_item, layoutServicos, false);
			((TextView) item.findViewById(R.id.avaliacao_servico_nome)).setText(servico.servico);

			RatingBar clareza = item.findViewById(R.id.avaliacao_rating_clareza);
			RatingBar navegacao = item.findViewById(R.id.avaliacao_rating_navegacao);
			// Prefills each bar with the rating last sent; a null rating, never sent, leaves the
			// bar at its layout default.
			if (servico.ratingClarezaInformacoes != null) clareza.setRating(servico.ratingClarezaInformacoes);
			if (servico.ratingFacilidadeNavegacao != null) navegacao.setRating(servico.ratingFacilidadeNavegacao);
			// Added in the same order as servicos, which enviar relies on to pair each bar with
			// its row.
			ratingsClareza.add(clareza);
			ratingsNavegacao.add(navegacao);

			layoutServicos.addView(item);
		}

		Button buttonEnviar = findViewById(R.id.avaliacao_enviar);
		buttonEnviar.setOnClickListener(v -> enviar());

		registrarAvalytics(1);
	}

	private void enviar() {
		registrarAvalytics(2);

		// With no stored rating there is nothing to compare, so the user may rate.
		List<Avaliacao> avaliacoes = Model.where(Avaliacao.class, "1=1 ORDER BY _id DESC");
		// Rows come newest first by _id, so index 0 is the last rating saved.
		Avaliacao ultima = avaliacoes.isEmpty() ? null : avaliacoes.get(0);
		if (ultima != null && !podeAvaliar(ultima)) {
			mostrarMensagem(getString(R.string.avaliacao_ja_avaliou), false);
			return;
		}

		Avaliacao avaliacao = new Avaliacao();
		// The subclass fills the fields copied into the request body as well as the server address
		// and port used to build the URL.
		preencheAvaliacao(avaliacao);

		for (int i = 0; i < servicos.size(); i++) {
			// The cast drops any fraction, so a half star such as 3.5 is sent as 3. These values
			// change only the in-memory rows, which are saved only after a successful answer.
			servicos.get(i).ratingClarezaInformacoes = (int) ratingsClareza.get(i).getRating();
			servicos.get(i).ratingFacilidadeNavegacao = (int) ratingsNavegacao.get(i).getRating();
		}

		// Each tap that passes the check starts a new task that posts the whole payload again.
		new EnviarAvaliacaoTask(avaliacao).execute();
	}

	private void mostrarMensagem(String mensagem, boolean fecharTela) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.avaliacao_titulo)
				.setMessage(mensagem)
				.setPositiveButton(R.string.avaliacao_ok, (dialog, which) -> {
					// Only the success path passes true, so the screen closes only after the
					// rating was accepted and saved.
					if (fecharTela) finish();
				})
				.create()
				.show();
	}

	/**
	 * Runs the POST off the main thread and returns the parsed response, or null for any failure,
	 * which onPostExecute treats like a non-OK answer.
	 */
	private class EnviarAvaliacaoTask extends AsyncTask<Void, Void, JsonObject> {

		private final Avaliacao avaliacao;

		private ProgressDialog progressDialog;

		EnviarAvaliacaoTask(Avaliacao avaliacao) {
			this.avaliacao = avaliacao;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(AvaliacaoBaseActivity.this, getString(R.string.avaliacao_titulo),
					getString(R.string.avaliacao_enviando), true);
		}

		@Override
		protected JsonObject doInBackground(Void... params) {
			JsonObject corpo = new JsonObject();
			corpo.addProperty("email", avaliacao.email);
			corpo.addProperty("comentario", avaliacao.comentario);
			corpo.addProperty("modeloDispositivo", avaliacao.modeloDispositivo);
			corpo.addProperty("versao", avaliacao.versao);
			corpo.addProperty("aplicativo", avaliacao.aplicativo);
			corpo.addProperty("versao_app", avaliacao.versao_app);
			corpo.addProperty("versao_code", avaliacao.versao_code);

			JsonArray listaServicos = new JsonArray();
			// Reads servicos as enviar left it, already holding the current bar values.
			for (AvaliacaoServico servico : servicos) {
				JsonObject item = new JsonObject();
				item.addProperty("servico", servico.servico);
				item.addProperty("ratingClarezaInformacoes", servico.ratingClarezaInformacoes);
				item.addProperty("ratingFacilidadeNavegacao", servico.ratingFacilidadeNavegacao);
				item.addProperty("ordem", servico.ordem);
				listaServicos.add(item);
			}
			corpo.add("servicos", listaServicos);

			try {
				String url = avaliacao.SERVICO_AVALIACAO_URL + ":" + avaliacao.SERVICO_AVALIACAO_PORTA + SERVICO_AVALIAR_PATH;
				// Passes the rating's versao as the OS-version header, the device model as the
				// device and a fixed service version "1.0".
				HeaderPadrao header = new HeaderPadrao(avaliacao.aplicativo, avaliacao.versao, avaliacao.modeloDispositivo, "1.0");
				return JsonParser.parseString(URLConnectionUtil.doPost(url, header, corpo.toString())).getAsJsonObject();
			} catch (Exception e) {
				// Connection failures, timeouts and unparsable or non-object responses all end
				// here as null, so the user sees the generic error text.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JsonObject resposta) {
			// Dismissed first so the dialog closes on every outcome.
			progressDialog.dismiss();

			// A null response or a missing field leaves these elements null.
			JsonElement codigo = resposta != null ? resposta.get("codigoRetorno") : null;
			JsonElement mensagem = resposta != null ? resposta.get("mensagemRetorno") : null;
			String textoMensagem = mensagem != null && !mensagem.isJsonNull() ? mensagem.getAsString() : null;

			// Success needs codigoRetorno to equal "00" (CodigoRetorno.OK) exactly; any other
			// code, a JSON null or no response takes the error branch.
			if (codigo != null && !codigo.isJsonNull() && CodigoRetorno.OK.getValue().equals(codigo.getAsString())) {
				// Saving the new Avaliacao makes it the newest row that the next enviar passes to
				// podeAvaliar; saving the services keeps the sent ratings for the next prefill.
				avaliacao.save();
				for (AvaliacaoServico servico : servicos) {
					servico.save();
				}
				// The server's mensagemRetorno is shown when present, otherwise the local text.
				mostrarMensagem(textoMensagem != null ? textoMensagem : getString(R.string.avaliacao_sucesso), true);
			} else {
				mostrarMensagem(textoMensagem != null ? textoMensagem : getString(R.string.avaliacao_erro), false);
			}

			// Type 3 is logged for success and failure alike.
			registrarAvalytics(3);
		}
	}

}
