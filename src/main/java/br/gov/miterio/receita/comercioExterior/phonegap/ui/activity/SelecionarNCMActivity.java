/*
 * Lists NCM sub-items passed in by the caller and, when one is tapped, gets a token and then
 * queries that NCM, opening NCMActivity with the result. updateData reads the list from the intent
 * on a background thread and attaches the adapter on the UI thread. The tapped code is kept in
 * codigoAtual because the query may be re-run after a round trip through CaptchaActivity, whose
 * result arrives in onActivityResult. The token step makes the query wait until at least two
 * seconds have passed since the token task started. Failures at each step end in tratarExcecao,
 * which maps exception types to alert messages.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.TransporteSubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.SelecionarNCMAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaNCMTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInvalidosException;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class SelecionarNCMActivity extends RFBListActivity<SubItens> {

    private Captcha captcha;

    /**
     * Set on each tap and read by every startNCMActivity call, including the retry after a
     * captcha, so the retry queries the same code.
     */
    private String codigoAtual;

    public ListView listView;
    protected ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_ncm);


        initToolBar();

        loadScreenObjects();
        initLayout();
        initListView();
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

        //// Sobreescrever as execuções desse método
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                //// Executa consulta dos favoritos
                consultaFavoritos();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                //// Executa o preenchimento da lista
                listView.setAdapter(listAdapter);

            }
        };
        task.execute();
    }

    private void loadScreenObjects() {
        progressBar = findViewById(R.id.progress);
        listView = findViewById(R.id.listview_favoritos_ncm);
    }

    private void initLayout() {
        // Creates the progress dialog field once and hides it at once, so the dialog object exists
        // without being visible.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle),
                getString(R.string.textview_processando), true);
        dialog.hide();
    }

    public void consultaFavoritos() {
        // Expects a TransporteSubItens under "list". A missing extra gives an empty list rather
        // than null, so the adapter always receives a list.
        TransporteSubItens transporte = (TransporteSubItens) getIntent().getSerializableExtra("list");
        if (transporte != null) {
            listData = transporte.list;
        } else {
            listData = new ArrayList<>();
        }
        listAdapter = new SelecionarNCMAdapter(this, listData);
        listAdapter.notifyDataSetChanged();
    }

    private void initListView() {
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            SubItens item = listAdapter.getItem(position);
            // The tapped item's CD_SUB_ITEM starts the token-then-query chain.
            buttonAction(item.CD_SUB_ITEM);
        });
    }

    private void buttonAction(String codigoNCM) {
        codigoAtual = codigoNCM;
        new ObterTokenTask(this, false) {

            long inicio;
            long fim;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Marks when the token task starts; fim is reset so the elapsed time is measured
                // once in onPostExecute.
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (exception != null) {

                    // Dismisses the task's dialog before showing the error alert.
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }

                    SelecionarNCMActivity.this.tratarExcecao(exception);

                } else {
                    // The wait is whatever remains of 2000 ms. If the token took 700 ms, diff is
                    // 700 and the query starts after 1300 ms. If it took 2500 ms, time becomes 0
                    // and the query starts at once.
                    long time = 2000; //Tempo em milisegundos

                    if (fim == 0) {
                        fim = Calendar.getInstance().getTimeInMillis();
                        long diff = fim - inicio;
                        if (diff < time) {
                            time = time - diff;
                        } else {
                            time = 0;
                        }
                    }
                    //// Chama startNCMActivity() somente após completar 2 segundos desde o início da tarefa
                    new Handler().postDelayed(() -> SelecionarNCMActivity.this.startNCMActivity(getDialog()), time);
                }

            }
        }.execute();
    }

    private void startNCMActivity(ProgressDialog dialog) {
        // First attempt for a code: no captcha token or answer yet.
        startNCMActivity(null, null, dialog);
    }

    private void startNCMActivity(String tokenCaptcha, String resposta, ProgressDialog progressDialog) {
        //// Tarefa responsável por consultar a NCM
        ConsultaNCMTask task = new ConsultaNCMTask(this) {

            @Override
            protected void onPostExecute(NCM legislacao) {
                super.onPostExecute(legislacao);

                // progressDialog is null on the retry path from onActivityResult, hence the null
                // check.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                if (exception != null) {
                    // A captcha demand from the server is serialized to JSON under "result" and
                    // sent to CaptchaActivity with request code 1; its answer returns through
                    // onActivityResult.
                    if (exception instanceof ExibirCaptchaException) {
                        SelecionarNCMActivity.this.captcha = ((ExibirCaptchaException) exception).captcha;

                        Intent intent = new Intent(activity, CaptchaActivity.class);

                        String json = new Gson().toJson(SelecionarNCMActivity.this.captcha);
                        intent.putExtra("result", json);
                        SelecionarNCMActivity.this.startActivityForResult(intent, 1);
                    } else {
                        SelecionarNCMActivity.this.tratarExcecao(exception);
                    }
                } else {

                    Intent intent = new Intent(SelecionarNCMActivity.this, NCMActivity.class);
                    intent.putExtra("legislacao", legislacao);
                    // Passes 0 when the result or its _id is null, otherwise the id as an int.
                    intent.putExtra("legislacao_id", legislacao == null || legislacao._id == null ? 0 : legislacao._id.intValue());
                    SelecionarNCMActivity.this.startActivity(intent);
                }

            }
        };
        //Define a NCM a ser pesquisada
        task.setCodigoNCM(codigoAtual);

        //Define o token e a resposta do Captcha (se houver)
        task.setTokenCaptcha(tokenCaptcha);
        task.setResposta(resposta);
        // Both captcha values are null on the first attempt and set only when called from
        // onActivityResult.
        task.execute();
    }

    private void exibirCaptcha() {
        CaptchaTask task = new CaptchaTask(this, false) {
            @Override
            protected void onPostExecute(String captchaJson) {
                super.onPostExecute(captchaJson);

                if (exception != null) {
                    SelecionarNCMActivity.this.tratarExcecao(exception);
                } else {
                    // A null JSON with no exception is reported as the environment being
                    // unavailable.
                    if (captchaJson != null) {
                        Intent intent = new Intent(activity, CaptchaActivity.class);

                        intent.putExtra("result", captchaJson);
                        SelecionarNCMActivity.this.startActivityForResult(intent, 1);
                    } else {
                        SelecionarNCMActivity.this.tratarExcecao(new AmbienteIndisponivelException());
                    }
                }

            }
        };

        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. A reload request fetches a new captcha, while RESULT_OK
        // re-runs the query for codigoAtual with the token and answer and no progress dialog. Any
        // other result, such as a cancel, does nothing.
        if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
            exibirCaptcha();
        } else if (resultCode == RESULT_OK) {
            startNCMActivity(data.getStringExtra("token"), data.getStringExtra("resposta"), null);
        }
    }

    /**
     * Tratamento de excessões
     */
    private void tratarExcecao(Exception exception) {

        WeakReference<Context> context = new WeakReference<>(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
        builder.setTitle(getString(R.string.alertDialogTitle));
        builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

        // ErroGenericoServidorException shows the server's own message. Any type not listed falls
        // back to Erro99, the same message used for AmbienteIndisponivelException.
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
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
