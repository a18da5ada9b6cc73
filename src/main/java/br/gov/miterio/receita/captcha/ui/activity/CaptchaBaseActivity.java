/*
 * Displays a captcha image decoded from the base64 field of the JSON passed in the "result" extra,
 * and returns the typed answer together with its token to the caller through the activity result.
 * The parsed CaptchaResult is kept so that confirmar sends back the same token that came with the
 * image.
 */
package br.gov.miterio.receita.captcha.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.comercioExterior.phonegap.R;

import com.google.gson.Gson;

/**
 * Shows the captcha of the "result" extra ({captcha: base64 PNG, token}). Confirming
 * finishes with RESULT_OK and the extras "token" and "resposta"; asking for a new image finishes
 * with RESULT_RELOAD_CAPTCHA.
 */
public class CaptchaBaseActivity extends AppCompatActivity {

	/**
	 * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a reload request
	 * apart from an answer or a back press.
	 */
	public static final int RESULT_RELOAD_CAPTCHA = 2;

	private static class CaptchaResult {
		String captcha;
		String token;
	}

	private CaptchaResult captcha;

	private EditText editTextResposta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captcha_activity);

		Toolbar toolbar = findViewById(R.id.captcha_toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.captcha_titulo);

		ImageView imageView = findViewById(R.id.captcha_imagem);
		editTextResposta = findViewById(R.id.captcha_resposta);
		Button buttonConfirmar = findViewById(R.id.captcha_confirmar);
		Button buttonRecarregar = findViewById(R.id.captcha_recarregar);

		captcha = new Gson().fromJson(getIntent().getStringExtra("result"), CaptchaResult.class);

		byte[] imagem = Base64.decode(captcha.captcha, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
		imageView.setImageBitmap(bitmap);

		buttonConfirmar.setOnClickListener(v -> confirmar());
		buttonRecarregar.setOnClickListener(v -> {
			// Only the result code is returned here, with no data.
			setResult(RESULT_RELOAD_CAPTCHA);
			finish();
		});
	}

	private void confirmar() {
		// Trimmed so spaces typed around the answer are not sent.
		String resposta = editTextResposta.getText().toString().trim();
		Intent data = new Intent();
		data.putExtra("token", captcha.token);
		data.putExtra("resposta", resposta);
		setResult(RESULT_OK, data);
		finish();
	}

}
