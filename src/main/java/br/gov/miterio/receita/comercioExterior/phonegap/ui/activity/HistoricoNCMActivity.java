/*
 * Shows the NCM history and favorites tabs and runs NCM code lookups. A lookup first runs
 * ObterTokenTask, then ConsultaNCMTask; success opens NCMActivity with the result, and a captcha
 * request from the server opens CaptchaActivity, whose answer re-runs the query through
 * onActivityResult. buttonAction stores the current code, button, keyboard manager and text field
 * in fields that the query task reads later, and one progress dialog is reused for the life of the
 * screen. consultaFavoritos fills listData and listAdapter, which the discard menu and the
 * multi-select action mode (this class is its callback) use to delete favorites.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.FavoritosNCMAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.HistoricoNCMTabsPagerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaNCMTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInvalidosException;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own ActionMode.Callback, passed in setActionMode, so selection and deletion of
 * favorites is handled by the methods below.
 */
public class HistoricoNCMActivity extends AppCompatActivity implements ActionMode.Callback {
	public ListView listView;
	public ProgressDialog dialog;
	protected Toolbar toolBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HistoricoNCMTabsPagerAdapter tabsPagerAdapter;
	public Button btnPesquisar;
	public InputMethodManager inputMethodManager;
	public EditText editTextCodigo;
	/**
	 * Favorites on screen; stays null until consultaFavoritos runs, which onPrepareOptionsMenu
	 * checks before showing the discard action.
	 */
	public List<NCM> listData;
	public FavoritosNCMAdapter listAdapter;
	public ActionMode mActionMode;
	/**
	 * Code from the last buttonAction call, reused by onActivityResult to repeat the query once
	 * the captcha is answered.
	 */
	public String codigoAtual;
	/**
	 * Last captcha taken from an ExibirCaptchaException, serialized into the intent for
	 * CaptchaActivity.
	 */
	public Captcha captcha;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by the one returned from the locale manager, so resources
        // resolve in the app's chosen locale from the start.
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(base));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_historico_ncm);

		initToolBar();
		initTabBar();

		// The dialog is created shown and then hidden at once, so one instance is reused later
		// through show() and hide() until onDestroy dismisses it.
		dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);
		dialog.hide();

		// Restores the tab saved under the key "tab", falling back to the first tab when the key
		// is absent.
		if (savedInstanceState != null) viewPager.setCurrentItem(savedInstanceState.getInt("tab", 0), true);

		new Analytics(this).setScreenHint("Acionou Consulta NCM");
	}

	@Override
	protected void onDestroy() {
		// The hidden progress dialog is released with the screen.
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start reloads the favorites off the main thread; onPostExecute runs on the main
		// thread, where the pager is switched to the second tab (index 1) if at least one favorite
		// exists.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			List<NCM> lista;

			@Override protected Void doInBackground(Void... voids) {
				lista = NCM.consultarFavoritos();
				return null;
			}

			@Override protected void onPostExecute(Void aVoid) {
				if (lista.size() > 0) viewPager.setCurrentItem(1, true);
			}
		};
		task.execute();
	}

	protected void initToolBar() {
		toolBar = findViewById(R.id.toolbar);

		setSupportActionBar(toolBar);

		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		// The toolbar back arrow goes through onBackPressed, so it acts like the system back key.
		toolBar.setNavigationOnClickListener(v -> onBackPressed());
	}

	protected void initTabBar() {
		tabLayout = findViewById(R.id.tabbar);
		viewPager = findViewById(R.id.viewpager);
		tabsPagerAdapter = new HistoricoNCMTabsPagerAdapter(getSupportFragmentManager());

		// Keeps the tab indicator in step with swipes; setupWithViewPager below builds the tabs
		// from the adapter, so it must come after setAdapter.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		viewPager.setBackgroundResource(R.color.background_white);
		viewPager.setAdapter(tabsPagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The discard action appears only on the second tab with a non-empty favorites list; both
		// branches return true so the menu is still displayed.
		if (viewPager.getCurrentItem() == 1 && listData != null && listData.size() > 0) {
			menu.findItem(R.id.action_discard).setVisible(true);
			return true;
		}
		
		menu.findItem(R.id.action_discard).setVisible(false);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_historico_ncm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored and every item reports as handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_discard:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.alertDialogTitle));
				builder.setMessage(getString(R.string.alertDialogDiscardFavoritasMessage));
				// On confirmation each favorite is deleted from storage, then the list and adapter
				// are emptied; an empty list makes this a no-op.
				builder.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog, which) -> {
                    if (listData.size() > 0) {
                        for (NCM ncm : listData) ncm.delete();
                        listData.clear();
                        listAdapter.clear();
                        listAdapter.notifyDataSetChanged();
                        listView.invalidate();
                    }
                });
				builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
				builder.create().show();
				break;
			case R.id.action_info:
				AlertDialog.Builder info = new AlertDialog.Builder(this);
				info.setTitle(getString(R.string.ajuda_consulta_ncm_titulo));
				info.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
				// The help text is an HTML string resource rendered through Html.fromHtml.
				info.setMessage(Html.fromHtml(getString(R.string.ajuda_consulta_ncm_texto)));

	        	AlertDialog alert = info.create();
	        	// The dim flag is kept but dimAmount is set to 0, so the screen behind the help
	        	// dialog is not darkened.
	        	alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	        	WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
	        	lp.dimAmount = 0.0f;

			    alert.getWindow().setAttributes(lp);
			    alert.show();
		        break;
		}
		return true;
	}

	/**
	 * Passing null views means no button or keyboard handling, and the query uses the task's or
	 * the activity's own progress dialog.
	 */
	public void buttonAction(String codigo) {
		buttonAction(codigo, null, null, null, null);
	}

	/**
	 * The views are kept in fields read by the query task; a later call overwrites them.
	 * ObterTokenTask receives true only when the caller supplies its own dialog.
	 */
	public void buttonAction(String codigo, Button btnPesquisar, InputMethodManager inputMethodManager, EditText editTextCodigo, ProgressDialog progressDialog) {
		this.codigoAtual = codigo;
		this.btnPesquisar = btnPesquisar;
		this.inputMethodManager = inputMethodManager;
		this.editTextCodigo = editTextCodigo;
		ObterTokenTask task = new ObterTokenTask(this, progressDialog != null) {
			long inicio, fim;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Start time taken here; fim is reset so the elapsed time is measured at
				// completion.
				inicio = Calendar.getInstance().getTimeInMillis();
				fim = 0L;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// On failure the caller's dialog is hidden and the task's own dialog dismissed
				// before the error message appears.
				if (exception != null) {
					if (progressDialog != null) {
						progressDialog.hide();
					}
					if (getDialog() != null) {
						getDialog().dismiss();
					}
					tratarExcecao(exception);
				} else {
					// Evita flicker quando a task termina muito rápido, mantendo o dialog visível por pelo menos 2 segundos:
					if (fim == 0L) {
						fim = Calendar.getInstance().getTimeInMillis();
					}
					// Example: a token obtained in 500 ms gives a wait of 1500 ms; one taking 2500
					// ms gives no wait.
					long tempoExecucao = fim - inicio;
					long tempoEspera = 0L;
					if (tempoExecucao < 2000L) {
						tempoEspera = 2000L - tempoExecucao;
					}
					final Handler handler = new Handler();
					// The dialog handed on is the caller's if given, else the token task's, so the
					// same indicator stays up through the query until ConsultaNCMTask finishes.
					handler.postDelayed(() -> startNCMActivity(codigo, progressDialog == null ? getDialog() : progressDialog), tempoEspera);
				}
			}
		};
		task.execute();
	}

	/**
	 * First attempt at a query, with no captcha token or answer.
	 */
	private void startNCMActivity(String codigo, ProgressDialog progressDialog) {
		startNCMActivity(codigo, null, null, progressDialog);
	}

	private void startNCMActivity(String codigo, String tokenCaptcha, String resposta, ProgressDialog progressDialog) {
		ConsultaNCMTask consultaNCMTask = new ConsultaNCMTask(this) {
			// The task's activity is cast back to this class to reach its shared progress dialog.
			private final HistoricoNCMActivity context = (HistoricoNCMActivity) activity;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressDialog == null) {
					// The activity's reused dialog is shown only when no dialog was handed in, as
					// on the retry after a captcha.
					context.dialog.show();
				}
				if (btnPesquisar != null) {
				    // The button is disabled during the query so it cannot be submitted twice, and
				    // the soft keyboard is hidden when both keyboard manager and field are known.
				    btnPesquisar.setClickable(false);
				}
				if (inputMethodManager != null && editTextCodigo != null) {
					inputMethodManager.hideSoftInputFromWindow(editTextCodigo.getWindowToken(), 0);
				}
			}

			@Override
			protected void onPostExecute(NCM ncm) {
				super.onPostExecute(ncm);
				// A handed-in dialog is dismissed, while the activity's own dialog is only hidden
				// so it can be shown again; the button is re-enabled before branching so every
				// outcome restores it.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (context.dialog.isShowing()) {
					context.dialog.hide();
				}
				if (btnPesquisar != null) {
					btnPesquisar.setClickable(true);
				}

				if (exception != null) {
					if (exception instanceof ExibirCaptchaException) {
						// Exibe o captcha solicitado pelo servidor:
						captcha = ((ExibirCaptchaException) exception).captcha;
						Intent intentCaptcha = new Intent(activity, CaptchaActivity.class);
						// The captcha goes as JSON under "result", the same key exibirCaptcha
						// uses, with request code 1.
						intentCaptcha.putExtra("result", new Gson().toJson(captcha));
						startActivityForResult(intentCaptcha, 1);
					} else {
						// FLUXO DE EXCEÇÕES PADRÃO:
						tratarExcecao(exception);
					}
				} else {
					// FLUXO PADRÃO DE POS-CONSULTA DE SUCESSO:
					Intent intent = new Intent(HistoricoNCMActivity.this, NCMActivity.class);
					intent.putExtra("legislacao", ncm);
					// The id extra falls back to 0 when the result or its _id is null.
					intent.putExtra("legislacao_id", (ncm != null && ncm._id != null) ? ncm._id.intValue() : 0);
					startActivity(intent);
				}
			}
		};
		// Token and answer are null on the first attempt and filled on the captcha retry.
		consultaNCMTask.setCodigoNCM(codigo);
		consultaNCMTask.setTokenCaptcha(tokenCaptcha);
		consultaNCMTask.setResposta(resposta);
		consultaNCMTask.execute();
	}

	/**
	 * Fetches a new captcha; a null JSON without an exception is reported as an unavailable
	 * environment.
	 */
	public void exibirCaptcha() {
		CaptchaTask task = new CaptchaTask(this, false) {
			@Override
			protected void onPostExecute(String jsonCaptcha) {
				super.onPostExecute(jsonCaptcha);
				if (exception != null) {
					tratarExcecao(exception);
				} else {
					if (jsonCaptcha != null) {
						Intent intentCaptcha = new Intent(activity, CaptchaActivity.class);
						intentCaptcha.putExtra("result", jsonCaptcha);
						startActivityForResult(intentCaptcha, 1);
					} else {
						tratarExcecao(new AmbienteIndisponivelException());
					}
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The request code is not checked: RESULT_RELOAD_CAPTCHA fetches a new captcha, RESULT_OK
		// re-runs the query for codigoAtual, and any other result code does nothing.
		if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
			exibirCaptcha();
		} else if (resultCode == Activity.RESULT_OK) {
			// Refaz a consulta com o token e a resposta do captcha recebidos via intent:
			startNCMActivity(codigoAtual, intent.getStringExtra("token"), intent.getStringExtra("resposta"), null);
		}
	}

	/**
	 * Maps each known exception type to a message; ErroGenericoServidorException shows the
	 * server's own message, and any other exception gets the same generic message as
	 * AmbienteIndisponivelException.
	 */
	private void tratarExcecao(Exception exception) {
		WeakReference<HistoricoNCMActivity> wrActivity = new WeakReference<>(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(wrActivity.get());
		builder.setTitle(getString(R.string.alertDialogTitle));
		builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

		if (exception instanceof AmbienteIndisponivelException) {
			builder.setMessage(getString(R.string.Erro99));
		} else if (exception instanceof NenhumRegistroEncontradoException) {
			builder.setMessage(getString(R.string.Erro03));
		} else if (exception instanceof ParametrosNaoInformadosException) {
			builder.setMessage(getString(R.string.erroNCMNaoInformada));
		} else if (exception instanceof ParametrosInvalidosException) {
			builder.setMessage(getString(R.string.erroNCMInvalido));
		} else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
			builder.setMessage(getString(R.string.Erro02));
		} else if (exception instanceof NoNetworkException) {
			builder.setMessage(getString(R.string.erroSemConexao));
		} else if (exception instanceof TimeoutException) {
			builder.setMessage(getString(R.string.erroTimeout));
		} else if (exception instanceof ErroGenericoServidorException) {
			builder.setMessage(exception.getMessage());
		} else {
			builder.setMessage(getString(R.string.Erro99));
		}

		builder.create().show();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Puts the adapter into multi-select and keeps the mode so the deletion task can finish
		// it.
		listAdapter.enterMultiMode();
		mActionMode = mode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is rebuilt on every prepare: the title shows the count, e.g. "3 " plus the
		// selected label; with zero selected the mode closes, otherwise the discard menu is
		// inflated.
		menu.clear();

		final int selectedItems = listAdapter.getCheckedItemCount();

		mode.setTitle(selectedItems + " " + getString(R.string.library_selected));

		if (selectedItems == 0) {
			mode.finish();
			return true;
		} else {
			mode.getMenuInflater().inflate(R.menu.rfb_discard, menu);
		}
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.action_discard) {
			// Checked positions are captured before the confirmation dialog, so the deletion acts
			// on this selection.
			final Set<Integer> checkedItems = listAdapter.getCheckedItems();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.alertDialogHistoricoMessage));
			builder.setTitle(getString(R.string.alertDialogTitle));
			builder.setPositiveButton(getString(R.string.alertDialogSimButton), (dialogInterface, i) -> {
                new AsyncTask<Void, Void, Void>() {
                    private HistoricoNCMActivity context = HistoricoNCMActivity.this;

                    @Override protected void onPreExecute() {
                        context.dialog.show();
                    }

                    protected Void doInBackground(Void... params) {
                        for (Integer posicao : checkedItems) {
                            // Positions are resolved against the adapter still on screen, before
                            // consultaFavoritos replaces it.
                            listAdapter.getItem(posicao).delete();
                        }

                        // The list and adapter on screen are emptied on the main thread, where the
                        // ListView reads them, before onPostExecute attaches the new adapter.
                        final List<NCM> listaExibida = listData;
                        final FavoritosNCMAdapter adapterExibido = listAdapter;
                        runOnUiThread(() -> {
                            listaExibida.clear();
                            adapterExibido.clear();
                            adapterExibido.notifyDataSetChanged();
                        });

                        // Reloads the favorites from storage after the deletes, replacing listData
                        // and listAdapter with new objects.
                        HistoricoNCMActivity.this.consultaFavoritos();

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Ending the mode closes the selection; exitMultiMode then applies to the
                        // freshly loaded adapter, which is attached to the list before the dialog
                        // is hidden.
                        mActionMode.finish();
                        listAdapter.exitMultiMode();

                        listView.setAdapter(listAdapter);

                        context.dialog.hide();
                    }
                }.execute();
            });
			builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
			builder.create().show();

			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Leaving the mode clears multi-select on the adapter and drops the stored mode.
		listAdapter.exitMultiMode();
		mActionMode = null;
	}

	public void consultaFavoritos() {
		// Both fields get new objects rather than updating the existing adapter, so the caller
		// must attach the new adapter to the list view itself.
		listData = NCM.consultarFavoritos();
		listAdapter = new FavoritosNCMAdapter(this, listData);
		listAdapter.notifyDataSetChanged();
	}

	public void setActionMode() {
		// startSupportActionMode may return null, hence the check; invalidate makes
		// onPrepareActionMode refresh the title and menu at once.
		mActionMode = this.startSupportActionMode(HistoricoNCMActivity.this);
		if (mActionMode != null) {
			mActionMode.invalidate();
		}
	}
}
