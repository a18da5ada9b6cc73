/*
 * Models a DI tracked on the device, combining calls to a remote service with a local table
 * managed by the active-record base class. obterSituacaoDI fetches the current status and maps
 * return codes to exceptions, and it refreshes the stored row only when the number is already
 * tracked. registrarAcompanhar asks the service to follow or unfollow, then saves or deletes the
 * local row to match. Local queries feed listings by date, channel or status and the unread count
 * kept in shared preferences, and instances sort by their parsed query date and time.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import android.content.SharedPreferences;

import br.gov.miterio.receita.comercioExterior.phonegap.R;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.AcompanharParam;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.ConsultaDIParam;
import br.gov.miterio.receita.comercioExterior.phonegap.model.resultado.ConsultaDIResult;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DI extends Model implements Serializable, Comparable<DI> {

	@Transient
	private static final long serialVersionUID = 1L;

	@Transient
	public static final String PROPERTY_ORDERBY_DI = "orderBy_di";

	/**
	 * Passed to DatabaseUtil.gravarAcompanhamento when a DI is followed.
	 */
	@Transient
	public static final int MAX_HISTORICO_CONSULTA_DI = 40;
	
	/**
	 * Operation codes for registrarAcompanhar: 0 saves the row locally, and any other value takes
	 * the delete branch.
	 */
	@Transient
	public static final int OPERACAO_ACOMPANHAR = 0;

	@Transient
	public static final int OPERACAO_DESACOMPANHAR = 1;

	/**
	 * ORDEM_* values pick the ORDER BY in consultarAcompanhados; any value other than 1 or 2 falls
	 * back to date ordering.
	 */
	@Transient
	public static final int ORDEM_POR_DATA = 0;

	@Transient
	public static final int ORDEM_POR_CANAL = 1;
	
	@Transient
	public static final int ORDEM_POR_SITUACAO = 2;

	public String numDI;

	public String numConhecimento;

	public String situacao;

	public String codSituacao;

	public String dataSituacao;
	
	public String horaSituacao;
	
	public String viaTransporte;

	public String data;

	public String hora;	
	
	@Transient
	public String dataRegistro;
	
	@Transient
	public String horaRegistro;
	
	public String canal;

	@Transient
	public String local;
	
	@Transient
	public List<Historico> listHistorico;

	/**
	 * Set to 1 when a local row for this number exists and 0 when it does not; it is also sent to
	 * the service as favorito.
	 */
	public Integer acompanhamento;

	/**
	 * 1 marks unread: consultarAcompanhados(ordem, true) filters on naoLido = 1, and
	 * obterSituacaoDI resets it to 0.
	 */
	public Integer naoLido;

	public DI() {
		super();
	}

	/**
	 * True for A5, A6 or A7, ignoring case; a null code throws NullPointerException.
	 */
	public static boolean isCodigoDesacompanharDi(String codigoSituacao) {
		if (codigoSituacao.equalsIgnoreCase("A5") || codigoSituacao.equalsIgnoreCase("A6") || codigoSituacao.equalsIgnoreCase("A7")) {
			return true;
		}
		return false;
	}
	
	public static List<DI> consultarAcompanhados() {
		return consultarAcompanhados(ORDEM_POR_DATA, false);
	}

	/**
	 * For date order the list is re-sorted in memory by getDataConsulta and then reversed, so the
	 * newest comes first.
	 */
	public static List<DI> consultarAcompanhados(int ordem) {
		List<DI> list = consultarAcompanhados(ordem, false);
		if (ordem == ORDEM_POR_DATA) {
			Collections.sort(list);
			Collections.reverse(list);
		}
		return list;
	}
	
	/**
	 * The WHERE clause is built only from fixed strings: "1=1" matches every row, and apenasNovos
	 * narrows it to unread rows. In each ORDER BY, DESC binds only to hora, so data sorts
	 * ascending.
	 */
	public static List<DI> consultarAcompanhados(int ordem, boolean apenasNovos) {
		String qualquer = "1=1";
		
		/* Ordenação por Data - Hora */
		String ordenar = "data, hora DESC";
		
		if (ordem == ORDEM_POR_CANAL) {
			ordenar = "canal ASC, data, hora DESC";
		}
		
		if (ordem == ORDEM_POR_SITUACAO) {
			ordenar = "situacao ASC, data, hora DESC";
		}
		
		if (apenasNovos) {
			qualquer = "naoLido = 1";
		}
		
		return where(DI.class, " " + qualquer + " ORDER BY " + ordenar);
	}

	/**
	 * Returns the first stored row with this number, or null when there is none; the number is
	 * bound as a parameter.
	 */
	public static DI obterAcompanhado(String chaveNumDI) {
		List<DI> list = where(DI.class, "numDI = ?", chaveNumDI);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Strips dots, dashes, underscores and slashes, then splits the rest as 2/7-rest: "0912345670"
	 * becomes "09/1234567-0". Null or empty input returns "", and fewer than 9 characters after
	 * stripping throws StringIndexOutOfBoundsException.
	 */
	public static String formatar(String numero) {

		if (numero == null || "".equals(numero)) {

			return "";
		}

		else {

			numero = numero.replaceAll("(\\.|-|_|/)", "");

			return numero.substring(0, 2) + "/"
					+ numero.substring(2, 9) + "-"
					+ numero.substring(9, numero.length());
		}

	}

	/**
	 * Accepts exactly 10 characters and prepends "2", so dg1 is that 2 and the last character is
	 * the check digit. The weights 3,2,9,8,7,6,5,4,3,2 multiply dg1 to dg10, and the sum is taken
	 * mod 11. A remainder of 0 or 1 gives 0; any other gives 11 minus the remainder. For
	 * "0912345670" the sum is 199, 199 % 11 = 1, the expected digit is 0, so the result is true.
	 * Non-digit characters make parseInt throw.
	 */
	public static boolean validaDV(String numeroDI) {
		if (numeroDI.length() == 10) {

		numeroDI = "2" + numeroDI;
		
		int dg1 = Integer.parseInt(numeroDI.substring(0, 1));

		int dg2 = Integer.parseInt(numeroDI.substring(1, 2));

		int dg3 = Integer.parseInt(numeroDI.substring(2, 3));

		int dg4 = Integer.parseInt(numeroDI.substring(3, 4));

		int dg5 = Integer.parseInt(numeroDI.substring(4, 5));

		int dg6 = Integer.parseInt(numeroDI.substring(5, 6));

		int dg7 = Integer.parseInt(numeroDI.substring(6, 7));

		int dg8 = Integer.parseInt(numeroDI.substring(7, 8));

		int dg9 = Integer.parseInt(numeroDI.substring(8, 9));

		int dg10 = Integer.parseInt(numeroDI.substring(9, 10));

		int dv = Integer.parseInt(numeroDI.substring(10, 11));

		int resto;

		resto = ((dg1 * 3) + (dg2 * 2) + (dg3 * 9) + (dg4 * 8) + (dg5 * 7)
				+ (dg6 * 6) + (dg7 * 5) + (dg8 * 4) + (dg9 * 3) + (dg10 * 2));

		resto = resto % 11;
		
		return dv == (resto == 0 || resto == 1 ? 0 : 11 - resto);
		}
		else {
			return false;
		}

	}


	/**
	 * Counts unread tracked rows and stores that count under BADGE_DI_COUNT, writing an empty
	 * string instead of "0"; apply writes asynchronously.
	 */
	public static void recarregarContadorBadge() {
		final List<DI> listDI = consultarAcompanhados(ORDEM_POR_DATA, true);
		final SharedPreferences prefs = ImportadorApplication.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		int size = listDI.size();
		String contadorString = "";
		if (size != 0) {
			contadorString = String.valueOf(size);
		}
		editor.putString(Constantes.BADGE_DI_COUNT, contadorString);
		editor.apply();
	}

	/**
	 * Returns the text of the first child of the first element with this tag; a missing tag or
	 * child, or any other exception, yields "".
	 */
	private static String getValue(String tag, Element element) {
		try {
			NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
			return nodes.item(0).getNodeValue();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Checks the input, then POSTs the query with the device registration id and the optional
	 * captcha token and answer. A fresh DI is filled only on OK; ERRO_99, ERRO_02 and ERRO_03
	 * throw their exceptions, and ERRO_06 throws ExibirCaptchaException carrying the captcha data
	 * for a retry. Any exception during the request becomes AmbienteIndisponivelException.
	 */
	public static DI obterSituacaoDI(String numDI, String tokenAuth, String token, String resposta) {

		if (numDI.equals("")) {
			throw new ParametrosNaoInformadosException();
		}
		// Only the length is checked; ten characters or more are passed to the service.
		if(numDI.length() < 10)
		{
			throw new ErroGenericoServidorException(ImportadorApplication.getContext().getString(R.string.erroDIFormatoInvalido));
		}
		ConsultaDIResult resultado = null;
		try {
			ConsultaDIParam parametro = new ConsultaDIParam();
			parametro.numeroDI = numDI;
			parametro.so = "Android";
			parametro.tokenAuth = tokenAuth;
			parametro.idDispositivo = FCM.getRegistrationId();
			if (token != null) {
				parametro.token = token;
			}
			if (resposta != null) {
				parametro.resposta = resposta;
			}
			String endPointUrl = "https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/ConsultarSituacaoCaodi";
			HeaderPadrao header = new HeaderPadrao("Importador",Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
			resultado = URLConnectionUtil.doPost(endPointUrl, header, parametro,ConsultaDIResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		DI di = new DI();
		// A null result is treated the same as the service being unavailable.
		if(resultado == null)
		{
			throw new AmbienteIndisponivelException();
		}
		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
		
		if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
			di.numDI = numDI;
			di.numConhecimento = resultado.conhecimento;
			di.situacao = resultado.situacao;
			di.codSituacao = resultado.codSituacao;
			di.viaTransporte = resultado.viaTransporte;
			di.dataSituacao = resultado.dataSituacao;
			di.horaSituacao = resultado.horaSituacao;		
			di.data = resultado.dataConsulta;
			di.hora = resultado.horaConsulta;
			di.canal = resultado.canal;
			di.dataRegistro = resultado.dataRegistro;
			di.horaRegistro = resultado.horaRegistro;
			di.listHistorico = resultado.historico;
			di.local = "Brasília-DF";
			// Setting 0 keeps a saved row out of the unread filter.
			di.naoLido = 0;
			
			// Only an already tracked number is saved, reusing its stored _id so save overwrites
			// that row; an untracked result is returned without being stored.
			DI daoLocal = DI.obterAcompanhado(numDI);
			if (daoLocal != null) {
				di._id = daoLocal._id;
				di.acompanhamento = 1;
				di.save();	
			}
			else {
				di.acompanhamento = 0;
			}
		}			
		else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new NenhumRegistroEncontradoException();
		}
		else if (CodigoRetorno.ERRO_06.getValue().equals(codigoRetorno)) {
			Captcha captcha = new Captcha();
			captcha.captcha = resultado.captcha;
			captcha.token = resultado.token;
			captcha.letras = resultado.letras;
			throw new ExibirCaptchaException(captcha);
		}		
		else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		return di;
	}

	/**
	 * Mirrors the change locally only after an OK code, and returns true in every case that does
	 * not throw.
	 */
	public static Boolean registrarAcompanhar(DI di,int operacao,String token) {		
		RetornoPadrao resultado;
		try {
			AcompanharParam parametro = new AcompanharParam();
			parametro.chaveRegistro = di.numDI;
			parametro.codigoSituacao = di.codSituacao;
			parametro.dataSituacao = di.dataSituacao;
			// The service gets a seconds field, so "14:30" becomes "14:30:00"; strings of 8 or
			// more characters pass unchanged.
			if(di.horaSituacao.length() < 8)
				parametro.horaSituacao = di.horaSituacao+":00";
			else parametro.horaSituacao = di.horaSituacao;
			parametro.tipoDespacho = "DI";			
			parametro.token = token;
			parametro.so = "android";
			// favorito reflects the DI's current acompanhamento, not the requested operation.
			parametro.favorito = di.acompanhamento==1;
			String endPointUrl = "https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Acompanhar";
			HeaderPadrao header = new HeaderPadrao("Importador",Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
			resultado = URLConnectionUtil.doPost(endPointUrl, header, parametro,RetornoPadrao.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		
		if(resultado == null)
		{		
			throw new AmbienteIndisponivelException();
		}
		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
				
			if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
				DI daoLocal = obterAcompanhado(di.numDI);
				// A null _id lets a number not yet stored be added as a new row. The history
				// limit is passed along.
				if(operacao == OPERACAO_ACOMPANHAR)
				{
					if (daoLocal != null) {
						di._id = daoLocal._id;											
					}
					else {
						di._id = null;
					} 
					di.acompanhamento = 1;
					DatabaseUtil.gravarAcompanhamento(di, MAX_HISTORICO_CONSULTA_DI);
				}else{						
					// Unfollowing deletes the local row only when one exists; otherwise nothing
					// changes locally.
					if (daoLocal != null) {
						di._id = daoLocal._id;	
						di.delete();
					}						
				}
			} 		
			else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
				throw new AmbienteIndisponivelException();
			}
			else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
				throw new UsuarioSemPermissaoDeAcessoException();
			}else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
				throw new NenhumRegistroEncontradoException();
			}		
			else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
				throw new ErroGenericoServidorException(mensagemRetorno);
			}
		return true;                
	}	
	
	
	/**
	 * Parses data and hora joined by a space as dd/MM/yyyy HH:mm:ss; the result stays null when
	 * that string fails to parse, including when either field is null.
	 */
	public Date getDataConsulta() {
		DateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = null;
		try {
			date = formato.parse(this.data + " " + this.hora);
		} catch (Exception ex) {
		}
		return date;
	}

	/**
	 * Ascending by parsed query date; consultarAcompanhados(int) reverses the list to put the
	 * newest first.
	 */
	@Override
	public int compareTo(DI di) {
		return this.getDataConsulta().compareTo(di.getDataConsulta());
	}
}
