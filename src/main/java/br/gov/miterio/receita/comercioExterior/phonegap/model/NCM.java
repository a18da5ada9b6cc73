/*
 * Holds an NCM code and description that can be stored as a favorite through the active-record
 * Model, plus aliquota, vigencia and related fields filled from a remote query. obterSituacaoNCM
 * checks the code, posts a ConsultaNCMParam with device and token data, and turns the returned
 * code into either a filled NCM or one of several exceptions. The favorite helpers list, check and
 * toggle rows keyed by codigoNCM. formatar renders an eight-digit code as a dotted string.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import br.gov.miterio.receita.comercioExterior.phonegap.exception.ExibirCaptchaException;
import br.gov.miterio.receita.comercioExterior.phonegap.model.parametros.ConsultaNCMParam;
import br.gov.miterio.receita.comercioExterior.phonegap.model.resultado.ConsultaNCMResult;
import br.gov.miterio.receita.comercioExterior.phonegap.util.Constantes;
import br.gov.miterio.receita.comercioExterior.phonegap.util.FCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInvalidosException;
import br.gov.miterio.receita.rfb.exception.ParametrosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NCM
 */
public class NCM extends Model implements Serializable {
	
	/**
	 * Limit of 40 that setFavorito passes to DatabaseUtil.gravarFavorito each time it adds a
	 * favorite.
	 */
	@Transient
	public static final int MAX_HISTORICO_CONSULTA_NCM = 40;
	
	/**
	 * Every favorite query matches on codigoNCM by exact equality, so a formatted code and an
	 * unformatted one count as different entries.
	 */
	public String codigoNCM;
	public String descricao;
	
	/* Campos Transient */
	@Transient public String aliquota_II;
	/**
	 * These values are copied unchanged from ConsultaNCMResult when obterSituacaoNCM gets an OK
	 * code.
	 */
	@Transient public String aliquota_IPI;
	@Transient public String aliquota_PIS;
	@Transient public String aliquota_COF;
	@Transient public String aliquota_MSUL;
	@Transient public String indicadorTributacao_IPI;
	@Transient public String inicioVigencia_II;
	@Transient public String inicioVigencia_IPI;
	@Transient public String inicioVigencia_MSUL;
	@Transient public String inicioVigencia_PIS;
	@Transient public String inicioVigencia_COF;
	@Transient public String fimVigencia_II;
	@Transient public String fimVigencia_IPI;
	@Transient public String fimVigencia_MSUL;
	@Transient public String fimVigencia_PIS;
	@Transient public String fimVigencia_COF;
	@Transient public List<TratamentoAdministrativo> listaTratamentoAdministrativo;
	@Transient public String existeAliquotaCide;
	@Transient public String existeAliquotaAntiDumping;
	@Transient public String existeAliquotaSalvaguarda;
	@Transient public String taxaConversao;
	/**
	 * data and hora take the result's dataConsulta and horaConsulta, while local is set to a fixed
	 * place name rather than read from the result.
	 */
	@Transient public String data;
	@Transient public String hora;
	@Transient public String local;
	
	/**
	 * Retorna uma lista de NCM favoritos.
	 * 
	 * @return List<NCM>
	 */
	public static List<NCM> consultarFavoritos() {
		// The always-true 1=1 lets the where helper, which takes a condition, return every row,
		// here sorted by code.
		return where( NCM.class, " 1=1 ORDER BY codigoNcm" );
	}
	
	/**
	 * Consulta se uma NCM está na lista de favoritos.
	 * 
	 * @param codigoNcm
	 * @return
	 */
	public static boolean isFavorito( String codigoNcm ) {
		return where( NCM.class, "codigoNCM = ?", codigoNcm ).size() > 0;
	}
	
	/**
	 * Marca ou Desmarca uma ncm como favorito.
	 * 
	 * @param ncm
	 * @return True/False.
	 */
	public static boolean setFavorito(NCM ncm) {
		
		// Toggle: an existing favorite is deleted by code and its _id is cleared so the object no
		// longer points at a removed row. The method then returns true.
		if ( isFavorito(ncm.codigoNCM) ) {
			executeSQL("DELETE FROM NCM WHERE codigoNCM = ?", new String[] { ncm.codigoNCM });
			ncm._id = null;
			return true;
		}
		
		// Not yet a favorite, so storing is delegated along with the limit, and its boolean
		// becomes the result.
		return DatabaseUtil.gravarFavorito(ncm, MAX_HISTORICO_CONSULTA_NCM);
	}
	
	/**
	 * Formata um codigo de NCM.
	 * 
	 * @param codigo
	 * @return
	 */
	public static String formatar(String codigo) {
		
		// Null or empty input yields an empty string rather than an exception.
		if (codigo == null || "".equals(codigo)) {
			return "";
		}
		
		// Separators are stripped first so already-formatted input can be reformatted, e.g.
		// 8471.30-12 becomes 84713012 and then 84.71.3.0.1.2. At least eight characters must
		// remain, or substring throws StringIndexOutOfBoundsException. Characters past the eighth
		// are dropped.
		codigo = codigo.replaceAll("(\\.|-|_|/)", "");
		
		codigo = new StringBuilder()
			.append(codigo.substring(0, 2))
			.append(".")
			.append(codigo.substring(2, 4))
			.append(".")
			.append(codigo.substring(4, 5))
			.append(".")
			.append(codigo.substring(5, 6))
			.append(".")
			.append(codigo.substring(6, 7))
			.append(".")
			.append(codigo.substring(7, 8))
			.toString();
		
		return codigo;
	}
	
	private static String getValue(String tag, Element element) {
		try {
			NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
			Node node = nodes.item(0);
			return node.getNodeValue();

		} catch (Exception e) {
            return "";
        }
    }

	/**
	 * Consultar serviço da Receita.
	 * 
	 * @param ncm
	 * @param origemMercadoria
	 * @param tokenAuth
	 * @param uniqueToken
	 * @param resposta
	 * @return
	 */
	public static NCM obterSituacaoNCM(String ncm, String origemMercadoria, String tokenAuth, String uniqueToken, String resposta)
	{
		// A null ncm fails here with NullPointerException. Only the length is checked, so any
		// eight or more characters pass.
		if (ncm.equals(""))
			throw new ParametrosNaoInformadosException();
		else if(ncm.length() < 8)
			throw new ParametrosInvalidosException();

		ConsultaNCMResult result;

        // Any exception while building or posting the request, including one from
        // FCM.getRegistrationId, is printed and replaced by AmbienteIndisponivelException, so
        // callers see one error type for transport problems.
        try {
            ConsultaNCMParam param = new ConsultaNCMParam();
            param.codigoNcm = ncm;

            // Optional values are set only when non-null, so ConsultaNCMParam's own defaults
            // otherwise stay in place. origemMercadoria travels in the moeda field.
            if (origemMercadoria != null) {
                param.moeda = origemMercadoria;
            }

	        param.so        = "Android";
            param.tokenAuth = tokenAuth;
            param.idDispositivo = FCM.getRegistrationId();

            // uniqueToken and resposta are sent only when given; they match the token and letters
            // a captcha challenge below hands to the caller.
            if(uniqueToken != null)
                param.token = uniqueToken;
            if(resposta != null)
                param.resposta = resposta;

	        String url = "https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/ConsultarRNCM";
	        HeaderPadrao header = new HeaderPadrao("Importador", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
	        // doPost maps the response into ConsultaNCMResult, and a null return is also treated
	        // as unavailability below.
	        result = URLConnectionUtil.doPost(url, header, param, ConsultaNCMResult.class);

	    }catch (Exception e) {
	    		e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        NCM retorno = new NCM();

        if (result == null) {
            throw new AmbienteIndisponivelException();
        }

        String codigoRetorno = result.codigoRetorno;
        String mensagemRetorno = result.mensagemRetorno;

        // Only the OK code fills the object. codigoNCM takes the code exactly as the caller passed
        // it, not a value from the result.
        if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {

            retorno.codigoNCM = ncm;
            retorno.aliquota_II = result.aliquota_II;
            retorno.aliquota_IPI = result.aliquota_IPI;
            retorno.aliquota_PIS = result.aliquota_PIS;
            retorno.aliquota_COF = result.aliquota_COF;
            retorno.aliquota_MSUL = result.aliquota_MSUL;
            retorno.indicadorTributacao_IPI = result.indicadorTributacao_IPI;
            retorno.inicioVigencia_II = result.inicioVigencia_II;
            retorno.inicioVigencia_IPI = result.inicioVigencia_IPI;
            retorno.inicioVigencia_MSUL = result.inicioVigencia_MSUL;
            retorno.inicioVigencia_PIS = result.inicioVigencia_PIS;
            retorno.inicioVigencia_COF = result.inicioVigencia_COF;
            retorno.fimVigencia_II = result.fimVigencia_II;
            retorno.fimVigencia_IPI = result.fimVigencia_IPI;
            retorno.fimVigencia_MSUL = result.fimVigencia_MSUL;
            retorno.fimVigencia_PIS = result.fimVigencia_PIS;
            retorno.fimVigencia_COF = result.fimVigencia_COF;
            retorno.existeAliquotaCide = result.existeAliquotaCide;
            retorno.existeAliquotaAntiDumping = result.existeAliquotaAntiDumping;
            retorno.existeAliquotaSalvaguarda = result.existeAliquotaSalvaguarda;
            retorno.data = result.dataConsulta;
            retorno.hora = result.horaConsulta;
            retorno.taxaConversao = result.taxaConversao;
            retorno.listaTratamentoAdministrativo = result.listaTratamentoAdministrativo;
            retorno.local = "Brasília-DF";

        } else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (CodigoRetorno.ERRO_06.getValue().equals(codigoRetorno)) {
            // ERRO_06 hands the captcha data, token and letras to the caller inside
            // ExibirCaptchaException instead of returning.
            Captcha captcha = new Captcha();
            captcha.captcha = result.captcha;

            captcha.token = result.token;
            captcha.letras = result.letras;
            throw new ExibirCaptchaException(captcha);
        }else{
			// Any other code throws with the server's message unless that message is null or
			// contains Sucesso. In those cases the NCM created above is returned with every field
			// null.
			if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso") ) {
	            throw new ErroGenericoServidorException(mensagemRetorno);
			}
		}

        return retorno;
	}
}
