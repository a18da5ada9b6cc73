/*
 * Shows the locally stored list of followed import declarations and lets the user type or tap a
 * declaration number to query it. A search first runs ObterTokenTask, then, after at least two
 * seconds in all, ConsultaDITask, which opens DIActivity on success. If the server asks for a
 * captcha, CaptchaActivity is started for a result, and its token and answer are fed back into the
 * same query. The list order in ordemLista is kept in shared preferences and used each time the
 * list is reloaded. Swiping a row removes it by running AcompanharDITask. Every task reports its
 * failures through tratarExcecao, which picks an alert message from the exception type.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.HistoricoDIAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.AcompanharDITask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaDITask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.DIEditText;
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
import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * List screen whose listData, listAdapter, dialog and toolBar fields are inherited from
 * RFBListActivity; this class replaces listData and listAdapter wholesale on each reload rather
 * than editing them in place.
 */
public class HistoricoDIActivity extends RFBListActivity<DI> {
	private static final String TAG = HistoricoDIActivity.class.getSimpleName();

	/**
	 * Set from the latest ExibirCaptchaException and sent to CaptchaActivity as JSON.
	 */
	private Captcha captcha;

	protected ProgressBar progressBar;

	private ImageButton buttonPesquisar;
	private DIEditText edittextDI;
	private SwipeMenuListView listaHistorico;
	/**
	 * Holds one of the DI.ORDEM_POR_* constants; it is passed to DI.consultarAcompanhados on every
	 * reload and saved by salvarPreferencias.
	 */
	private int ordemLista;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context is wrapped before super.attachBaseContext so that resources resolve through
		// the context returned by localeManager.
		newBase = ImportadorApplication.localeManager.setLocale(newBase);
		super.attachBaseContext(newBase);
	}

	/**
	 * loadScreenObjects must run before the other init calls, because they dereference the views
	 * it looks up. initLayout can start a search at once when the intent carries a declaration
	 * number.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_historico_di);

		initToolBar();

		loadScreenObjects();

		initLayout();
		initListView();
		initListeners();

		initSwipeActions();

		Analytics analytics = new Analytics(this);
		analytics.setScreenHint("Acionou Consulta DI");
	}

	public void onBackPressed() {
		// When the screen was opened with the "notification" extra set, back goes to
		// DashboardActivity with CLEAR_TOP instead of returning to whatever lies beneath.
		if (getIntent().getBooleanExtra("notification", false)) {
			Intent backIntent = new Intent(this, DashboardActivity.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		this.setSupportActionBar(toolBar);

		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		// The toolbar arrow goes through onBackPressed so the notification case above also applies
		// to it.
		toolBar.setNavigationOnClickListener((View v) -> {
            HistoricoDIActivity.this.onBackPressed();
        });
	}

	private void loadScreenObjects() {
		progressBar = findViewById(R.id.progress);

		listaHistorico = findViewById(R.id.listview_historico_di);

		edittextDI = findViewById(R.id.edittext_di);

		buttonPesquisar = findViewById(R.id.button_pesquisar);
	}

	@SuppressWarnings("static-access")
	private void initLayout() {
		// The dialog is created and hidden right away so that AcompanharDITask can call show and
		// hide on an existing instance.
		dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);
		dialog.hide();

		edittextDI.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		edittextDI.getEditText().setHint(getString(R.string.edittext_hint_di));
		edittextDI.getEditText().setTextColor(Color.BLACK);

		ordemLista = ImportadorApplication.getPreferences().getInt(DI.PROPERTY_ORDERBY_DI, DI.ORDEM_POR_DATA);

		// A missing "numeroDI" key defaults to the empty string, so it behaves like an empty value
		// and no search is started.
		if (getIntent().getExtras() != null) {
			String di = getIntent().getExtras().getString("numeroDI", "");
			if (di != null && !di.equals("")) {
				edittextDI.getEditText().setText(di);
				buttonAction();
			}
		}
	}

	private void initListeners() {
		edittextDI.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Because && binds tighter than ||, the event checks apply only to the hardware Enter
            // branch; the IME search action alone is enough. Returning true consumes the key.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                buttonAction();
                return true;
            }
            return false;
        });

		buttonPesquisar.setOnClickListener(v -> {
            buttonAction();
        });
	}

	/**
	 * A new task is built on each call because an AsyncTask can run only once. On success it
	 * reloads the list in the current order and sets a fresh adapter; the progress dialog is
	 * hidden on every outcome.
	 */
	private AcompanharDITask acompanharDITask() {
		return new AcompanharDITask(HistoricoDIActivity.this) {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (this.exception != null) {
					tratarExcecao(this.exception);
				} else if (result) {
					listData = DI.consultarAcompanhados(ordemLista);

					if (listData.size() >= 0) {
						listAdapter = new HistoricoDIAdapter(HistoricoDIActivity.this, listData);
						listAdapter.notifyDataSetChanged();
					}

					listaHistorico.setAdapter(listAdapter);
				}

				dialog.hide();
			}
		};
	}

	/**
	 * The query is held back until at least 2000 ms have passed since onPreExecute. Example: if
	 * the token arrives after 500 ms, delay = 2000 - 500 = 1500; if it arrives after 2500 ms,
	 * delay = 0.
	 */
	private void buttonAction() {
		ObterTokenTask task = new ObterTokenTask(HistoricoDIActivity.this, false) {
			long inicio, fim;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				this.inicio = Calendar.getInstance().getTimeInMillis();
				this.fim = 0;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (this.exception != null) {
					this.getDialog().dismiss();
					tratarExcecao(this.exception);
				} else {
					long delay = 2000;
					// fim is reset to 0 in onPreExecute, so the elapsed time is measured once per
					// task.
					if (fim == 0) {
						fim = Calendar.getInstance().getTimeInMillis();
						if ((fim - inicio) < delay) {
							delay = delay - (fim - inicio);
						} else {
							delay = 0;
						}
					}

					// The token task's progress dialog is handed over so the query task can
					// dismiss it. No token or captcha answer is passed on this path.
					new Handler().postDelayed(() -> startDIActivity(this.getDialog()), delay);
				}
			}
		};
		task.execute();
	}

	private void startDIActivity(ProgressDialog progressDialog) {
		startDIActivity(null, null, progressDialog);
	}

	/**
	 * token and resposta are non-null only when coming back from CaptchaActivity. The second
	 * constructor argument is true on the buttonAction path and false after a captcha.
	 */
	private void startDIActivity(String token, String resposta, ProgressDialog progressDialog) {
		Analytics analytics = new Analytics(this);
		analytics.setScreenHint("Pedido de Consulta DI");

		ConsultaDITask task = new ConsultaDITask(this, progressDialog != null) {

			protected void onPreExecute() {
				super.onPreExecute();

				// The button stays unclickable while the query runs and is re-enabled in
				// onPostExecute on every outcome.
				buttonPesquisar.setClickable(false);
				inputMethodManager.hideSoftInputFromWindow(edittextDI.getWindowToken(), 0);
			}

			@Override
			protected void onPostExecute(DI result) {
				super.onPostExecute(result);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				buttonPesquisar.setClickable(true);
				buttonPesquisar.setBackgroundResource(android.R.color.transparent);

				// ExibirCaptchaException starts CaptchaActivity with request code 1; its result
				// comes back through onActivityResult, which retries this method with the user's
				// answer.
				if (this.exception != null) {
					if (this.exception instanceof ExibirCaptchaException) {
						captcha = ((ExibirCaptchaException) this.exception).captcha;
						Intent intent = new Intent(this.activity, CaptchaActivity.class);
						intent.putExtra("result", new Gson().toJson(captcha));
						HistoricoDIActivity.this.startActivityForResult(intent, 1);
					} else {
						tratarExcecao(this.exception);
					}
				} else {
					Intent intent = new Intent(this.activity, DIActivity.class);
					intent.putExtra("declaracao", result);
					// declaracao_id falls back to 0 when either the result or its _id is null.
					// registros is the number of rows currently in the history list.
					intent.putExtra("declaracao_id", (result != null && result._id != null) ? result._id.intValue() : 0);
					intent.putExtra("registros", listaHistorico.getCount());
					HistoricoDIActivity.this.startActivity(intent);
				}
			}
		};
		task.setNumDI(edittextDI.getEditText().getText().toString());
		task.setTokenCaptcha(token);
		task.setResposta(resposta);
		task.execute();
	}

	/**
	 * Fetches a new captcha when CaptchaActivity asks for a reload. A null result with no
	 * exception is reported as AmbienteIndisponivelException.
	 */
	private void exibirCaptcha() {
		CaptchaTask task = new CaptchaTask(this, false) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (this.exception != null) {
					tratarExcecao(this.exception);
				} else {
					if (result != null) {
						Intent intent = new Intent(this.activity, CaptchaActivity.class);
						intent.putExtra("result", result);
						HistoricoDIActivity.this.startActivityForResult(intent, 1);
					} else {
						HistoricoDIActivity.this.tratarExcecao(new AmbienteIndisponivelException());
					}
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked. A reload result fetches a new captcha, RESULT_OK
		// retries the query with the "token" and "resposta" extras (so data must be non-null
		// there), and any other code does nothing.
		if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
			exibirCaptcha();
		} else if (resultCode == Activity.RESULT_OK) {
			startDIActivity(data.getStringExtra("token"), data.getStringExtra("resposta"), null);
		}
	}

	/**
	 * The database query and adapter construction run on the background thread; only attaching the
	 * adapter and hiding the progress bar happen on the UI thread, in onPostExecute.
	 */
	protected void updateData() {
		AsyncTask<Void, Void, Void> updateDataTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				listData = DI.consultarAcompanhados(ordemLista);

				if (listData != null && listData.size() >= 0) {
					listAdapter = new HistoricoDIAdapter(HistoricoDIActivity.this, listData);
					listAdapter.notifyDataSetChanged();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listAdapter != null)
					listaHistorico.setAdapter(listAdapter);

				progressBar.setVisibility(View.GONE);
			}
		};

		updateDataTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_historico_di, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item id, including ids not handled below.
		super.onOptionsItemSelected(item);

		int id = item.getItemId();
		switch (id) {
			case R.id.action_info: {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);

				dialog.setTitle(getString(R.string.ajuda_consulta_di_titulo));
				dialog.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
				dialog.setMessage(Html.fromHtml(getString(R.string.ajuda_consulta_di_texto)));

				AlertDialog alert = dialog.create();
				// The dim flag is set but dimAmount is 0, so the window behind the dialog is not
				// darkened.
				alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
				lp.dimAmount = 0.0f;
				alert.getWindow().setAttributes(lp);

				alert.show();
				break;
			}
			case R.id.action_sort: {
				new BottomSheet.Builder(this).title(getString(R.string.actionmenu_sort))
						.sheet(R.menu.menu_bottomsheet)
						.listener((dialog, which) -> {
                            // An id outside the three sort actions leaves ordemLista unchanged,
                            // yet the value is still saved and the list reloaded.
                            switch (which) {
                                case R.id.action_sort_canal:
                                    ordemLista = DI.ORDEM_POR_CANAL;
                                    break;
                                case R.id.action_sort_situacao:
                                    ordemLista = DI.ORDEM_POR_SITUACAO;
                                    break;
                                case R.id.action_sort_data:
                                    ordemLista = DI.ORDEM_POR_DATA;
                                    break;
                            }
                            // The order is saved before the reload, so it persists whether or not
                            // updateData succeeds.
                            salvarPreferencias();
                            updateData();
                        }).show();
				break;
			}
		}

		return true;
	}

	private void salvarPreferencias() {
		SharedPreferences.Editor editor = ImportadorApplication.getPreferences().edit();
		editor.putInt(DI.PROPERTY_ORDERBY_DI, ordemLista);
		// apply commits to disk asynchronously; the in-memory preferences are updated at once.
		editor.apply();
	}

	private void initListView() {
		listaHistorico.setOnItemClickListener((parent, view, position, id) -> {
            // The item is read from the adapter, so position maps to the row in the current sort
            // order. Filling the input and showing the clear button comes before the same search
            // the button runs.
            DI declaracao = (DI) listaHistorico.getAdapter().getItem(position);

            edittextDI
                    .getEditText()
                    .setText(declaracao.numDI);
            edittextDI
                    .getClearButton()
                    .setVisibility(View.VISIBLE);

            buttonAction();
        });
	}

	private void initSwipeActions() {
		// Each row gets a single delete item 60 dp wide, converted to pixels by dp2px.
		SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());

            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

            deleteItem.setWidth(dp2px(60));

            deleteItem.setIcon(R.drawable.ic_action_discard);

            menu.addMenuItem(deleteItem);
        };

		listaHistorico.setMenuCreator(creator);

		listaHistorico.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                // Index 0 is the only item the creator adds, the delete item.
                case 0:
                    delete(position);
                    break;
            }
            return false;
        });
	}

	/**
	 * After confirmation, the item at position is sent with DI.OPERACAO_DESACOMPANHAR;
	 * acompanharDITask reloads the list when the operation returns true.
	 */
	private void delete(int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getString(R.string.alertDialogHistoricoMessage));
		alertDialog.setTitle(getString(R.string.alertDialogTitle));
		alertDialog.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog, which) -> {
            AcompanharDITask acompanharTask = acompanharDITask();
            acompanharTask.setDI(listAdapter.getItem(position));
            acompanharTask.setOperacao(DI.OPERACAO_DESACOMPANHAR);
            acompanharTask.execute();
        });
		alertDialog.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
		alertDialog.create().show();
	}

	/**
	 * The message is chosen by the first matching instanceof check. ErroGenericoServidorException
	 * shows the exception's own message, and unmatched types fall back to the same text as
	 * AmbienteIndisponivelException.
	 */
	private void tratarExcecao(Exception exception) {
		WeakReference<HistoricoDIActivity> activityRef = new WeakReference<>(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(activityRef.get());
		alert.setTitle(getString(R.string.alertDialogTitle));
		alert.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
		if (exception instanceof AmbienteIndisponivelException) {
			alert.setMessage(getString(R.string.Erro99));
		} else if (exception instanceof NenhumRegistroEncontradoException) {
			alert.setMessage(getString(R.string.Erro03));
		} else if (exception instanceof ParametrosNaoInformadosException) {
			alert.setMessage(getString(R.string.erroDINaoInformada));
		} else if (exception instanceof ParametrosInvalidosException) {
			alert.setMessage(getString(R.string.erroDIInvalido));
		} else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
			alert.setMessage(getString(R.string.Erro02));
		} else if (exception instanceof NoNetworkException) {
			alert.setMessage(getString(R.string.erroSemConexao));
		} else if (exception instanceof TimeoutException) {
			alert.setMessage(getString(R.string.erroTimeout));
		} else if (exception instanceof ErroGenericoServidorException) {
			alert.setMessage(exception.getMessage());
		} else {
			alert.setMessage(getString(R.string.Erro99));
		}
		alert.create().show();
	}
}
