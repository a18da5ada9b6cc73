package br.gov.miterio.receita.comercioExterior.phonegap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import br.gov.miterio.receita.comercioExterior.phonegap.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import servidor.ServidorRFB;

/**
 * The host's part that Android and Firebase play on a device: the server stand-in is up, the push
 * service gets the registration id and the pushes the server keeps for this device, the main
 * thread runs, and the system answers a permission request. Used by the tests and the start command.
 */
public final class Anfitriao {

	private Anfitriao() { }

	public static ServidorRFB servidor() {
		return ServidorRFB.iniciar();
	}

	/** Firebase's first token reaches the app through onNewToken, as on a device. */
	public static String registrarDispositivo() {
		servidor();
		String token = FirebaseInstanceId.getInstance().getToken();
		Robolectric.setupService(ProcessoMessagingService.class).onNewToken(token);
		return token;
	}

	/** Hands the pushes the server keeps for this device to the app's push service. */
	public static void entregarPushes() {
		String id = FCM.getRegistrationId();
		if (id == null) {
			return;
		}
		for (Map<String, String> dados : servidor().retirarPushes(id)) {
			entregar(dados);
		}
	}

	public static void entregar(Map<String, String> dados) {
		Robolectric.setupService(ProcessoMessagingService.class).onMessageReceived(new RemoteMessage(dados));
	}

	/**
	 * For an app that targets 29, Android asks the user for the storage permissions; the user
	 * allows them, and the answer reaches the activity as on a device.
	 */
	public static void responderPermissoes(Activity activity) {
		ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
		if (pedido != null) {
			shadowOf(activity.getApplication()).grantPermissions(pedido.requestedPermissions);
			int[] concedidas = new int[pedido.requestedPermissions.length];
			Arrays.fill(concedidas, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidas);
		}
	}

	/**
	 * FileProvider keeps each authority's folders for the life of the process, while each test
	 * has a data folder of its own, as a newly started process would.
	 */
	public static void esquecerPastasDoFileProvider() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	/** Runs the main thread, background tasks and push delivery until the condition holds (20 s at most). */
	public static void esperar(BooleanSupplier condicao) {
		esperar(condicao, true);
	}

	/** As esperar; with entregar false the pushes stay on the server, as before Firebase delivers them. */
	public static void esperar(BooleanSupplier condicao, boolean entregar) {
		long limite = System.currentTimeMillis() + 20000;
		while (!condicao.getAsBoolean()) {
			if (System.currentTimeMillis() > limite) {
				throw new AssertionError("condição não atingida em 20 s");
			}
			if (entregar) {
				entregarPushes();
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
