/*
 * Screen where the user types an NCM code, or picks one from stored favorites, to run an import
 * simulation query. Each search goes through buttonAction, which fetches a token and waits so the
 * progress shows for at least two seconds; startNCMActivity then runs ConsultaNCMTask. When the
 * server asks for a captcha, the user goes to CaptchaActivity, and onActivityResult repeats the
 * query with the returned token and answer. A successful query opens SimuladorActivity, and
 * failures become alert messages in tratarExcecao. On the favorites list, a long press starts an
 * action mode that selects rows, and the discard action deletes them in the background and reloads
 * the list from storage.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.FavoritosNCMAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaNCMTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.widget.NCMEditText;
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
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class HistoricoSimuladorActivity extends RFBListActivity<NCM> {

	private static final String TAG = HistoricoSimuladorActivity.class.getSimpleName();

	private NCMEditText edittextNCM;
	private ImageButton buttonPesquisar;
	private Captcha captcha;
	public ListView listView;
	private boolean realizaConsulta = true;
	
	protected ProgressBar progressBar;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(ImportadorApplication.localeManager.setLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historico_simulador);

		Uri data = this.getIntent().getData();

		// This must run before initLayout, which reads realizaConsulta. A link with scheme
		// importador and host simulador opens the screen empty, without an automatic query.
		if(data != null && data.getScheme().equals("importador") && data.getHost().equals("simulador")) {
			realizaConsulta = false;
		}

		initToolBar();
		// loadScreenObjects has to come first: initLayout and the listener setup use the views it
		// finds, and initLayout may start a query at once.
		loadScreenObjects();
		initLayout();
		initListView();
		initListeners();
		new Analytics(this).setScreenHint("Acionou Simula Importação");
	}

	@Override
	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

		toolBar.setNavigationOnClickListener(v -> onBackPressed());
	}

	@Override
	protected void updateData() {
		// Favorites are reloaded off the main thread, and the new adapter from consultaFavoritos
		// is attached to the ListView only in onPostExecute, on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				consultaFavoritos();
				return null;
			}

			protected void onPostExecute(Void result) {
				listView.setAdapter(listAdapter);
			}
		}.execute();
	}

	private void loadScreenObjects() {
		progressBar = findViewById(R.id.progress);
		listView = findViewById(R.id.listview_favoritos_ncm);
		edittextNCM = findViewById(R.id.edittext_ncm);
		buttonPesquisar = findViewById(R.id.button_pesquisar);
	}

	private void initLayout() {
		// One progress dialog is built and hidden right away. onActionItemClicked shows and hides
		// it again around the favorites delete.
		dialog = ProgressDialog.show(this, this.getString(R.string.alertDialogTitle),
				this.getString(R.string.textview_processando), true);
		dialog.hide();

		edittextNCM.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edittextNCM.getEditText().setHint(getString(R.string.edittext_hint_ncm));
		edittextNCM.getEditText().setTextColor(Color.BLACK);

		// When the screen opens with extras, such as codigoNCM from NCMActivity's menu, the code
		// is filled in and searched at once, unless a simulador link turned realizaConsulta off.
		if(getIntent().getExtras() != null && realizaConsulta) {
			edittextNCM.getEditText().setText(getIntent().getStringExtra("codigoNCM"));
			buttonAction();
		}
	}

	private void initListeners() {
		edittextNCM.getEditText().setOnEditorActionListener((v, actionId, event) -> {
			// The keyboard's search key, or a hardware Enter on key-down, runs the same search as
			// the button; returning true consumes the event.
			if(actionId == EditorInfo.IME_ACTION_SEARCH ||
					(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			{
				buttonAction();
				return true;
			}
			return false;
		});

		buttonPesquisar.setOnClickListener(v -> buttonAction());

	}

	/**
	 * Every search starts here. ObterTokenTask runs first; on error its dialog is closed and the
	 * error is shown, otherwise the NCM query follows after a delay.
	 */
	private void buttonAction() {
		new ObterTokenTask(this, false) {
			long inicio;
			long fim;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				inicio = Calendar.getInstance().getTimeInMillis();
				fim = 0;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (exception != null) {
					getDialog().dismiss();

					tratarExcecao(exception);

				} else {
					// onPreExecute resets fim to 0 and nothing else sets it, so the end time is
					// always taken here.
					if (fim == 0) {
						fim = Calendar.getInstance().getTimeInMillis();
					}

					long delay = 0;

					long tempoExecucao = fim - inicio;

					// The wait is padded to at least two seconds from onPreExecute: a token
					// fetched in 500 ms gives a delay of 1500 ms, and one that takes 2500 ms gives
					// 0.
					if (tempoExecucao < 2000) {
						delay = 2000 - tempoExecucao;
					}

					// The token task's dialog is handed on, so the query task can close it when it
					// finishes.
					new Handler().postDelayed(() -> startNCMActivity(getDialog()), delay);
				}
			}
		}.execute();
	}

	private void startNCMActivity(ProgressDialog progressDialog) {
		// First attempt, with no captcha token or answer.
		startNCMActivity(null, null, progressDialog);
	}

	private void startNCMActivity(String tokenCaptcha, String resposta, ProgressDialog progressDialog) {
		new Analytics(this).setScreenHint("Pedido de Simula Importação");

		// The second argument is true only when a dialog was handed in; on the captcha retry from
		// onActivityResult it is false.
		ConsultaNCMTask consultaNCMTask = new ConsultaNCMTask(this, progressDialog != null) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The button is not clickable while the query runs, which blocks a second tap;
				// onPostExecute makes it clickable again on every outcome.
				buttonPesquisar.setClickable(false);
				inputMethodManager.hideSoftInputFromWindow(edittextNCM.getWindowToken(), 0);
			}

			@Override
			protected void onPostExecute(NCM result) {
				super.onPostExecute(result);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				buttonPesquisar.setClickable(true);
				buttonPesquisar.setBackgroundResource(android.R.color.transparent);

				if (exception != null) {
					// The server asked for a captcha. It goes to CaptchaActivity as JSON under
					// request code 1, and the answer comes back through onActivityResult.
					if (exception instanceof ExibirCaptchaException) {
						captcha = ((ExibirCaptchaException) exception).captcha;

						Intent intent = new Intent(activity, CaptchaActivity.class);
						intent.putExtra("result", new Gson().toJson(captcha));
						startActivityForResult(intent, 1);
					} else {
						tratarExcecao(exception);
					}
				} else {
					Intent intent = new Intent(HistoricoSimuladorActivity.this, SimuladorActivity.class);
					intent.putExtra("legislacao", result);
					// A null result or a null id is sent as id 0.
					intent.putExtra("legislacao_id", result != null && result._id != null ? result._id : 0);
					startActivity(intent);
				}
			}
		};
		// Code, token and answer are set before execute; on the first attempt the token and answer
		// are null.
		consultaNCMTask.setCodigoNCM(edittextNCM.getEditText().getText().toString());
		consultaNCMTask.setTokenCaptcha(tokenCaptcha);
		consultaNCMTask.setResposta(resposta);
		consultaNCMTask.execute();
	}

	/**
	 * When CaptchaActivity asks for a reload, this loads a fresh captcha and reopens that screen.
	 * A null result with no exception is shown as the environment-unavailable message.
	 */
	private void exibirCaptcha() {
		new CaptchaTask(this, false) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (exception != null) {
					tratarExcecao(exception);
				} else if (result != null) {
					Intent intent = new Intent(activity, CaptchaActivity.class);
					intent.putExtra("result", result);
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

		// requestCode is not checked. RESULT_OK repeats the query with the token and answer the
		// user entered; any other result code leaves the screen as it is.
		if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
			exibirCaptcha();
		} else if (resultCode == Activity.RESULT_OK) {
			startNCMActivity(data.getStringExtra("token"), data.getStringExtra("resposta"), null);
		}
	}

	/**
	 * Replaces listData and listAdapter with new objects read from storage. Callers must still set
	 * listAdapter on listView, on the main thread, for the list to change.
	 */
	public void consultaFavoritos() {
		listData = NCM.consultarFavoritos();
		listAdapter = new FavoritosNCMAdapter(this, listData);
		listAdapter.notifyDataSetChanged();
	}

	private void initListView() {
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// In action mode, a tap toggles the row's selection and invalidate reruns
			// onPrepareActionMode to update the count; otherwise the row's code is searched.
			if (mActionMode != null) {
				listAdapter.toggleChecked(position);
				mActionMode.invalidate();
			} else {
				edittextNCM.getEditText().setText(listAdapter.getItem(position).codigoNCM);
				buttonAction();
			}
		});


		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			// A long press outside action mode selects that row and opens the mode; during the
			// mode it returns false and leaves the event unconsumed.
			if (mActionMode == null) {
				listAdapter.setChecked(position, true);
				setActionMode();
				listAdapter.notifyDataSetChanged();
			} else {
				return false;
			}

			return true;
		});
	}

	public void setActionMode() {
		// startSupportActionMode calls onCreateActionMode, which switches the adapter to multi
		// mode and stores the mode. invalidate then runs onPrepareActionMode to set the title and
		// menu.
		mActionMode = startSupportActionMode(this);

		if(mActionMode != null) {
			mActionMode.invalidate();
		}
	}

	/**
	 * Maps each known exception type to its message. ErroGenericoServidorException shows its own
	 * message, and any other type gets the same text as AmbienteIndisponivelException.
	 */
	private void tratarExcecao(Exception e) {
		WeakReference<Activity> weakActivity = new WeakReference<Activity>(this);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(weakActivity.get());

		alertDialog.setTitle(this.getString(R.string.alertDialogTitle));
		alertDialog.setPositiveButton(this.getString(R.string.alertDialogButtonPositive), null);

		if (e instanceof AmbienteIndisponivelException) {
			alertDialog.setMessage(this.getString(R.string.Erro99));
		} else if (e instanceof  NenhumRegistroEncontradoException) {
			alertDialog.setMessage(this.getString(R.string.Erro03));
		} else if (e instanceof ParametrosNaoInformadosException) {
			alertDialog.setMessage(this.getString(R.string.erroNCMNaoInformada));
		} else if (e instanceof ParametrosInvalidosException) {
			alertDialog.setMessage(this.getString(R.string.erroNCMInvalido));
		} else if (e instanceof UsuarioSemPermissaoDeAcessoException) {
			alertDialog.setMessage(this.getString(R.string.Erro02));
		} else if (e instanceof NoNetworkException) {
			alertDialog.setMessage(this.getString(R.string.erroSemConexao));
		} else if (e instanceof TimeoutException) {
			alertDialog.setMessage(this.getString(R.string.erroTimeout));
		} else if (e instanceof ErroGenericoServidorException) {
			alertDialog.setMessage(e.getMessage());
		} else {
			alertDialog.setMessage(this.getString(R.string.Erro99));
		}

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rfb_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();

		if (id == R.id.action_info) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle(this.getString(R.string.ajuda_simulador_titulo));
			alertDialog.setPositiveButton(this.getString(R.string.alertDialogButtonPositive), null);
			alertDialog.setMessage(Html.fromHtml(getString(R.string.ajuda_simulador_texto)));

			AlertDialog alert = alertDialog.create();
			// Dimming is turned on with an amount of 0, so the screen behind the help dialog is
			// not darkened.
			alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
			lp.dimAmount= 0f;
			alert.getWindow().setAttributes(lp);
			alert.show();
		}

		// Returns true for every item, not only for the info action.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		listAdapter.enterMultiMode();
		this.mActionMode = mode;

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is rebuilt on each invalidate. With three rows checked, the title is 3 followed
		// by the selected label; at zero the mode finishes, which calls onDestroyActionMode.
		menu.clear();

		int qtItensSelecionados = listAdapter.getCheckedItemCount();
		mode.setTitle(qtItensSelecionados + " " + this.getString(R.string.library_selected));

		if (qtItensSelecionados != 0) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.rfb_discard, menu);
		} else {
			mode.finish();
		}

		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if(item.getItemId() == R.id.action_discard) {
			// Checked positions are taken now, before the confirmation dialog, and are deleted row
			// by row in the background.
			final Set<Integer> checkedItems = listAdapter.getCheckedItems();

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(this.getString(R.string.alertDialogHistoricoMessage));
			alertDialog.setTitle(this.getString(R.string.alertDialogTitle));
			alertDialog.setPositiveButton(this.getString(R.string.alertDialogSimButton),
					(dialogInterface, which) -> new AsyncTask<Void, Void, Void>() {
						protected void onPreExecute() {
							dialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {
							for (Integer position : checkedItems) {
								NCM currentItem = listAdapter.getItem(position);
								currentItem.delete();
							}

							// The old data on screen is emptied on the main thread, where the
							// ListView reads it, then consultaFavoritos builds a new list and a
							// new adapter from storage.
							final List<NCM> listaExibida = listData;
							final RFBBaseAdapter<NCM> adapterExibido = listAdapter;
							runOnUiThread(() -> {
								listaExibida.clear();
								adapterExibido.clear();
								adapterExibido.notifyDataSetChanged();
							});

							consultaFavoritos();

							return null;
						}

						protected void onPostExecute(Void nulo) {
							// The mode is finished, and listAdapter, which is now the new one from
							// consultaFavoritos, leaves multi mode before it is attached to
							// listView.
							mActionMode.finish();
							listAdapter.exitMultiMode();

							listView.setAdapter(listAdapter);

							dialog.hide();
						}
					}.execute());
			alertDialog.setNegativeButton(this.getString(R.string.alertDialogNaoButton), null);

			AlertDialog alert = alertDialog.create();
			alert.show();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		listAdapter.exitMultiMode();
		mActionMode = null;
	}
}
