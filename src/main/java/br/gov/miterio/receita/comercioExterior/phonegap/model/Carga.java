/*
 * Queries the remote situation service for a cargo by its number and maps the reply into a Carga.
 * It keeps local rows of followed records in step with registrations on the server. Both network
 * calls POST to the same base URL built from BuildConfig. They turn transport failures, null
 * replies and error codes into typed exceptions, and for code ERRO_06 they throw
 * ExibirCaptchaException so the caller can repeat the query with the captcha token and answer. The
 * local rows drive the unread badge count kept in SharedPreferences and the newest-first listing
 * ordered by compareTo.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import android.content.SharedPreferences;

import br.gov.miterio.receita.comercioExterior.phonegap.BuildConfig;
import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.AcompanharParam;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.ConsultaCargaParam;
import br.gov.miterio.receita.comercioExterior.phonegap.model.resultado.ConsultaCargaResult;
import br.gov.miterio.receita.comercioExterior.phonegap.ui.ImportadorApplication;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Validador;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInvalidosException;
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
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class Carga extends Model implements Serializable, Comparable<Carga> {

	@Transient
	private static final long serialVersionUID = 1L;
	
	@Transient
	public static final int MAX_HISTORICO_CONSULTA_CARGA = 40;
	
	@Transient
	public static final int OPERACAO_ACOMPANHAR = 0;
	/**
	 * registrarAcompanhar treats any value other than OPERACAO_ACOMPANHAR as a removal.
	 */
	@Transient
	public static final int OPERACAO_DESACOMPANHAR = 1;
	
	public static boolean isCodigoDesacompanharCarga(String cdAcompanhamento){
		// Integer.valueOf throws NumberFormatException for null or non-numeric input. Only the
		// codes 7 and 8 return true.
		Integer cd = Integer.valueOf(cdAcompanhamento);
		if(cd == 7 || cd == 8){
			return true;
		}
		return false;
	}
	
	public String numConhecimento;
	
	public String dataSituacao;
	
	public String horaSituacao;
	
	public String tipoCarga;
	
	public String nmSituacaoCarga;
	
	public String cdSituacaoCarga;
	
	public String numDI;
	
	@Transient
	public String dataEmissao;
	
	@Transient
	public String inBloqueio;
	
	@Transient
	public String local;
	
	public String data;
	
	public String hora;
	
	public Integer acompanhamento;
	
	/**
	 * recarregarContadorBadge counts rows with naoLido = 1; obterSituacaoCarga sets it to 0.
	 */
	public Integer naoLido;
	
	@Transient
	public List<DocumentoDespacho> listDocumentoDespachos;
	
	@Transient
	public List<Historico> listHistorico;
	
	public static List<Carga> consultarAcompanhados(boolean recentes) {
		
		// "1=1" matches every row. With recentes set, only rows with naoLido = 1 are returned.
		String condicao = " 1=1 ORDER BY data, hora DESC";
		
		if(recentes){
			condicao = " naoLido = 1 ORDER BY data, hora DESC";
		}
		
		List<Carga> acompanhamentos = Carga.where(Carga.class, condicao);
		return acompanhamentos;
	}
	
	public static List<Carga> consultarAcompanhados() {
		
		List<Carga> acompanhamentos = consultarAcompanhados(false);
		
		// Sorting by compareTo gives oldest consultation first, and the reverse makes the list
		// newest first.
		Collections.sort(acompanhamentos);
		Collections.reverse(acompanhamentos);
		
		return acompanhamentos;
	}
	
	public static Carga obterAcompanhado(String numConhecimento) {
		
		// Returns the first row with this number, or null when no row is stored.
		List<Carga> acompanhamentos = Carga.where(Carga.class, "numConhecimento = ?", numConhecimento);
		
		if(acompanhamentos.size() > 0){
			return acompanhamentos.get(0);
		}else{
			return null;
		}
	}
	
	public static void recarregarContadorBadge(){
		
		List<Carga> cargas = consultarAcompanhados(true);
        
        SharedPreferences prefs = ImportadorApplication.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        
        // An empty string, not "0", is stored when nothing is unread. apply() writes the value
        // asynchronously.
        if(cargas.size() == 0){
        	edit.putString(Constantes.BADGE_CARGA_COUNT, "");
        }else{
        	edit.putString(Constantes.BADGE_CARGA_COUNT, String.valueOf(cargas.size()));
        }
        edit.apply();
	}
	
	
	private static String getValue (String tag, Element element) {
	 	try {
	 		return element.getElementsByTagName(tag).item(0).getChildNodes().item(0).getNodeValue();
	 	} catch (Exception e) {
	 		return "";
	 	}
	} 
	
	public static Carga obterSituacaoCarga(String numConhecimento, String tokenAuth, String token, String resposta) {
		
		// Empty input throws ParametrosNaoInformadosException before validation. Input that fails
		// Validador throws ParametrosInvalidosException.
		if(numConhecimento.equals("")){
			throw new ParametrosNaoInformadosException();
		}
		
		if(!Validador.isNumeroCargaValido(numConhecimento)){
			throw new ParametrosInvalidosException();
		}
		
		ConsultaCargaResult r = null;
		
		try{
			
			ConsultaCargaParam p = new ConsultaCargaParam();
			
			p.numConhecimento = numConhecimento;
			p.so = "Android";
			p.tokenAuth = tokenAuth;
			// Any exception while building or posting the request, including one from this call,
			// becomes AmbienteIndisponivelException.
			p.idDispositivo = FCM.getRegistrationId();
			
			// token and resposta are set only when the caller answers a captcha raised by an
			// earlier ERRO_06 reply.
			if(token!=null) p.token = token;
			if(resposta!=null) p.resposta = resposta;
			
			String endpoint = BuildConfig.SERVICOS_RFB_URL + ":" + BuildConfig.SERVICOS_RFB_PORTA + BuildConfig.SERVICOS_RFB_PATH + "v2/SituacaoConhecimentoCarga";
			
			r = URLConnectionUtil.doPost(endpoint, new HeaderPadrao("Importador", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0"), p, ConsultaCargaResult.class);
			
		}catch (Exception e){
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		
		Carga c = new Carga();
		
		if(r==null) {
			throw new AmbienteIndisponivelException();
		}
			
		String codigoRetorno = r.codigoRetorno;
		String mensagemRetorno = r.mensagemRetorno;
	
		// The reply codes map to results as follows: OK fills c; ERRO_99 means unavailable;
		// ERRO_02 and ERRO_91 mean no permission; ERRO_03 means no record; ERRO_06 means captcha.
		// Any other code whose message is null or contains "Sucesso" returns c with none of its
		// fields filled.
		if(CodigoRetorno.OK.getValue().equals(codigoRetorno)){
			
			c.numConhecimento = numConhecimento;
			
			c.nmSituacaoCarga = r.situacao;
			c.cdSituacaoCarga = r.cdSituacao;
			
			c.tipoCarga = r.tipoCarga;
			c.dataSituacao = r.dataSituacao;
			c.horaSituacao = r.horaSituacao;
			c.data = r.dataConsulta;
			c.hora = r.horaConsulta;
			c.dataEmissao = r.dataEmissao;
			c.inBloqueio = r.inBloqueio;
			c.listDocumentoDespachos = r.documentoDespacho;
			c.listHistorico = r.historico;
			c.local = "Brasília-DF";
			c.naoLido = 0;
			
			// The first document whose type equals "DI", ignoring case, gives numDI. Its
			// separators are stripped, so "12/3456789-0" becomes "1234567890".
			for(DocumentoDespacho d : c.listDocumentoDespachos){
				if(d.nmTpDocDespacho.equalsIgnoreCase("DI")){
					c.numDI = d.nrDocDespacho.replace("-", "").replace("/", "");
					break;
				}
			}
			
			Carga acompanhado = obterAcompanhado(numConhecimento);
			
			// Copying the stored _id makes save() write over the existing row with the fresh
			// situation. Records that are not followed are returned without being saved.
			if(acompanhado != null){
				c._id = acompanhado._id;
				c.acompanhamento = 1;
				c.save();
			}else{
				c.acompanhamento = 0;
			}
			
		}else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			
			throw new AmbienteIndisponivelException();
			
		}else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno) ||
				 CodigoRetorno.ERRO_91.getValue().equals(codigoRetorno)){
			
			throw new UsuarioSemPermissaoDeAcessoException();
			
		}else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			
			throw new NenhumRegistroEncontradoException();
			
		}else if(CodigoRetorno.ERRO_06.getValue().equals(codigoRetorno)){
			
			Captcha nc = new Captcha();
			nc.captcha = r.captcha;
			nc.token = r.token;
			nc.letras = r.letras;
			
			throw new ExibirCaptchaException(nc);
			
		}else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
			
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		return c;
	}
	
	public static Boolean registrarAcompanhar(Carga a, int operacao, String tokenAuth) {
		
		RetornoPadrao r;
		
		try{
			
			AcompanharParam p = new AcompanharParam();
			
			p.chaveRegistro = a.numConhecimento;
			p.codigoSituacao = a.cdSituacaoCarga;
			p.dataSituacao = a.dataSituacao;
			
			// completa os segundos quando a hora vem sem eles
			p.horaSituacao = a.horaSituacao.length() < 8 ? a.horaSituacao + ":00" : a.horaSituacao;
			p.tipoCarga = a.tipoCarga;
			p.tipoDespacho = "Carga";
			p.token = tokenAuth;
			p.so = "android";
			// favorito reflects the state of the incoming object before this call.
			p.favorito = a.acompanhamento == 1;
			
			String endpoint = BuildConfig.SERVICOS_RFB_URL + ":" + BuildConfig.SERVICOS_RFB_PORTA + BuildConfig.SERVICOS_RFB_PATH + "v2/Acompanhar";
			
			r = URLConnectionUtil.doPost(endpoint, new HeaderPadrao("Importador", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0"), p, RetornoPadrao.class);
			
		}catch (Exception e){
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		
		if(r==null) {
			throw new AmbienteIndisponivelException();
		}
			
		String codigoRetorno = r.codigoRetorno;
		String mensagemRetorno = r.mensagemRetorno;
		
	
		// On OK, following reuses the stored _id when one exists, so the row is rewritten rather
		// than added, and passes the cap of 40. Any other operation deletes the stored row, and
		// does nothing locally when no row exists.
		if(CodigoRetorno.OK.getValue().equals(codigoRetorno)){
			
			Carga obterAcompanhado = obterAcompanhado(a.numConhecimento);
			
			if(operacao == Carga.OPERACAO_ACOMPANHAR){
				
				a._id = obterAcompanhado != null ? obterAcompanhado._id : null;
				a.acompanhamento = 1;
				DatabaseUtil.gravarAcompanhamento(a, MAX_HISTORICO_CONSULTA_CARGA);
				
			}else{ 
				
				if(obterAcompanhado != null){
					a._id = obterAcompanhado._id;
					a.delete();
				}
			}
			
		}else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			
			throw new AmbienteIndisponivelException();
			
		}else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)){
			
			throw new UsuarioSemPermissaoDeAcessoException();
			
		}else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			
			throw new NenhumRegistroEncontradoException();
			
		}else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
			
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		// Every path that does not throw returns true.
		return true;
	}
	
	public Date getDataConsulta(){
		
		// Example: data "05/03/2021" with hora "14:30:00" parses to that instant. Any parse
		// failure is swallowed and the method returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = null;
		
		try{    
		      date = sdf.parse(data + " " + hora);
		} catch (Exception e) {
			
		}
		
		return date;
	}

	@Override
	public int compareTo(Carga o) {
		// Orders by consultation date and time, which consultarAcompanhados reverses to list the
		// newest first.
		return getDataConsulta().compareTo(o.getDataConsulta());
	}
	
}
