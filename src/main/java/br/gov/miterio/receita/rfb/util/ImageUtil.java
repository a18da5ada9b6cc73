package br.gov.miterio.receita.rfb.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Generation of screen images for sharing.
 */
public class ImageUtil {

	/** Cache subfolder exposed by the app's FileProvider. */
	private static final String PASTA = "compartilhar";

	/**
	 * Draws the header and, below it, the whole body (of a ScrollView, all the content, not just
	 * the visible part) into a PNG in &lt;cache&gt;/compartilhar/ and returns the file. A header that
	 * is already inside the body is not drawn twice. With fundoTransparente false the background is
	 * white. Returns null if the file cannot be written.
	 */
	public static File gerarImagemParaCompatilhamento(ViewGroup corpo, boolean fundoTransparente, ViewGroup cabecalho) {
		View conteudo = corpo instanceof ScrollView && corpo.getChildCount() > 0 ? corpo.getChildAt(0) : corpo;
		if (cabecalho != null && contem(corpo, cabecalho)) {
			cabecalho = null;
		}

		int largura = corpo.getWidth() > 0 ? corpo.getWidth() : corpo.getResources().getDisplayMetrics().widthPixels;
		medir(conteudo, largura);
		if (cabecalho != null) {
			medir(cabecalho, largura);
		}

		int alturaCabecalho = cabecalho != null ? cabecalho.getHeight() : 0;
		int altura = Math.max(1, alturaCabecalho + conteudo.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (!fundoTransparente) {
			canvas.drawColor(Color.WHITE);
		}
		if (cabecalho != null) {
			cabecalho.draw(canvas);
			canvas.translate(0, alturaCabecalho);
		}
		conteudo.draw(canvas);

		File pasta = new File(corpo.getContext().getCacheDir(), PASTA);
		pasta.mkdirs();
		File arquivo = new File(pasta, "tela_" + System.currentTimeMillis() + ".png");
		try (OutputStream saida = new FileOutputStream(arquivo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			bitmap.recycle();
		}
		return arquivo;
	}

	/**
	 * Measures a view that has not been laid out yet at the height its content asks for, and lays it out.
	 */
	private static void medir(View view, int largura) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			return;
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static boolean contem(ViewGroup grupo, View view) {
		for (ViewParent pai = view.getParent(); pai != null; pai = pai.getParent()) {
			if (pai == grupo) {
				return true;
			}
		}
		return false;
	}
}
