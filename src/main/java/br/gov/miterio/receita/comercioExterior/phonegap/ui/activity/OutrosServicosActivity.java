/*
 * Shows a list of extra services and starts the tapped one in one of three ways: an activity of
 * this app, a web link in a Custom Tab, or an activity of another installed app. onCreate sets up
 * the toolbar, binds the ListView and fills it from Servico.obterServicosOutros(). It then
 * registers a click listener that sends an Analytics hint and branches on the item's tipo.
 * Launching another app has a fallback chain. If the direct launch fails, it tries the package's
 * default launch intent. If that also fails, it shows a permission message or offers the store
 * page, depending on which exception the first attempt raised.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Servico;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.adapter.ServicoAdapter;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Analytics;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class OutrosServicosActivity extends AppCompatActivity {

    protected Toolbar toolBar;

    private List<Servico> listData;
    private RFBBaseAdapter<Servico> adapter;
    private ListView listView;

    /**
     * Codes passed from chamaServicoOutroApp to chamarAppPeloPackage so the second attempt knows
     * which message to show if the package's launch intent cannot be used.
     */
    private static final int TYPE_ERROR_PERMISSION_DENIED = 1;
    private static final int TYPE_ERROR_NOT_INSTALLED_APP = 2;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the application's locale manager before attaching it, so
        // resources loaded later follow the locale it sets.
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outros_servicos);

        initToolBar();

        // Must run before carregaTela and the listener setup below, since both use listView.
        loadScreenObjects();
        carregaTela();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Servico item = adapter.getItem(position);

            if (item != null) {
                new Analytics(OutrosServicosActivity.this).setScreenHint("Acionou " + item.nome);
                // 1: tela interna, 2: link web, 3: outro aplicativo
                switch (item.tipo) {
                    // A tipo outside these three cases falls through and nothing is launched,
                    // though the Analytics hint above has already been sent.
                    case Servico.APP:
                        chamaServicoApp(item);
                        break;
                    case Servico.WEB:
                        chamaServicoWeb(item.link);
                        break;
                    case Servico.OUTRO_APP:
                        chamaServicoOutroApp(item);
                        break;
                }
            }
        });
    }

    private void chamaServicoApp(Servico item) {
        Intent intent = new Intent(this, item.cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The extra is added only when a field name is given; an empty or null extraField sends
        // the intent without extras.
        if (item.extraField != null && !item.extraField.isEmpty()) {
            intent.putExtra(item.extraField, item.extraValue);
        }

        startActivity(intent);
    }

    private void chamaServicoWeb(String link) {
        if (link != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
            builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
            builder.setShowTitle(true);
            // The WebviewFallback is handed to the helper for the case where it cannot open a
            // Custom Tab.
            CustomTabActivityHelper.openCustomTab(
                    this, builder.build(), link, new WebviewFallback());
        } else {
            // A null link shows an alert instead of opening anything.
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, getString(R.string.nenhumLink));
        }
    }

    private void chamaServicoOutroApp(Servico item) {
        String pkg = item.packageApp;
        // The class name is the package joined with activityApp, so activityApp must be relative
        // to the package: for example, packageApp "a.b" and activityApp "Main" give "a.b.Main".
        String cls = item.packageApp + "." + item.activityApp;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn = new ComponentName(pkg, cls);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (item.extraField != null && !item.extraField.isEmpty()) {
            intent.putExtra(item.extraField, item.extraValue);
        }

        // SecurityException and ActivityNotFoundException each lead to a second attempt tagged
        // with the matching error code; any other failure shows the generic error alert.
        try {
            startActivity(intent);
        } catch (SecurityException e) {
            chamarAppPeloPackage(item.packageApp, TYPE_ERROR_PERMISSION_DENIED);
        } catch (ActivityNotFoundException e) {
            chamarAppPeloPackage(item.packageApp, TYPE_ERROR_NOT_INSTALLED_APP);
        } catch (Exception e) {
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, getString(R.string.erroInesperado));
            e.printStackTrace();
        }
    }

    private void chamarAppPeloPackage(String pkg, final int tipoErro) {
        try {
            PackageManager manager = getPackageManager();
            // Second attempt: uses the package's default launch intent. A null intent means the
            // package has no launchable activity, so the outcome is chosen by the first attempt's
            // error code.
            Intent intent = manager.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                startActivity(intent);
            } else if (tipoErro == TYPE_ERROR_PERMISSION_DENIED) {
                permissaoNegada();
            } else if (tipoErro == TYPE_ERROR_NOT_INSTALLED_APP) {
                chamarPlayStore(pkg);
            }
        } catch (SecurityException e) {
            permissaoNegada();
        } catch (ActivityNotFoundException e) {
            chamarPlayStore(pkg);
        } catch (Exception e) {
            if (tipoErro == TYPE_ERROR_PERMISSION_DENIED) {
                permissaoNegada();
            } else if (tipoErro == TYPE_ERROR_NOT_INSTALLED_APP) {
                chamarPlayStore(pkg);
            }
        }
    }

    private void permissaoNegada() {
        Utils.mensagemDeAlerta(getString(R.string.permissaoNegada), getString(R.string.alertDialogButtonPositive), OutrosServicosActivity.this, getString(R.string.aplicativoSemPermissao));
    }

    private void chamarPlayStore(final String pkg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OutrosServicosActivity.this);
        builder.setTitle(getString(R.string.alertDialogAvisoTitle));
        builder.setPositiveButton(getString(R.string.alertDialogButtonInstalar), (dialog, which) -> {
            try {
                // Tries the market: scheme first. If no app handles it, it opens the same
                // package's store page over https instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
        });
        // A null listener means the negative button only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.alertDialogButtonNegative), null);
        builder.setMessage(getString(R.string.aplicativoNaoInstalado));
        builder.create().show();
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);

        setSupportActionBar(toolBar);

        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadScreenObjects() {
        listView = findViewById(R.id.listview_servicos);
    }

    private void carregaTela() {
        setTitle(getString(R.string.actionbar_title_outrosservicos));

        listData = Servico.obterServicosOutros();
        // With a null list no adapter is attached, so the list stays empty and the click listener
        // never fires.
        if (listData == null) {
            return;
        }

        adapter = new ServicoAdapter(this, listData);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }
}
