/*
 * Shows one Carga record handed over in the launching Intent: a header with its number, date, time
 * and place, a tabbed pager over its history list, and a star that starts or stops following the
 * record through AcompanharCargaTask. onCreate builds the screen in a fixed order, because
 * initLayout reads objCarga before initTabBar passes its history to the adapter. A single
 * ProgressDialog is created hidden in initLayout, shown by the task before it runs and hidden
 * again when it finishes. The share menu renders the screen to an image file and offers it through
 * a FileProvider URI. Task errors are turned into alert texts by tratarExcecao.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.CargaTabsPagerAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.AcompanharCargaTask;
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
import java.util.List;

public class CargaActivity extends AppCompatActivity {

    private TextView textviewNumeroCarga;
    private TextView textviewData;
    private TextView textviewHora;
    private TextView textviewLocal;
    private ViewPager viewPager;

    private TabLayout tabLayout;
    private CargaTabsPagerAdapter tabsPagerAdapter;

    protected Toolbar toolBar;

    private ImageButton imageviewStar;
    private ImageButton imageviewStarMark;

    /**
     * Stays null when the Intent has no "carga" extra. Every use outside the task callbacks checks
     * for null first, and the callbacks only run after setFavorito has passed its own null check.
     */
    public Carga objCarga;
    private RelativeLayout relativeLayoutDataHoraLocal;
    /**
     * Shared by every task run started from this screen. It exists from onCreate onward, which
     * onDestroy relies on when it dismisses it.
     */
    public ProgressDialog dialog;

    /**
     * Taken from the "registros" extra, or 0 when that extra is absent. setFavorito compares it
     * with the follow limit before it sends a follow request.
     */
    public int totalItensHistorico;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so resources and strings resolve
        // with the locale chosen by the application's locale manager.
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carga);

        initToolBar();

        // Views are looked up before initLayout fills them and before marcarFavorito toggles the
        // stars.
        loadScreenObjects();

        initLayout();

        // Runs after initLayout so the adapter receives the history of the Carga that was just
        // read, or null when there is none.
        initTabBar();

        // Listeners are attached last, so no star click can reach setFavorito before objCarga and
        // the dialog exist.
        initListeners();

        // The badge counter is reloaded only when the opened record is already followed.
        if(objCarga != null && objCarga.acompanhamento == 1){
            Carga.recarregarContadorBadge();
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
        // When the screen was opened from a notification, back leads to the history list rather
        // than to the previous task screen. CLEAR_TOP removes screens above an existing history
        // instance, and finish drops this one.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, HistoricoCargaActivity.class);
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
        // The toolbar arrow goes through onBackPressed, so the notification case applies to it as
        // well.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }


    protected void initTabBar() {
        tabLayout = findViewById(R.id.tabbar);
        viewPager = findViewById(R.id.viewpager);
        // With no Carga the adapter gets a null history.
        tabsPagerAdapter = new CargaTabsPagerAdapter(getSupportFragmentManager(), objCarga != null ? objCarga.listHistorico:null);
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
        textviewNumeroCarga = findViewById(R.id.tv_cabecalho_carga);
        textviewData = findViewById(R.id.textview_restituicao_data);
        textviewHora = findViewById(R.id.textview_restituicao_hora);
        textviewLocal = findViewById(R.id.textview_restituicao_local);
        relativeLayoutDataHoraLocal = findViewById(R.id.relativelayout_datahoralocal);
    }

    private void initLayout(){

        // Shown as indeterminate and hidden at once, so one dialog object is ready for the task to
        // show and hide later.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle),
                getString(R.string.textview_processando), true);

        dialog.hide();

        objCarga = (Carga) getIntent().getSerializableExtra("carga");

        if(objCarga != null) {

            // A missing "carga_id" yields 0, and the next line maps 0 to null. For example, an
            // extra of 42 stays 42, and no extra leaves _id null.
            objCarga._id = getIntent().getIntExtra("carga_id", 0);
            objCarga._id = objCarga._id == 0 ? null : objCarga._id;

            textviewNumeroCarga.setText(objCarga.numConhecimento);
            textviewData.setText(objCarga.data);
            textviewHora.setText(objCarga.hora);
            textviewLocal.setText(objCarga.local);
            relativeLayoutDataHoraLocal.setVisibility(View.VISIBLE);

        }

        totalItensHistorico = getIntent().getIntExtra("registros", 0);
        // Runs after objCarga is set, because the star state depends on its acompanhamento value.
        marcarFavorito();
    }

    private void initListeners() {
        // Both stars share one handler. setFavorito decides between follow and unfollow from
        // acompanhamento, not from which star was tapped.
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

        // Exactly one of the two stars is visible after this: the marked star when acompanhamento
        // is 1, and the plain star otherwise, also when objCarga is null.
        imageviewStar.setBackgroundColor(Color.TRANSPARENT);
        imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);

        if(objCarga != null && objCarga.acompanhamento == 1){
            imageviewStar.setVisibility(View.GONE);
            imageviewStarMark.setVisibility(View.VISIBLE);
        }else{
            imageviewStar.setVisibility(View.VISIBLE);
            imageviewStarMark.setVisibility(View.GONE);
        }

    }

    public void setFavorito(){
        // Opened with no Carga, there is nothing to follow.
        if(objCarga == null) return;
        // A new task object is built on each tap, with its callbacks bound to this activity's
        // dialog and stars.
        AcompanharCargaTask acompanharCargaTask = acompanharCargaTask();
        acompanharCargaTask.setCarga(objCarga);

        if(objCarga.acompanhamento == 0){
            // A record whose situation code counts as final cannot be followed. The alert names
            // the situation, and no request is sent.
            if(Carga.isCodigoDesacompanharCarga(objCarga.cdSituacaoCarga)){
                Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, "Essa carga não pode ser acompanhada pois já está na sua situação final (" + objCarga.nmSituacaoCarga + ").");
                return;
            }
            // Follow requests are refused when the history count equals
            // MAX_HISTORICO_CONSULTA_CARGA. The limit is formatted into the message text.
            if(totalItensHistorico == Carga.MAX_HISTORICO_CONSULTA_CARGA){
                Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, String.format(getResources().getString(R.string.favoritoLimiteExcedido), Carga.MAX_HISTORICO_CONSULTA_CARGA));
                return;
            }
            new Analytics(this).setScreenHint("Pedido de marcação de push de Carga");
            // 0 marca para acompanhamento, 1 desmarca
            acompanharCargaTask.setOperacao(Carga.OPERACAO_ACOMPANHAR);
            acompanharCargaTask.execute();
        }else{
            new Analytics(this).setScreenHint("Pedido de desmarcação de push de Carga");
            acompanharCargaTask.setOperacao(Carga.OPERACAO_DESACOMPANHAR);
            acompanharCargaTask.execute();
        }
    }

    private AcompanharCargaTask acompanharCargaTask() {
        return new AcompanharCargaTask(this) {
            protected void onPreExecute() {
                // The dialog is shown before the background work starts and is hidden again in
                // onPostExecute.
                dialog.show();
            }
            protected void onPostExecute(Boolean result) {

                // A stored exception takes priority over the result. When result is false and
                // there is no exception, nothing changes and only the dialog is hidden.
                if(exception != null) {
                    tratarExcecao(exception);
                } else if(result && getOperacao() == Carga.OPERACAO_ACOMPANHAR) {
                    new Analytics(CargaActivity.this).setScreenHint("Resultado de marcação de push de Carga");
                    // The flag and the stars are updated here directly, so the screen matches the
                    // new state without re-reading the Intent.
                    objCarga.acompanhamento = 1;
                    imageviewStar.setVisibility(View.GONE);
                    imageviewStarMark.setVisibility(View.VISIBLE);
                }else if(result && getOperacao() == Carga.OPERACAO_DESACOMPANHAR){
                    new Analytics(CargaActivity.this).setScreenHint("Resultado de desmarcação de push de Carga");
                    objCarga.acompanhamento = 0;
                    imageviewStar.setVisibility(View.VISIBLE);
                    imageviewStarMark.setVisibility(View.GONE);
                }
                // This runs on every branch, so the dialog never stays up after a task ends.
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
        // The superclass result is ignored, and every item reports as handled by returning true.
        super.onOptionsItemSelected(item);

        RelativeLayout layout;
        /* Handle item selection */
        File file;
        Uri uri;
        if (item.getItemId() == R.id.action_share) {

            new Analytics(this).setScreenHint("Pedido de compartilhar tela resultado Carga");

            layout = findViewById(R.id._rootViewCarga);
            // The root view is rendered to an image file, with the header group passed along to
            // the rendering helper.
            file = ImageUtil.gerarImagemParaCompatilhamento(layout, false, (ViewGroup) findViewById(R.id.layout_cabecalho));

            uri = getUriFromFile(file);

            // Criar objeto Intent vazio
            Intent intent = new Intent(Intent.ACTION_SEND);

            // colocar a imagem caminho  e ao objectivo!
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI. NEW_TASK starts the send
            // intent in its own task.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent chooserIntent = Intent.createChooser(intent, getText(R.string.actionmenu_share_with));
            // Each activity that resolves the chooser intent also gets read and write grants on
            // the URI through grantUriPermission.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // lançar o Intent!
            startActivity(chooserIntent);

            new Analytics(this).setScreenHint("Resultado de compartilhar tela resultado Carga");

        }

        return true;

    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the authority or the file
     * path is not configured for the provider, so this authority string must match the declared
     * provider.
     */
    private Uri getUriFromFile(File file) {
        /**
         * Essa implementacao respeita a policy do android para acessar files por outros apps
         */
        return FileProvider.getUriForFile(this, "br.gov.miterio.receita.comercioExterior.phonegap.provider", file);
    }

    public void tratarExcecao(Exception e){
        // Wraps this activity in a WeakReference and delegates to the overload, which builds the
        // alert with the referenced activity.
        final WeakReference<CargaActivity> cargaActivityWeakReference = new WeakReference<>(this);
        tratarExcecao(e, cargaActivityWeakReference);
    }

    public void tratarExcecao(Exception e, WeakReference<CargaActivity> cargaActivityWeakReference){
        CargaActivity activity = cargaActivityWeakReference.get();
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
        helpBuilder.setTitle(getString(R.string.alertDialogTitle));

        helpBuilder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) ->
                dialog.dismiss()
        );

        // The instanceof checks are tested in order, and the first match picks the message. A
        // server error shows its own message, and any unmatched type falls back to the
        // unexpected-error text.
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
