/*
 * Handles Firebase Cloud Messaging events. New registration tokens are stored through FCM. An
 * incoming data message carries either a JWT, which is stored through TokenStore, or a JSON status
 * notification. A notification for one of the three accepted function ids updates the followed
 * record and its badge counter, then posts an Android notification. Tapping that notification
 * reopens SplashActivity with the record key and function id as extras. On Android O and later the
 * "default" channel is created before each post, because the builder targets it by id.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.model.Carga;
import br.gov.miterio.receita.comercioExterior.phonegap.model.DI;
import br.gov.miterio.receita.comercioExterior.phonegap.model.NotificacaoCarga;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SplashActivity;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.TokenStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ProcessoMessagingService extends FirebaseMessagingService {

    private static final String TAG = "ProcessoMessagingService";
    /**
     * The builder and the channel created on O and later both use this id, so the two must stay
     * equal for the notification to be shown on those versions.
     */
    private static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Geral";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The stored token is what FCM.getRegistrationId later returns, and Carga sends that value
        // as idDispositivo in its queries.
        FCM.storeRegistrationId(token);
    }

    /**
     * Chamada quando a notificação é recebida no Android.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The "message" key may be absent, which leaves json null. Both null and "" skip the
        // notification branch below.
        String json = "";

        if (message.getData() != null){
            json = message.getData().get("message");
        }

        // tokenJWT takes precedence: a message that carries it only stores the token and shows
        // nothing, even if it also has a "message" entry.
        if(message.getData().get("tokenJWT") != null){
            TokenStore.storeTokenId(message.getData().get("tokenJWT"));
        }else if(json != null && !json.equals("")){
            NotificacaoCarga c = NotificacaoCarga.getNotificacao(json);

            // Date and time come from their own payload keys and overwrite whatever the parsed
            // JSON set.
            c.data = message.getData().get("data");
            c.hora = message.getData().get("hora");

            // Messages whose function id (compared case-insensitively) is none of these three are
            // dropped without a notification.
            if(c.idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_CARGA_AQUAVIARIA) ||
                    c.idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_CARGA_AEREA) ||
                    c.idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_IMPORTACAO)) {
                sendNotification(this, c);
            }
        }
    }

    /**
     * Método para criação da notificação no Android
     */
    public void sendNotification(Context context, NotificacaoCarga c) {

        String msg = "";

        // The prefix depends on the function id. If this public method is called with any other
        // id, msg stays empty and the text starts directly with the key.
        if(c.idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_CARGA_AQUAVIARIA) ||
                c.idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_CARGA_AEREA)){
            // The badge is recomputed after updateAcompanhado, so it counts the stored rows as
            // they are after that update.
            ImportadorApplication.updateAcompanhado(c, ImportadorApplication.PUSH_CARGA);
            Carga.recarregarContadorBadge();
            msg = "A carga ";
        }else if(c.idFuncao.equalsIgnoreCase(Constantes.FUNCAO_ID_IMPORTACAO)){
            ImportadorApplication.updateAcompanhado(c, ImportadorApplication.PUSH_DI);
            DI.recarregarContadorBadge();
            msg = "A declaração de importação ";
        }

        // Example: key 123 with situation X gives "A carga 123 passou para a situação X em <data>
        // às <hora>", where both values come from NotificacaoCarga's formatters.
        msg += c.chaveRegistro + " passou para a situação " + c.situacao + " em " +
                c.getDataSituacao() + " às " + c.getHoraSituacaoMensagem();

        Bundle bundle = new Bundle();
        bundle.putString("chave", c.chaveRegistro);
        bundle.putString("idFuncao", c.idFuncao);

        Intent action = new Intent();
        action.setComponent(new ComponentName(context, br.gov.miterio.receita.comercioExterior.phonegap.ui.activity.SplashActivity.class));
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK discards
        // any running task, so the app restarts from the splash screen.
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        action.putExtras(bundle);

        // Math.random() of 0.5 gives 30000. This value is both the PendingIntent request code and
        // the notification id. Differing request codes keep FLAG_UPDATE_CURRENT from rewriting the
        // extras of earlier notifications, and differing ids keep earlier notifications on screen.
        int notifyID = (int) (Math.random() * 60000);
        PendingIntent pending = PendingIntent.getActivity(context, notifyID, action, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentText(msg)
                .setTicker(msg)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pending)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // From Lollipop on, the status-bar icon is the dedicated small icon tinted with the accent
        // color. Older versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setColor(ContextCompat.getColor(context, R.color.ColorAccent));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not change its importance or light and
        // vibration settings. Later edits to these values therefore reach only installs that have
        // never created the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notifyID, builder.build());
    }
}
