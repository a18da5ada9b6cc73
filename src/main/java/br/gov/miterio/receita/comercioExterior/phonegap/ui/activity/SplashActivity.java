/*
 * Acts as the launch screen: after an emulator check it either opens a notified Carga or DI
 * directly, or prepares local storage and moves on to DashboardActivity. When the Intent carries
 * both "chave" and "idFuncao", the key is queried as a Carga or a DI depending on the function id.
 * A captcha demand sends the user to CaptchaActivity, whose result reruns the same query with a
 * token and answer. A found record opens its detail screen, and a null result falls back to run().
 * Without those extras, storage permissions are requested on Android M and later, then the
 * Avaliacao table is created in the background and run() is posted once at least one second has
 * passed.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Captcha;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaCargaTask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ConsultaDITask;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.task.ObterTokenTask;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.rfb.util.RFBSecurity;
import br.gov.miterio.receita.rfb.util.Strings;

import com.alienlabz.activerecord.Model;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tela de transicao Receita
 *
 */
public class SplashActivity extends AppCompatActivity implements Runnable {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Request codes for CaptchaActivity; onActivityResult uses them to decide which query to
     * rerun.
     */
    private static final int REQUEST_CODE_CARGA = 1;
    private static final int REQUEST_CODE_DI = 2;
    /**
     * Key from the "chave" extra, reused when a query is rerun after the captcha.
     */
    private String chave;
    private String idFuncao;
    private Captcha captcha;
    /**
     * Timing of the table-creation step: set in doInBackground and read in onPostExecute.
     */
    private long inicio;
    private long fim;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ImportadorApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The emulator check runs before any other startup work; when it finishes the Splash,
        // nothing else starts.
        RFBSecurity.bloquearEmuladorProblematico(this);
        if (isFinishing()) return;

        // The token refresh starts only when a registration id is already stored, and it runs
        // alongside the rest of startup.
        if (Strings.isNotEmpty(FCM.getRegistrationId())) {
            atualizarToken();
        }

        if (getIntent().getExtras() != null) {
            chave = getIntent().getExtras().getString("chave"); //Carga
            idFuncao = getIntent().getExtras().getString("idFuncao");
        }
        // Both extras must be non-null and non-empty to take the notification path. Carga ids are
        // compared ignoring case and the import id exactly; an idFuncao that matches neither
        // starts no task and does not leave this screen.
        if (chave != null && !chave.equals("") && (idFuncao != null && !idFuncao.equals(""))) {
            if (idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_CARGA_AQUAVIARIA) || idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_CARGA_AEREA)) {//Menu Principal "Consultar Carga", Carga
                consultaCarga(null, null);
            } else if (idFuncao.equals(Constantes.FUNCAO_ID_IMPORTACAO)) {
                consultaDI(null, null);
            }
        } else {
            int currentApiVersion = Build.VERSION.SDK_INT;

            // Runtime permission requests exist only from Android M (API 23) onwards, so older
            // versions go straight to the database step.
            if (currentApiVersion >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                initDatabase();
            }
        }
    }

    private void consultaCarga(String tokenCaptcha, String resposta) {
        ConsultaCargaTask consultaCargaTask = consultaCargaTask();
        // Token and answer are null on the first attempt and set from CaptchaActivity on a rerun.
        consultaCargaTask.setNumConhecimento(chave);
        consultaCargaTask.setTokenCaptcha(tokenCaptcha);
        consultaCargaTask.setResposta(resposta);
        consultaCargaTask.execute();
    }

    private void consultaDI(String tokenCaptcha, String resposta) {
        ConsultaDITask consultaDITask = consultaDITask();
        consultaDITask.setNumDI(chave);
        consultaDITask.setTokenCaptcha(tokenCaptcha);
        consultaDITask.setResposta(resposta);
        consultaDITask.execute();
    }

    private void exibirCaptcha(int requestCode) {
        CaptchaTask captchaTask = captchaTask(requestCode);
        captchaTask.execute();
    }

    private void atualizarToken() {
        new ObterTokenTask(this).execute();
    }

    private CaptchaTask captchaTask(final int requestCode) {
        // The request code is carried into CaptchaActivity, so its result reruns the matching
        // query. A null captcha gives up on the notified record and opens the dashboard.
        return new CaptchaTask(this) {
            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    Intent intent = new Intent(activity, CaptchaActivity.class);
                    intent.putExtra("result", result);
                    startActivityForResult(intent, requestCode);
                } else {
                    SplashActivity.this.run();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
            // A reload keeps the original request code, so the next captcha still leads back to
            // the same query type.
            exibirCaptcha(requestCode);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CARGA) {
            consultaCarga(data.getStringExtra("token"), data.getStringExtra("resposta"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DI) {
            consultaDI(data.getStringExtra("token"), data.getStringExtra("resposta"));
        } else {
            // Any other outcome, such as a cancelled captcha, opens the dashboard.
            SplashActivity.this.run();
        }
    }

    private ConsultaDITask consultaDITask() {
        return new ConsultaDITask(this) {
            @Override
            protected void onPostExecute(DI di) {
                // Only a captcha demand reopens CaptchaActivity. Otherwise a non-null DI opens its
                // detail screen, and anything else goes to the dashboard.
                if (exception != null && exception instanceof ExibirCaptchaException) {
                    captcha = ((ExibirCaptchaException) exception).captcha;
                    Intent intent = new Intent(activity, CaptchaActivity.class);
                    intent.putExtra("result", new Gson().toJson(captcha));
                    startActivityForResult(intent, REQUEST_CODE_DI);
                } else if (di != null) {
                    detalharDI(di);
                } else {
                    SplashActivity.this.run();
                }
            }
        };
    }

    private ConsultaCargaTask consultaCargaTask() {
        return new ConsultaCargaTask(this) {
            @Override
            protected void onPostExecute(Carga carga) {
                if (exception != null && exception instanceof ExibirCaptchaException) {
                    captcha = ((ExibirCaptchaException) exception).captcha;
                    Intent intent = new Intent(activity, CaptchaActivity.class);
                    intent.putExtra("result", new Gson().toJson(captcha));
                    startActivityForResult(intent, REQUEST_CODE_CARGA);
                } else if (carga != null) {
                    detalharCarga(carga);
                } else {
                    SplashActivity.this.run();
                }
            }
        };
    }

    private void detalharDI(DI di) {
        Intent intent = new Intent(getApplicationContext(), DIActivity.class);
        intent.putExtra("declaracao", di);
        // The row id falls back to 0 when the DI has none.
        intent.putExtra("declaracao_id", (di != null && di._id != null) ? di._id : 0);
        intent.putExtra("notification", true);
        startActivity(intent);
        // finish() removes the Splash from the back stack, so Back from the detail screen does not
        // return to it.
        finish();
    }

    private void detalharCarga(Carga carga) {
        Intent intent = new Intent(getApplicationContext(), CargaActivity.class);

        intent.putExtra("carga", carga);
        // Same as for a DI: a missing row id is sent as 0, and the Splash finishes after the
        // detail screen starts.
        intent.putExtra("carga_id", (carga != null && carga._id != null) ? carga._id : 0);
        intent.putExtra("notification", true);
        startActivity(intent);
        finish();
    }

    private void checkPermissions() {

        List<String> permissionsList = new ArrayList<>();

        String[] storagePermissions = ImportadorApplication.getStoragePermissions();
        for (String permission : storagePermissions) {
            // PermissionUtil.addPermission decides which storage permissions go into the list. An
            // empty list means nothing is requested and the database step starts at once.
            PermissionUtil.addPermission(this, permissionsList, permission);
        }

        if (permissionsList.size() > 0) {
            // 195 is the request code matched in onRequestPermissionsResult.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    195);
        } else {
            initDatabase();
        }

    }

    private void initDatabase() {
        AsyncTask<Void, Void, Void> initDBTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The start time is taken on the worker thread, just before the table is created.
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;

                // Creates the Avaliacao table from its model class using the active-record
                // library's generated SQL.
                Model.executeSQL(Model.getSQLCreateTable(Avaliacao.class));

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //continua a animacao enquanto o tempo da criacao da base nao chega ao tempo minimo de 1 segundo
                long tempo = 1000;

                if (fim == 0) {
                    fim = Calendar.getInstance().getTimeInMillis();
                    tempo = fim - inicio;
                    // Example: a table step of 300 ms gives a delay of 700 ms, and one of 1200 ms
                    // gives 0.
                    tempo = (tempo < 1000) ? 1000 - tempo : 0;
                }

                // The activity is itself the Runnable, so run() opens the dashboard after the
                // delay.
                new Handler().postDelayed(SplashActivity.this, tempo);
            }

        };
        initDBTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 195) {
            // The database step starts whether or not the permissions were granted.
            PermissionUtil.hasPermissions(this, ImportadorApplication.getStoragePermissions());
            initDatabase();
            return;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Reached from the delayed database step and from the notification paths that end without
        // a record: it opens the dashboard and finishes the Splash.
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

}
