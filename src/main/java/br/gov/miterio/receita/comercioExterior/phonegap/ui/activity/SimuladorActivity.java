/*
 * Shows an NCM simulation screen with two tab pages. It fills the header from an NCM passed in the
 * launching Intent and lets the user star that NCM as a favourite. A query runs as a chain:
 * consultaNCM stores the chosen currency and runs ObterTokenTask, and after a minimum wait of two
 * seconds startNCMActivity runs ConsultaNCMTask for objNCM's code. If that task raises
 * ExibirCaptchaException, CaptchaActivity opens, and onActivityResult either fetches a new captcha
 * or reruns the query with the returned token and answer. A successful response replaces objNCM,
 * refreshes the header and hands the rates to calcular, which fills the simulation page and
 * reveals the share action; errors end in tratarExcecao.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NCM;
import br.gov.miterio.receita.comercioExterior.phonegap.model.SubItens;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.SimuladorTabsPagerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.AliquotasSIFragment;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.fragment.SimulacaoSIFragment;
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
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Simlulador Receita
 */
public class SimuladorActivity extends AppCompatActivity {

    /**
     * Set by onCreateOptionsMenu and read by calcular to reveal the share item, so it is null
     * until the options menu has been created.
     */
    public Menu menu;
    /**
     * Created and hidden in initLayout so that onDestroy has a dialog to dismiss.
     */
    public ProgressDialog dialog;
    public InputMethodManager inputMethodManager;
    protected Toolbar toolBar;
    private RelativeLayout relativeLayoutDataHoraLocal;
    private TextView textviewNCM, textviewData, textviewHora, textviewLocal;
    private ImageButton imageviewStar;
    private ImageButton imageviewStarMark;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SimuladorTabsPagerAdapter tabsPagerAdapter;

    /**
     * The NCM on screen: read from the Intent in initLayout, then replaced by each successful
     * query response. startNCMActivity reads its codigoNCM, so it must be non-null before
     * consultaNCM is called.
     */
    public NCM objNCM;
    /**
     * Kept from consultaNCM so that the rerun after the captcha screen queries in the same
     * currency.
     */
    private String moedaSelecionada;
    /**
     * Last captcha taken from an ExibirCaptchaException, which is sent as JSON to CaptchaActivity.
     */
    private Captcha captcha;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one the application's localeManager returns, so
        // resources read through this activity use that context.
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ncm);

        // Order matters: loadScreenObjects must run before initLayout and initListeners, which use
        // the views it looks up, and initLayout's marcarFavorito needs the star buttons.
        initToolBar();
        loadScreenObjects();
        initLayout();
        initTabBar();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // The hidden progress dialog is released with the screen.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Inicializa o menu
     */
    protected void initToolBar() {
        // Set a Toolbar to replace the ActionBar.
        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // The toolbar's back arrow behaves like the system Back button.
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Inicializar tela
     */
    protected void initTabBar() {

        tabLayout = findViewById(R.id.tabbar);
        viewPager = findViewById(R.id.viewpager);

        tabsPagerAdapter = new SimuladorTabsPagerAdapter(getSupportFragmentManager());
        // Keeps the selected tab in step with swipes, while setupWithViewPager takes the tab
        // titles from the adapter.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setBackgroundResource(R.color.background_white);
        viewPager.setAdapter(tabsPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so pages are not
        // destroyed when the user swipes away from them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // se o texto for muito grande, mostrar em uma linha só
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Relies on TabLayout's internal view tree: child 0 is taken as the strip holding one
            // view per tab, and child 1 of each tab view is taken as its title TextView.
            ViewGroup linearLayoutTab = (ViewGroup) tabLayout.getChildAt(0);
            ViewGroup contentLayoutTab = (ViewGroup) linearLayoutTab.getChildAt(i);
            TextView textViewTab = (TextView) contentLayoutTab.getChildAt(1);
            textViewTab.setMaxLines(1);
            textViewTab.setSingleLine(true);
            tabLayout.invalidate();
        }

    }

    /**
     * Carrega objetos de tela
     */
    private void loadScreenObjects() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageviewStar = findViewById(R.id.image_star);
        imageviewStarMark = findViewById(R.id.image_star_mark);
        textviewNCM = findViewById(R.id.tv_cabecalho_ncm);
        textviewData = findViewById(R.id.textview_restituicao_data);
        textviewHora = findViewById(R.id.textview_restituicao_hora);
        textviewLocal = findViewById(R.id.textview_restituicao_local);
        relativeLayoutDataHoraLocal = findViewById(R.id.relativelayout_datahoralocal);

    }

    /**
     * Inicializa tela
     */
    private void initLayout() {
        // The dialog is shown and hidden at once, so one dialog object exists for the activity's
        // whole life.
        dialog = ProgressDialog.show(SimuladorActivity.this,
                getString(R.string.alertDialogTitle),
                getString(R.string.textview_processando), true);
        dialog.hide();

        // The launching Intent may carry an NCM under "legislacao" and its row id under
        // "legislacao_id". Without an NCM the header is not filled and the date/time/place row
        // keeps the visibility set in the layout.
        objNCM = (NCM) getIntent().getSerializableExtra("legislacao");
        if (objNCM != null) {
            objNCM._id = getIntent().getIntExtra("legislacao_id", 0);
            // 0 is the default when the id extra is missing, so a missing id is stored as null
            // rather than 0.
            if (objNCM._id == 0) {
                objNCM._id = null;
            }
            // The header's description comes from the local sub-item lookup by code, not from the
            // Intent. Its text is the formatted code, " - ", then the description with HTML
            // special elements converted back. When no sub-item matches, the header line stays as
            // the layout set it.
            SubItens subItem = SubItens.buscarNCMPorCodigo(objNCM.codigoNCM);
            if (subItem != null) {
                objNCM.descricao = subItem.DS_SUB_ITEM;
                String codigoNCM = NCM.formatar(subItem.CD_SUB_ITEM);
                String descricaoNCM = Strings.desconverterElementosHTMLEspeciais(subItem.DS_SUB_ITEM, 0);
                textviewNCM.setText(codigoNCM + " - " + descricaoNCM);
            }

            textviewData.setText(objNCM.data);
            textviewHora.setText(objNCM.hora);
            textviewLocal.setText(objNCM.local);
            relativeLayoutDataHoraLocal.setVisibility(View.VISIBLE);
        }

        // Also runs when no NCM was passed, which shows the empty star.
        marcarFavorito();
    }

    /**
     * Inicializar listeners
     */
    private void initListeners() {

        imageviewStar.setClickable(true);
        imageviewStarMark.setClickable(true);

        // Both stars call setFavorito. marcarFavorito then decides from the stored favourite state
        // which star is visible, so the pair acts as one toggle button.
        imageviewStar.setOnClickListener((View v) -> setFavorito());
        imageviewStarMark.setOnClickListener((View v) -> setFavorito());
    }

    /**
     * Marcar NCM como favorita
     */
    private void marcarFavorito() {
        imageviewStar.setBackgroundColor(Color.TRANSPARENT);
        imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);
        // Exactly one star is visible: the filled one when objNCM is stored as a favourite, and
        // otherwise the empty one, including when objNCM is null.
        if (objNCM != null && NCM.isFavorito(objNCM.codigoNCM)) {
            imageviewStar.setVisibility(View.GONE);
            imageviewStarMark.setVisibility(View.VISIBLE);
        } else {
            imageviewStar.setVisibility(View.VISIBLE);
            imageviewStarMark.setVisibility(View.GONE);
        }
    }

    /**
     * Salvar NCM como favorito
     */
    public void setFavorito() {
        // A false return shows the limit message. The limit only fills that message's text.
        if (NCM.setFavorito(this.objNCM)) {
            // On success the stars are redrawn from the stored state instead of being flipped
            // locally.
            this.marcarFavorito();
        } else {
            Utils.mensagemDeAlerta(
                    getString(R.string.alertDialogTitle),
                    getString(R.string.alertDialogButtonPositive),
                    this,
                    String.format(
                            getResources().getString(R.string.favoritoLimiteExcedido),
                            NCM.MAX_HISTORICO_CONSULTA_NCM));
        }
    }


    /**
     * Consultar NCM
     *
     * @param moeda
     */
    public void consultaNCM(String moeda) {
        this.moedaSelecionada = moeda;

        // The token task's own onPostExecute is replaced here. Its dialog, from getDialog(), is
        // passed on to the query, so one progress dialog covers both steps.
        new ObterTokenTask(this, false) {

            long inicio;
            long fim;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Start time of the token step, used in onPostExecute to work out how long the
                // step took.
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
            }

            @Override
            protected void onPostExecute(Void v) {

                if (exception != null) {
                    // On failure the dialog is closed here, because no query follows to close it.
                    getDialog().dismiss();
                    tratarExcecao(exception);
                } else {
                    long tempo = 2000;

                    if (fim == 0) {
                        //continua a animacao enquanto o tempo do ObterTokenTask nao chega ao tempo minimo de 2 segundos
                        fim = Calendar.getInstance().getTimeInMillis();
                        tempo = fim - inicio;
                        // Example: a token step of 600 ms gives a delay of 1400 ms, and one of
                        // 2500 ms gives 0, so the whole step lasts at least 2000 ms.
                        tempo = (tempo < 2000) ? 2000 - tempo : 0;
                    }

                    // The Handler is bound to the main thread, where onPostExecute runs, so the
                    // query also starts from the main thread.
                    new Handler().postDelayed(() -> startNCMActivity(getDialog()), tempo);
                }

            }
        }.execute();

    }

    /**
     * Used for the first attempt: it passes no captcha token or answer and reuses the token step's
     * dialog.
     */
    private void startNCMActivity(ProgressDialog progressDialog) {
        startNCMActivity(null, null, progressDialog);
    }

    private void startNCMActivity(String tokenCaptcha, String resposta, ProgressDialog progressDialog) {

        // The second argument is true on the first attempt, which carries the token step's dialog,
        // and false on the rerun after a captcha.
        ConsultaNCMTask consultaNCMTask = new ConsultaNCMTask(this, progressDialog != null) {
            @Override
            protected void onPostExecute(NCM ncmResponse) {

                super.onPostExecute(ncmResponse);

                // Only the dialog handed in is closed; the captcha rerun has none.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (exception != null) {

                    if (exception instanceof ExibirCaptchaException) {
                        // The captcha is opened with request code 1. onActivityResult checks only
                        // the result code, not the request code.
                        captcha = ((ExibirCaptchaException) exception).captcha;
                        Intent intent = new Intent(activity, CaptchaActivity.class);
                        intent.putExtra("result", new Gson().toJson(captcha));
                        startActivityForResult(intent, 1);
                    } else {
                        tratarExcecao(exception);
                    }
                } else {
                    // objNCM is replaced by the response, which has no description: the one taken
                    // from the local SUBITENS is carried over, so a favourite starred now keeps it.
                    ncmResponse.descricao = objNCM.descricao;
                    objNCM = ncmResponse;
                    textviewData.setText(objNCM.data);
                    textviewHora.setText(objNCM.hora);
                    textviewLocal.setText(objNCM.local);
                    // calcular needs the options menu to exist already, because it reads menu.
                    calcular(objNCM.aliquota_II, objNCM.aliquota_IPI, objNCM.aliquota_PIS, objNCM.aliquota_COF);
                }
            }
        };

        // Each run reads the current objNCM code and the stored currency. Token and answer are
        // null on the first attempt and come from CaptchaActivity on the rerun.
        consultaNCMTask.setCodigoNCM(objNCM.codigoNCM);
        consultaNCMTask.setMoeda(moedaSelecionada);
        consultaNCMTask.setTokenCaptcha(tokenCaptcha);
        consultaNCMTask.setResposta(resposta);
        consultaNCMTask.execute();
    }

    private void exibirCaptcha() {
        // Fetches a fresh captcha when CaptchaActivity asks for a reload. A null result without an
        // exception is reported as AmbienteIndisponivelException.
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
        // Any result code other than reload or RESULT_OK leaves the screen as it is and shows no
        // message.
        if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
            exibirCaptcha();
        } else if (resultCode == Activity.RESULT_OK) {
            // The rerun passes a null dialog, so ConsultaNCMTask is built with false and no outer
            // dialog is dismissed.
            startNCMActivity(data.getStringExtra("token"), data.getStringExtra("resposta"), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.rfb_compartilhar, menu);
        MenuItem itemCompartilhar = menu.findItem(R.id.action_share);
        // Share starts hidden and is shown only by calcular, once there is a result to share.
        itemCompartilhar.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:

                ScrollView body = findViewById(R.id._rootViewSimulador);
                View header = findViewById(R.id.layout_cabecalho);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                // The shared image is built from the scroll body, with the header view passed
                // separately. It is then handed out as a content URI through FileProvider so that
                // the receiving app can read the file.
                File imgFile = ImageUtil.gerarImagemParaCompatilhamento(body, false, (ViewGroup) header);

                share.putExtra(Intent.EXTRA_STREAM, getUriFromFile(imgFile));
                startActivity(Intent.createChooser(share, getText(R.string.actionmenu_share_with)));

                break;
        }

        // Returns true for every item, including items that are not handled here.
        return true;
    }

    /**
     * Marca os resultados calculados na tela
     *
     * @param aliquota_II
     * @param aliquota_IPI
     * @param aliquota_PIS
     * @param aliquota_COFINS
     */
    public void calcular(String aliquota_II, String aliquota_IPI, String aliquota_PIS,
                         String aliquota_COFINS) {

        // Fills the simulation page with the four rates, enables recalculation on the rates page,
        // then switches to the simulation page.
        menu.findItem(R.id.action_share).setVisible(true);
        ((SimulacaoSIFragment) tabsPagerAdapter.getItem(SimuladorTabsPagerAdapter.PAGE_SIMULACAO))
                .atualizarTela(aliquota_II, aliquota_IPI, aliquota_PIS, aliquota_COFINS);
        ((AliquotasSIFragment) tabsPagerAdapter.getItem(SimuladorTabsPagerAdapter.PAGE_ALIQUOTAS))
                .habilitarRecalcular(true);

        viewPager.setCurrentItem(SimuladorTabsPagerAdapter.PAGE_SIMULACAO);
    }

    /**
     * Tratar Erros
     *
     * @param exception
     */
    public void tratarExcecao(Exception exception) {
        WeakReference<Context> context = new WeakReference<Context>(SimuladorActivity.this);

        AlertDialog.Builder alert = new AlertDialog.Builder(context.get());

        alert.setTitle(getString(R.string.alertDialogTitle));
        alert.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

        // The first matching type picks a fixed message. Only ErroGenericoServidorException shows
        // the exception's own message, and any other type gets the same text as
        // AmbienteIndisponivelException.
        if (exception instanceof AmbienteIndisponivelException) {
            alert.setMessage(getString(R.string.Erro99));
        } else if (exception instanceof NenhumRegistroEncontradoException) {
            alert.setMessage(getString(R.string.Erro03));
        } else if (exception instanceof ParametrosNaoInformadosException) {
            alert.setMessage(getString(R.string.erroValorAduaneiroNaoInformado));
        } else if (exception instanceof ParametrosInvalidosException) {
            alert.setMessage(getString(R.string.erroNCMInvalido));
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

    private Uri getUriFromFile(File imgFile) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, "br.gov.miterio.receita.comercioExterior.phonegap.provider", imgFile);
    }

}
