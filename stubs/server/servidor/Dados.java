/*
 * Part of the stand-in for the Receita Federal server: the records it answers from
 * (stubs/server/dados.json).
 */
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

final class Dados {

	private final JsonObject cargas, dis, ncms, moedas;

	Dados(Path arquivo) throws IOException {
		JsonObject raiz = JsonParser.parseString(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8)).getAsJsonObject();
		cargas = raiz.getAsJsonObject("cargas");
		dis = raiz.getAsJsonObject("dis");
		ncms = raiz.getAsJsonObject("ncms");
		moedas = raiz.getAsJsonObject("moedas");
		// fields an NCM doesn't carry (validity dates, the common PIS/COFINS, antidumping "N" and so on) come from padraoNcm
		JsonObject padrao = raiz.getAsJsonObject("padraoNcm");
		for (Map.Entry<String, JsonElement> ncm : ncms.entrySet()) {
			for (Map.Entry<String, JsonElement> campo : padrao.entrySet()) {
				if (!ncm.getValue().getAsJsonObject().has(campo.getKey())) {
					ncm.getValue().getAsJsonObject().add(campo.getKey(), campo.getValue());
				}
			}
		}
	}

	/** Copy of the cargo with this numConhecimento, or null. */
	JsonObject carga(String numConhecimento) {
		return copia(cargas, numConhecimento);
	}

	/** Copy of the DI with this 10-digit number, or null. */
	JsonObject di(String numeroDI) {
		return copia(dis, numeroDI);
	}

	/** Copy of the NCM with this 8-digit code, or null. */
	JsonObject ncm(String codigo) {
		return copia(ncms, codigo);
	}

	/** Rate in reais for a currency code, as pt-BR text ("5,4870"), or null. */
	String taxa(String moeda) {
		return moeda != null && moedas.has(moeda) ? moedas.get(moeda).getAsString() : null;
	}

	private static JsonObject copia(JsonObject tabela, String chave) {
		return chave != null && tabela.has(chave) ? tabela.getAsJsonObject(chave).deepCopy() : null;
	}
}
