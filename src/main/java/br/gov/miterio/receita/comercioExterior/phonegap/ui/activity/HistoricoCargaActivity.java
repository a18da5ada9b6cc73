/*
 * Looks up a Carga by the number typed in the text field and shows the list of Cargas from
 * Carga.consultarAcompanhados. A search first runs ObterTokenTask, pads that step to at least two
 * seconds, then runs ConsultaCargaTask; a result opens CargaActivity, while an
 * ExibirCaptchaException opens CaptchaActivity, whose answer returns through onActivityResult and
 * reruns the query with a token and response. Swiping a row and confirming runs
 * AcompanharCargaTask, then reloads the list. Every task failure reaches tratarExcecao, which
 * turns it into an alert.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.HistoricoCargaAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.AcompanharCargaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaCargaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.CargaEditText;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInvalidosException;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class HistoricoCargaActivity extends RFBListActivity<Carga> {

	private static final String TAG = "HistoricoCargaActivity";
	private SwipeMenuListView listaHistorico;
	private ImageButton buttonPesquisar;
	private CargaEditText edittextCarga;
	/**
	 * Set from the last ExibirCaptchaException and sent as JSON to CaptchaActivity.
	 */
	private Captcha captcha;
	protected ProgressBar progressBar;

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(ImportadorApplication.localeManager.setLocale(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_historico_carga);
		initToolBar();
		// Views must be looked up before initLayout, which reads the text field and may start a
		// search straight away from the intent extra.
		loadScreenObjects();
		initLayout();
		initListView();
		initListeners();
		initSwipeActions();

		new Analytics(this).setScreenHint("Acionou Consulta Carga");
	}

	@Override
	public void onBackPressed() {
		// When opened with the "notification" extra, back goes to the dashboard, CLEAR_TOP drops
		// any screens above an existing dashboard instance, and this screen finishes; otherwise
		// back behaves normally.
		if(getIntent().getBooleanExtra("notification", false)) {
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initToolBar() {
		toolBar = this.findViewById(R.id.myToolBar);
		this.setSupportActionBar(toolBar);

		// The navigation arrow calls onBackPressed, so the notification case applies to it too.
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void loadScreenObjects() {
		progressBar = findViewById(R.id.progress);
		listaHistorico = findViewById(R.id.listview_historico);
		edittextCarga = findViewById(R.id.edittext_carga);
		buttonPesquisar = findViewById(R.id.button_pesquisar);
	}

	private void initLayout() {
		// Shown and hidden at once so the instance already exists when acompanharCargaTask shows
		// it.
		dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);
		dialog.hide();
		edittextCarga.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edittextCarga.getEditText().setHint(getString(R.string.edittext_hint_carga));
		edittextCarga.getEditText().setTextColor(Color.BLACK);

		// Se recebeu o número de conhecimento, já dispara a consulta
		if (getIntent().getExtras() != null) {
			// With the empty default and the check below, a missing or empty numConhecimento
			// starts no search.
			String numConhecimento = getIntent().getExtras().getString("numConhecimento", "");

			if (numConhecimento != null && !numConhecimento.equals("")) {
				edittextCarga.getEditText().setText(numConhecimento);
				buttonAction();
			}
		}
	}

	private void initListeners() {
		edittextCarga.getEditText().setOnEditorActionListener((v, actionId, event) -> {
			// The keyboard search action and a hardware Enter key-down both start a search and
			// consume the event; any other action returns false so the default handling runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null &&
					event.getAction() == KeyEvent.ACTION_DOWN &&
					event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				buttonAction();
				return true;
			}

			return false;
		});

		buttonPesquisar.setOnClickListener(v -> buttonAction());
	}

	/**
	 * Returns an unstarted task; the caller sets the Carga and operation and executes it. The
	 * dialog shows while it runs; on success the list is rebuilt from Carga.consultarAcompanhados
	 * with a new adapter, on failure an alert appears, and the dialog is hidden in both cases.
	 */
	private AcompanharCargaTask acompanharCargaTask() {
		return new AcompanharCargaTask(this) {
			@Override
			protected void onPreExecute() {
				HistoricoCargaActivity.this.dialog.show();
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (exception != null) {
					tratarExcecao(exception);
				} else {
					if (success) {
						listData = Carga.consultarAcompanhados();

						if (listData.size() >= 0) {
							listAdapter = new HistoricoCargaAdapter(HistoricoCargaActivity.this, listData);
							listAdapter.notifyDataSetChanged();
						}

						listaHistorico.setAdapter(listAdapter);
					}
				}

				HistoricoCargaActivity.this.dialog.hide();
			}

		};
	}

	private void buttonAction() {
		new ObterTokenTask(this, false) {
			long inicio;
			long fim;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Start time is taken per run, and fim is reset so the elapsed time is measured
				// again.
				inicio = Calendar.getInstance().getTimeInMillis();
				fim = 0;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(exception != null){
					// The token task's dialog is dismissed before the alert, since no query will
					// follow to close it.
					getDialog().dismiss();
					tratarExcecao(exception);
				} else {
					long delay = 2000;
					if(fim == 0){
						fim = Calendar.getInstance().getTimeInMillis();
						long diferenca = fim - inicio;
						// Pads the token step to at least 2000 ms: if it took 500 ms the query
						// waits 1500 ms more; if it took 2500 ms the delay is 0 and the query
						// starts at once.
						delay = diferenca < delay ? delay - diferenca : 0;
					}
					// Posted on the main thread; the token task's dialog is handed on and
					// dismissed by the query when it finishes.
					new Handler().postDelayed( () -> startCargaActivity(getDialog()), delay);
				}
			}
		}.execute();
	}

	private void startCargaActivity(final ProgressDialog progressDialog) {
		// The first attempt carries no captcha token or response.
		startCargaActivity(null, null, progressDialog);
	}

	private void startCargaActivity(final String token, final String resposta, final ProgressDialog progressDialog) {
		new Analytics(this).setScreenHint("Pedido de Consulta Carga");

		// The second argument is true only when a dialog is passed in, which is the first attempt,
		// and false on the retry after the captcha screen.
		ConsultaCargaTask task = new ConsultaCargaTask(this, progressDialog != null) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The button is disabled and the keyboard hidden while the query runs;
				// onPostExecute re-enables the button whatever the outcome.
				buttonPesquisar.setClickable(false);
				HistoricoCargaActivity.this.inputMethodManager.hideSoftInputFromWindow(edittextCarga.getWindowToken(), 0);
			}

			@Override
			protected void onPostExecute(Carga carga) {
				super.onPostExecute(carga);

				// The dialog is null on the captcha retry, hence the guard.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				buttonPesquisar.setClickable(true);
				buttonPesquisar.setBackgroundResource(android.R.color.transparent);

                if (exception != null) {
					if (exception instanceof ExibirCaptchaException) {
						// The captcha is kept and serialized with Gson; request code 1 leads to
						// onActivityResult, which acts only on the result code.
						HistoricoCargaActivity.this.captcha = ((ExibirCaptchaException) exception).captcha;

						Intent intent = new Intent(activity, CaptchaActivity.class);
						intent.putExtra("result", new Gson().toJson(HistoricoCargaActivity.this.captcha));
						startActivityForResult(intent, 1);
					} else {
						tratarExcecao(exception);
					}
				} else {
					Intent intent = new Intent(activity, CargaActivity.class);
					intent.putExtra("carga", carga);
					// carga_id falls back to 0 when the Carga or its _id is null; registros passes
					// the current number of history rows.
					intent.putExtra("carga_id", (carga != null && carga._id != null) ? carga._id.intValue() : 0);
					intent.putExtra("registros", listaHistorico.getCount());
					startActivity(intent);
				}
			}

		};
		// The number is read from the field when the task is set up, so after a captcha round trip
		// the field must still hold the searched number.
		task.setNumConhecimento(edittextCarga.getEditText().getText().toString());
		task.setTokenCaptcha(token);
		task.setResposta(resposta);
		task.execute();
	}

	private void exibirCaptcha(){
		// Fetches a fresh captcha when CaptchaActivity asks for a reload; a null response without
		// an exception is reported as AmbienteIndisponivelException.
		new CaptchaTask(this, false) {
			@Override
			protected void onPostExecute(String captchaResultResponse) {
				super.onPostExecute(captchaResultResponse);

				if (exception != null) {
					tratarExcecao(exception);
				} else if (captchaResultResponse != null) {
					Intent intent = new Intent(activity, CaptchaActivity.class);
					intent.putExtra("result", captchaResultResponse);
					startActivityForResult(intent, 1);
				} else {
					tratarExcecao(new AmbienteIndisponivelException());
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_RELOAD_CAPTCHA fetches a new captcha, RESULT_OK retries the query with the
		// returned token and resposta extras, and any other result code does nothing; RESULT_OK
		// needs a non-null data intent.
		if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
			exibirCaptcha();
		} else if (resultCode == RESULT_OK) {
			String token = data.getStringExtra("token");
			String resposta = data.getStringExtra("resposta");
			startCargaActivity(token, resposta, null);
		}
	}

	@Override
	protected void updateData(){
		// The list and its adapter are built on a background thread and attached on the main
		// thread, with the progress bar visible meanwhile; if the query returns null no new
		// adapter is built and listAdapter keeps its earlier value, if any.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				listData = Carga.consultarAcompanhados();
				if (listData != null && listData.size() >= 0) {
					listAdapter = new HistoricoCargaAdapter(HistoricoCargaActivity.this, listData);
					listAdapter.notifyDataSetChanged();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (listAdapter != null)
					listaHistorico.setAdapter(listAdapter);

				progressBar.setVisibility(View.GONE);
			}
		}.execute();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.rfb_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass runs first, and this method returns true for every item.
		super.onOptionsItemSelected(item);

		int id = item.getItemId();
		if (id == R.id.action_info) {
			AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
			mensagem.setTitle(getString(R.string.ajuda_consulta_carga_titulo));
			mensagem.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
			mensagem.setMessage(Html.fromHtml(getString(R.string.ajuda_consulta_carga_texto)));
			AlertDialog info = mensagem.create();
			// The dim flag is set with a dim amount of 0, so the window behind stays undarkened.
			info.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams wmlp = info.getWindow().getAttributes();
			wmlp.dimAmount = 0;
			info.getWindow().setAttributes(wmlp);
			info.show();

		}
		return true;

	}

	private void initListView() {
		listaHistorico.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tapped row fills the field with its numConhecimento and starts the same
				// search as the button.
				Carga carga = (Carga) listaHistorico.getAdapter().getItem(position);
				edittextCarga.getEditText().setText(carga.numConhecimento);
				// exibir o botao de limpar o campo
				edittextCarga.getClearButton().setVisibility(View.VISIBLE);
				buttonAction();
			}
		});
	}

	private void initSwipeActions() {
		// Each row gets one swipe action, 60 dp wide via dp2px, with a fixed background color and
		// a discard icon; it is index 0 in the click listener below.
		SwipeMenuCreator creator = menu -> {
			// criar 1 item
			SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
			item1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			item1.setWidth(dp2px(60));
			item1.setIcon(R.drawable.ic_action_discard);
			menu.addMenuItem(item1);
		};

		// definir o objetoSwipeMenuCreator para a ListView
		listaHistorico.setMenuCreator(creator);
		// o primeiro item do menu exclui o registro
		listaHistorico.setOnMenuItemClickListener((position, menu, index) -> {
			if (index == 0)
				delete(position);

			return false;
		});
	}

	/**
	 * The position is captured at swipe time, and the row is read from listAdapter only when the
	 * user confirms.
	 */
	private void delete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.alertDialogHistoricoMessage));
		builder.setTitle(getString(R.string.alertDialogTitle));
		builder.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog, which) -> {
			AcompanharCargaTask task = acompanharCargaTask();
			task.setCarga(listAdapter.getItem(position));
			// On success the task's onPostExecute reloads the list from
			// Carga.consultarAcompanhados.
			task.setOperacao(Carga.OPERACAO_DESACOMPANHAR);
			task.execute();

		});

		builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Maps the exception class to a message, with the first matching instanceof branch winning;
	 * ErroGenericoServidorException shows its own message, and any type not listed, including
	 * null, falls back to Erro99.
	 */
	private void tratarExcecao(Exception exception) {
		WeakReference<HistoricoCargaActivity> activity = new WeakReference<>(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
		builder.setTitle(getString(R.string.alertDialogTitle));
		builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

		if (exception instanceof AmbienteIndisponivelException) {
			// ERRO 99: Ambiente indisponível
			builder.setMessage(getString(R.string.Erro99));
		} else if (exception instanceof NenhumRegistroEncontradoException) {
			// ERRO 03: Nenhum registro encontrado
			builder.setMessage(getString(R.string.Erro03));
		} else if (exception instanceof ParametrosNaoInformadosException) {
		    // ERRO: Carga não informado
			builder.setMessage(getString(R.string.erroCargaNaoInformada));
		} else if (exception instanceof ParametrosInvalidosException) {
		    // ERRO: Carga inválido
			builder.setMessage(Html.fromHtml(getString(R.string.erroCargaInvalido)));
		} else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
		    // ERRO 02: Usuário não tem permissão de acesso
			builder.setMessage(getString(R.string.Erro02));
        } else if (exception instanceof NoNetworkException) {
        	// "Sem Conexão"
            builder.setMessage(getString(R.string.erroSemConexao));
        } else if (exception instanceof TimeoutException) {
        	// "Tempo esgotado na requisição dos dados"
            builder.setMessage(getString(R.string.erroTimeout));
        } else if (exception instanceof ErroGenericoServidorException) {
		    builder.setMessage(exception.getMessage());
		} else {
			builder.setMessage(getString(R.string.Erro99));
		}

		builder.create().show();
	}

}
