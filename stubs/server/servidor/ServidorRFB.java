/*
 * Stand-in for the Receita Federal server https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/,
 * which cannot be reached here: an HTTPS server on port 443 of the loopback address that the hosts
 * file (stubs/server/hosts, 127.0.0.1) gives the server's name (self-signed certificate in
 * stubs/server/servidor.p12) that answers the app's calls from stubs/server/dados.json.
 */
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServidorRFB {

	private static final String HOST = "movel02.receita.miterio.gov.br";
	private static final String RAIZ = "/servicos-rfb/v2/";
	private static ServidorRFB instancia;

	private final Dados dados;
	private final Captchas captchas = new Captchas();
	private final byte[] segredo = new byte[32];
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, List<Map<String, String>>> pushes = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> acompanhados = new ConcurrentHashMap<>();
	private final List<String> avaliacoes = new CopyOnWriteArrayList<>();
	private volatile String falha;

	/** Starts the server once (later calls return the same instance). */
	public static synchronized ServidorRFB iniciar() {
		if (instancia == null) {
			try {
				instancia = new ServidorRFB();
			} catch (Exception e) {
				throw new IllegalStateException("Servidor RFB não iniciou", e);
			}
		}
		return instancia;
	}

	private ServidorRFB() throws Exception {
		// stubs/server: the folder of the trust store given to the JVM (the same PKCS12), else relative
		Path pasta = Paths.get(System.getProperty("javax.net.ssl.trustStore", "stubs/server/servidor.p12")).toAbsolutePath().getParent();
		dados = new Dados(pasta.resolve("dados.json"));
		new SecureRandom().nextBytes(segredo);

		char[] senha = "importador".toCharArray();
		KeyStore chaves = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(pasta.resolve("servidor.p12"))) {
			chaves.load(in, senha);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(chaves, senha);
		// Robolectric puts Conscrypt first among the JVM's providers, which breaks SunJSSE's server side:
		// so Conscrypt serves TLS whenever it is on the class path
		SSLContext ssl;
		try {
			ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | LinkageError e) {
			ssl = SSLContext.getInstance("TLS");
		}
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servidor.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "servidor-rfb");
			t.setDaemon(true);
			return t;
		}));
		servidor.createContext(RAIZ, this::atender);
		// started from a daemon thread, so its dispatcher thread is a daemon too and the JVM can end
		Thread partida = new Thread(servidor::start);
		partida.setDaemon(true);
		partida.start();
		partida.join();
	}

	// ---- host side (tests and the start command)
	/** The pushes kept for this device (Firebase's part), removed from the server. */
	public List<Map<String, String>> retirarPushes(String idDispositivo) {
		List<Map<String, String>> lista = pushes.remove(idDispositivo);
		return lista == null ? new ArrayList<>() : new ArrayList<>(lista);
	}

	/** The letters of the captcha image with this token, as a user reads them. */
	public String letrasDoCaptcha(String token) {
		return captchas.letrasDoCaptcha(token);
	}

	public Set<String> acompanhados(String idDispositivo) {
		return new HashSet<>(acompanhados.getOrDefault(idDispositivo, Collections.emptySet()));
	}

	/** The JSON bodies posted to Avaliacao/avaliar. */
	public List<String> avaliacoesRecebidas() {
		return new ArrayList<>(avaliacoes);
	}

	/** The next query answers with this return code, as the real server does when unavailable (99) or refusing (91). */
	public void falharProxima(String codigoRetorno) {
		falha = codigoRetorno;
	}

	// ---- wire side
	private void atender(HttpExchange troca) throws IOException {
		try (troca) {
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject resposta;
			try {
				JsonObject p = corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
				switch (troca.getRequestURI().getPath().substring(RAIZ.length())) {
					case "Util/obterToken":
						resposta = obterToken(p);
						break;
					case "SituacaoConhecimentoCarga":
						resposta = consultar(p, this::carga);
						break;
					case "ConsultarSituacaoCaodi":
						resposta = consultar(p, this::di);
						break;
					case "ConsultarRNCM":
						resposta = consultar(p, this::ncm);
						break;
					case "Acompanhar":
						resposta = acompanhar(p);
						break;
					case "Util/obterCaptcha":
						resposta = captchas.novo(resposta("00", "Consulta realizada com Sucesso"));
						break;
					case "Avaliacao/avaliar":
						avaliacoes.add(corpo);
						resposta = resposta("00", "Avaliação registrada com sucesso");
						break;
					default:
						troca.sendResponseHeaders(404, -1);
						return;
				}
			} catch (RuntimeException e) {
				resposta = resposta("99", "Serviço temporariamente indisponível.");
			}
			byte[] saida = resposta.toString().getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			troca.sendResponseHeaders(200, saida.length);
			try (OutputStream out = troca.getResponseBody()) {
				out.write(saida);
			}
		}
	}

	private JsonObject obterToken(JsonObject p) {
		String id = texto(p, "idNuvem");
		if (id == null || id.isBlank()) {
			return resposta("02", "Dispositivo não identificado.");
		}
		String jwt = jwt(id);
		tokens.add(jwt);
		// the token goes on by push, as on the real server
		pushes.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(new HashMap<>(Map.of("tokenJWT", jwt)));
		return resposta("00", "Token enviado com Sucesso");
	}

	/** Token check, then the device's captcha gate, then the lookup. */
	private JsonObject consultar(JsonObject p, Function<JsonObject, JsonObject> busca) {
		String codigo = falha;
		if (codigo != null) {
			falha = null;
			return resposta(codigo, "Falha no serviço.");
		}
		String tokenAuth = texto(p, "tokenAuth");
		if (tokenAuth == null || !tokens.contains(tokenAuth)) {
			return resposta("02", "Usuário sem permissão de acesso.");
		}
		String dispositivo = String.valueOf(texto(p, "idDispositivo"));
		if (!captchas.liberar(dispositivo, texto(p, "token"), texto(p, "resposta"))) {
			return captchas.novo(resposta("06", "Digite os caracteres da imagem."));
		}
		return busca.apply(p);
	}

	private JsonObject carga(JsonObject p) {
		String numero = texto(p, "numConhecimento");
		boolean valido = numero != null && numero.matches("\\d{11,22}");
		return valido ? encontrado(dados.carga(numero)) : resposta("01", "Número do conhecimento de carga inválido.");
	}

	private JsonObject di(JsonObject p) {
		String numero = texto(p, "numeroDI");
		boolean valido = numero != null && numero.matches("\\d{10}") && dvValido(numero);
		return valido ? encontrado(dados.di(numero)) : resposta("01", "Número da declaração de importação inválido.");
	}

	/** With moeda, adds taxaConversao; an unknown currency code is an unknown key. */
	private JsonObject ncm(JsonObject p) {
		String codigo = texto(p, "codigoNcm");
		if (codigo == null || !codigo.matches("\\d{8}")) {
			return resposta("01", "Código NCM inválido.");
		}
		JsonObject ncm = dados.ncm(codigo);
		String moeda = texto(p, "moeda");
		if (ncm != null && moeda != null) {
			String taxa = dados.taxa(moeda);
			ncm.addProperty("taxaConversao", taxa);
			ncm = taxa == null ? null : ncm;
		}
		return encontrado(ncm);
	}

	/** favorito carries the current state: false starts following, true stops. */
	private JsonObject acompanhar(JsonObject p) {
		String chave = texto(p, "chaveRegistro");
		String dispositivo = texto(p, "token");
		if (dispositivo == null || dispositivo.isBlank()) {
			return resposta("02", "Dispositivo não identificado.");
		}
		boolean existe = "DI".equalsIgnoreCase(texto(p, "tipoDespacho")) ? dados.di(chave) != null : dados.carga(chave) != null;
		if (!existe) {
			return resposta("03", "Nenhum registro encontrado.");
		}
		Set<String> lista = acompanhados.computeIfAbsent(dispositivo, k -> ConcurrentHashMap.newKeySet());
		JsonElement favorito = p.get("favorito");
		if (favorito != null && !favorito.isJsonNull() && favorito.getAsBoolean()) {
			lista.remove(chave);
		} else {
			lista.add(chave);
		}
		return resposta("00", "Operação realizada com Sucesso");
	}

	private static JsonObject encontrado(JsonObject registro) {
		if (registro == null) {
			return resposta("03", "Nenhum registro encontrado.");
		}
		JsonObject ok = resposta("00", "Consulta realizada com Sucesso");
		registro.entrySet().forEach(e -> ok.add(e.getKey(), e.getValue()));
		return ok;
	}

	private static JsonObject resposta(String codigo, String mensagem) {
		LocalDateTime agora = LocalDateTime.now();
		JsonObject r = new JsonObject();
		r.addProperty("codigoRetorno", codigo);
		r.addProperty("mensagemRetorno", mensagem);
		r.addProperty("dataConsulta", agora.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		r.addProperty("horaConsulta", agora.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		return r;
	}

	private static String texto(JsonObject p, String campo) {
		JsonElement e = p.get(campo);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Check digit of a 10-digit DI: "2" + first nine digits weighted 3,2,9,8,7,6,5,4,3,2, mod 11. */
	private static boolean dvValido(String di) {
		String s = "2" + di;
		int[] pesos = {3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
		int soma = 0;
		for (int i = 0; i < 10; i++) {
			soma += (s.charAt(i) - '0') * pesos[i];
		}
		int resto = soma % 11;
		return s.charAt(10) - '0' == (resto < 2 ? 0 : 11 - resto);
	}

	/** header.payload.signature (base64url), HMAC-SHA256 with this run's secret. */
	private String jwt(String idNuvem) {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		JsonObject carga = new JsonObject();
		carga.addProperty("sub", idNuvem);
		carga.addProperty("iat", Instant.now().getEpochSecond());
		String base = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
				+ "." + b64.encodeToString(carga.toString().getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(segredo, "HmacSHA256"));
			return base + "." + b64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
