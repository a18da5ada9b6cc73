/*
 * Part of the stand-in for the Receita Federal server: its captcha (images of random letters).
 */
package servidor;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Captchas {

	/** Queries a device may make before it must answer a captcha. */
	static final int LIMITE = 3;
	private static final int LETRAS = 5;

	private final Map<String, String> letras = new ConcurrentHashMap<>();
	private final Map<String, Integer> consultas = new ConcurrentHashMap<>();
	private final SecureRandom aleatorio = new SecureRandom();

	/**
	 * Whether a query from this device may go on. A token/resposta pair is checked (once): right
	 * passes and resets the count, wrong does not. Without a pair the device's count goes up.
	 */
	boolean liberar(String dispositivo, String token, String resposta) {
		if (token != null && !token.isEmpty()) {
			String certas = letras.remove(token);
			if (certas == null || !certas.equalsIgnoreCase(resposta)) {
				return false;
			}
			consultas.put(dispositivo, 0);
			return true;
		}
		return consultas.merge(dispositivo, 1, Integer::sum) <= LIMITE;
	}

	/** Adds a fresh captcha {captcha: base64 PNG, token, letras} to the answer. */
	JsonObject novo(JsonObject resposta) {
		StringBuilder texto = new StringBuilder();
		for (int i = 0; i < LETRAS; i++) {
			texto.append((char) ('A' + aleatorio.nextInt(26)));
		}
		String token = UUID.randomUUID().toString();
		letras.put(token, texto.toString());
		resposta.addProperty("captcha", imagem(texto.toString()));
		resposta.addProperty("token", token);
		resposta.addProperty("letras", String.valueOf(LETRAS));
		return resposta;
	}

	String letrasDoCaptcha(String token) {
		return token == null ? null : letras.get(token);
	}

	private String imagem(String texto) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 60);
		for (int i = 0; i < 8; i++) {
			g.setColor(new Color(aleatorio.nextInt(200), aleatorio.nextInt(200), aleatorio.nextInt(200)));
			g.drawLine(aleatorio.nextInt(200), aleatorio.nextInt(60), aleatorio.nextInt(200), aleatorio.nextInt(60));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
		for (int i = 0; i < texto.length(); i++) {
			g.setColor(new Color(aleatorio.nextInt(120), aleatorio.nextInt(120), aleatorio.nextInt(120)));
			double giro = (aleatorio.nextDouble() - 0.5) * 0.6;
			int x = 14 + i * 36;
			g.rotate(giro, x + 12, 36);
			g.drawString(texto.substring(i, i + 1), x, 46);
			g.rotate(-giro, x + 12, 36);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
