/*
 * Shows one DI record handed over in the launching Intent: a header with its formatted number, a
 * channel icon, date, time and place, a tabbed pager over its history, and a star that starts or
 * stops following it through AcompanharDITask. onCreate sets up the toolbar, views, data, tabs and
 * listeners in that order, so objDI is read before the tab adapter takes its history and before
 * the stars are toggled. One ProgressDialog, created hidden in initLayout, is shown by each task
 * before it runs and hidden after it. The share menu turns the screen into an image sent through a
 * FileProvider URI, and task errors become alert messages in tratarExcecao.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.DITabsPagerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.AcompanharDITask;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.ref.WeakReference;

public class DIActivity extends AppCompatActivity {

    private TextView textviewNumeroDI;
    private ImageView imageviewCanal;
    private TextView textviewData;
    private TextView textviewHora;
    private TextView textviewLocal;
    private ViewPager viewPager;

    private TabLayout tabLayout;
    private DITabsPagerAdapter tabsPagerAdapter;

    protected Toolbar toolBar;

    private ImageButton imageviewStar;
    private ImageButton imageviewStarMark;

    /**
     * Null when the Intent carries no "declaracao" extra. The code outside the task callbacks
     * checks for that, and the callbacks run only after setFavorito's null check.
     */
    public DI objDI;
    private RelativeLayout relativeLayoutDataHoraLocal;
    /**
     * One dialog reused by every follow or unfollow request. It is created in onCreate, which lets
     * onDestroy dismiss it unconditionally.
     */
    public ProgressDialog dialog;

    /**
     * Read from the "registros" extra, defaulting to 0, and checked against
     * DI.MAX_HISTORICO_CONSULTA_DI before a follow request.
     */
    public int totalItensHistorico;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the application's locale to the base context, so resources resolve in the
        // selected language.
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_di);

        initToolBar();

        // Views must be found before initLayout writes the DI data into them.
        loadScreenObjects();

        initLayout();

        // Comes after initLayout because the adapter is built from objDI's history, or from null
        // when no DI was passed.
        initTabBar();

        // Attached last, so a star tap cannot reach setFavorito before the data and the dialog are
        // ready.
        initListeners();

        // The badge counter is refreshed only for a DI that is already followed.
        if(objDI != null && objDI.acompanhamento == 1){
            DI.recarregarContadorBadge();
        }

    }

    @Override
    protected void onDestroy() {
        // The hidden progress dialog is released with the screen.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back opens the DI history screen with CLEAR_TOP, which
        // removes screens above an existing instance, and then closes this one.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, HistoricoDIActivity.class);
            intent.putExtra("notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The toolbar arrow reuses onBackPressed and so follows the same notification rule.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }


    protected void initTabBar() {
        tabLayout = findViewById(R.id.tabbar);
        viewPager = findViewById(R.id.viewpager);
        tabsPagerAdapter = new DITabsPagerAdapter(getSupportFragmentManager(), objDI != null ? objDI.listHistorico:null);
        // Set tab listener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setBackgroundResource(R.color.background_white);
        // Set the adapter for the pager
        viewPager.setAdapter(tabsPagerAdapter);
        // Set up the ViewPager with the sections adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadScreenObjects(){
        imageviewStar = findViewById(R.id.image_star);
        imageviewStarMark = findViewById(R.id.image_star_mark);
        textviewNumeroDI = findViewById(R.id.tv_cabecalho_di);
        imageviewCanal = findViewById(R.id.imageviewCanal);
        textviewData = findViewById(R.id.textview_restituicao_data);
        textviewHora = findViewById(R.id.textview_restituicao_hora);
        textviewLocal = findViewById(R.id.textview_restituicao_local);
        relativeLayoutDataHoraLocal = findViewById(R.id.relativelayout_datahoralocal);
    }

    private void initLayout(){

        // Created indeterminate and hidden straight away, so the task callbacks only toggle its
        // visibility.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);

        dialog.hide();

        objDI = (DI) getIntent().getSerializableExtra("declaracao");

        if(objDI != null) {

            // A missing "declaracao_id" gives 0, which becomes null on the next line. An id of 7
            // is kept as 7.
            objDI._id = getIntent().getIntExtra("declaracao_id", 0);
            objDI._id = objDI._id == 0 ? null : objDI._id;

            textviewNumeroDI.setText(DI.formatar(objDI.numDI));
            Drawable drawable = null;

            // The comparison ignores case, so "verde" and "VERDE" both match. Any other channel
            // value leaves drawable null, and the icon keeps whatever visibility the layout gives
            // it.
            if (objDI.canal.equalsIgnoreCase("Verde")) {
                drawable = getResources().getDrawable(R.drawable.canal_verde);
            } else if (objDI.canal.equalsIgnoreCase("Vermelho")) {
                drawable = getResources().getDrawable(R.drawable.canal_vermelho);
            } else if (objDI.canal.equalsIgnoreCase("Amarelo")) {
                drawable = getResources().getDrawable(R.drawable.canal_amarelo);
            } else if (objDI.canal.equalsIgnoreCase("Cinza")) {
                drawable = getResources().getDrawable(R.drawable.canal_cinza);
            }

            if(drawable != null){
                imageviewCanal.setImageDrawable(drawable);
                imageviewCanal.setVisibility(View.VISIBLE);
            }

            textviewData.setText(objDI.data);
            textviewHora.setText(objDI.hora);
            textviewLocal.setText(objDI.local);
            relativeLayoutDataHoraLocal.setVisibility(View.VISIBLE);

        }

        totalItensHistorico = getIntent().getIntExtra("registros", 0);
        // Must follow the objDI assignment, because the star shown depends on acompanhamento.
        marcarFavorito();
    }

    private void initListeners() {
        // Both stars call the same handler, and the follow or unfollow choice comes from objDI's
        // state.
        imageviewStar.setClickable(true);
        imageviewStarMark.setClickable(true);
        imageviewStar.setOnClickListener((v) ->
            setFavorito()
        );
        imageviewStarMark.setOnClickListener((v) ->
            setFavorito()
        );
    }

    private void marcarFavorito() {

        // Afterwards only one star is visible: the marked one when acompanhamento is 1, and the
        // plain one in every other case, including a null objDI.
        imageviewStar.setBackgroundColor(Color.TRANSPARENT);
        imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);

        if(objDI != null && objDI.acompanhamento == 1){
            imageviewStar.setVisibility(View.GONE);
            imageviewStarMark.setVisibility(View.VISIBLE);
        }else{
            imageviewStar.setVisibility(View.VISIBLE);
            imageviewStarMark.setVisibility(View.GONE);
        }

    }

    public void setFavorito(){
        // Opened with no DI, there is nothing to follow.
        if(objDI == null) return;

        // A fresh task per tap, whose callbacks update this screen's dialog, stars and objDI.
        AcompanharDITask acompanharDITask = acompanharDITask();
        acompanharDITask.setDI(objDI);

        if(objDI.acompanhamento == 0){
            // A DI in a final situation cannot be followed, so the user is told its situation and
            // nothing is sent.
            if(DI.isCodigoDesacompanharDi(objDI.codSituacao)){
                Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, "Essa DI não pode ser acompanhada pois já está na sua situação final (" + objDI.situacao + ").");
                return;
            }
            // A follow is refused when the history count equals the maximum, and the maximum is
            // formatted into the alert text.
            if(totalItensHistorico == DI.MAX_HISTORICO_CONSULTA_DI){
                Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, String.format(getResources().getString(R.string.favoritoLimiteExcedido), DI.MAX_HISTORICO_CONSULTA_DI));
                return;
            }
            new Analytics(this).setScreenHint("Pedido de marcação de push de DI");
            // 0 marca para acompanhamento, 1 desmarca
            acompanharDITask.setOperacao(DI.OPERACAO_ACOMPANHAR);
            acompanharDITask.execute();
        }else{
            new Analytics(this).setScreenHint("Pedido de desmarcação de push de DI");
            acompanharDITask.setOperacao(DI.OPERACAO_DESACOMPANHAR);
            acompanharDITask.execute();
        }
    }

    private AcompanharDITask acompanharDITask() {
        return new AcompanharDITask(this) {
            protected void onPreExecute() {
                // The progress dialog covers the request until onPostExecute hides it.
                dialog.show();
            }
            protected void onPostExecute(Boolean result) {

                // An exception from the task wins over the result. A false result without an
                // exception leaves state and stars unchanged.
                if(exception != null) {
                    tratarExcecao(exception);
                }  else if(result && getOperacao() == DI.OPERACAO_ACOMPANHAR) {
                    new Analytics(DIActivity.this).setScreenHint("Resultado de marcação de push de DI");
                    // The in-memory flag and the stars change together, so a later tap sends the
                    // opposite operation.
                    objDI.acompanhamento = 1;
                    imageviewStar.setVisibility(View.GONE);
                    imageviewStarMark.setVisibility(View.VISIBLE);
                }else if(result && getOperacao() == DI.OPERACAO_DESACOMPANHAR){
                    new Analytics(DIActivity.this).setScreenHint("Resultado de desmarcação de push de DI");
                    objDI.acompanhamento = 0;
                    imageviewStar.setVisibility(View.VISIBLE);
                    imageviewStarMark.setVisibility(View.GONE);
                }
                // The dialog is hidden on every branch, including after an error alert.
                dialog.hide();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rfb_compartilhar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass return value is dropped, and the method reports every item as handled.
        super.onOptionsItemSelected(item);

        RelativeLayout layout;
        /* Handle item selection */
        File file;
        Uri uri;
        if (item.getItemId() == R.id.action_share) {

            new Analytics(this).setScreenHint("Pedido de compartilhar tela resultado DI");

            layout = findViewById(R.id._rootViewDI);
            // Renders the DI root view to an image file, passing the header view group to the
            // helper.
            file = ImageUtil.gerarImagemParaCompatilhamento(layout, false, (ViewGroup) findViewById(R.id.layout_cabecalho));

            uri = getUriFromFile(file);

            // Criar objeto Intent vazio
            Intent i = new Intent(Intent.ACTION_SEND);

            // colocar a imagem caminho  e ao objectivo!
            i.setType("image/png");
            // The file is handed over as a FileProvider content URI in EXTRA_STREAM, with
            // image/png as the declared type.
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // lançar o Intent!
            startActivity(Intent.createChooser(i, getText(R.string.actionmenu_share_with)));

            new Analytics(this).setScreenHint("Resultado de compartilhar tela resultado DI");
        }

        return true;

    }

    /**
     * getUriForFile throws IllegalArgumentException when the authority or the file location is not
     * configured for the provider, so the authority must match the declared provider.
     */
    private Uri getUriFromFile(File file) {
        /**
         * Essa implementacao respeita a policy do android para acessar files por outros apps
         */
        return FileProvider.getUriForFile(this, "br.gov.miterio.receita.comercioExterior.phonegap.provider", file);
    }

    public void tratarExcecao(Exception e){
        // Wraps this activity in a WeakReference and passes it to the overload that builds the
        // dialog.
        final WeakReference<DIActivity> diActivityWeakReference = new WeakReference<>(this);
        tratarExcecao(e, diActivityWeakReference);
    }

    public void tratarExcecao(Exception e, WeakReference<DIActivity> diActivityWeakReference){
        DIActivity activity = diActivityWeakReference.get();
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
        helpBuilder.setTitle(getString(R.string.alertDialogTitle));

        helpBuilder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) ->
                dialog.dismiss()
        );

        // Checked top to bottom, and the first matching exception type sets the message. A server
        // error uses its own message text, and every other type gets the generic unexpected-error
        // string.
        if(e instanceof AmbienteIndisponivelException) {
            helpBuilder.setMessage(getString(R.string.Erro99));
        } else if(e instanceof ParametrosInformadosNaoInformadosException) {
            helpBuilder.setMessage(getString(R.string.Erro01));
        } else if(e instanceof UsuarioSemPermissaoDeAcessoException) {
            helpBuilder.setMessage(getString(R.string.Erro02));
        } else if(e instanceof NoNetworkException) {
            helpBuilder.setMessage(getString(R.string.erroSemConexao));
        } else if(e instanceof TimeoutException) {
            helpBuilder.setMessage(getString(R.string.erroTimeout));
        } else if(e instanceof ErroGenericoServidorException){
            helpBuilder.setMessage(e.getMessage());
        } else {
            helpBuilder.setMessage(getString(R.string.erroInesperado));
        }

        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

}
