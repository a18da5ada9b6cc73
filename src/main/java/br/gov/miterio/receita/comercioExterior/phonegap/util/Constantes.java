/*
 * Extends the shared rfb Constantes with this app's values. These are the Android release and
 * device model read from Build, the app name, and the REST base URL with endpoint paths. They also
 * include a service version per endpoint, notification function IDs and badge preference keys.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.util;

import android.os.Build;

/**
 * Esta classe contém as constantes da solução.
 */
public class Constantes extends br.gov.miterio.receita.rfb.util.Constantes {

	/**
	 * Constantes de serviço. 
	 */
	public static final String VERSAO = Build.VERSION.RELEASE;

	public static final String DISPOSITIVO = Build.MODEL;

	public static final String NOME_APP = "Importador";
	
	/**
	 * The endpoint constants below hold only paths, and callers prepend this base, as TokenStore
	 * does for the token service.
	 */
	public static final String SERVICOS_RFB_REST_BASE_URL = "https://movel02.receita.miterio.gov.br:443";

	public final static String SERVICOS_RFB_REST_PATH = "/servicos-rfb/v2/";

	/**
	 * Each endpoint is the shared prefix plus an operation name, so changing
	 * SERVICOS_RFB_REST_PATH moves every endpoint at once.
	 */
	public final static String SERVICO_OBTER_TOKEN_JSON_REST = SERVICOS_RFB_REST_PATH + "Util/obterToken";

	public static final String SERVICO_CONSULTA_CARGA_JSON_REST = SERVICOS_RFB_REST_PATH + "SituacaoConhecimentoCarga";

	public static final String SERVICO_CONSULTA_DI_JSON_REST = SERVICOS_RFB_REST_PATH + "ConsultarSituacaoCaodi";

	public final static String SERVICO_ACOMPANHAR_JSON_REST = SERVICOS_RFB_REST_PATH + "Acompanhar";

	public final static String SERVICO_CONSULTA_NCM_JSON_REST = SERVICOS_RFB_REST_PATH + "ConsultarRNCM";

	public final static String SERVICO_ACOMPANHAR_VERSAO = "1.0";

	/**
	 * The token service is sent version 2.0 in its header, while the other services listed here
	 * use 1.0.
	 */
	public final static String SERVICO_OBTER_TOKEN_VERSAO = "2.0";

	public static final String SERVICO_CONSULTA_CARGA_VERSAO = "1.0";

	public static final String SERVICO_CONSULTA_DI_VERSAO = "1.0";

	public final static String SERVICO_CONSULTA_NCM_VERSAO = "1.0";

	/**
	 * Constantes de FCM 
	 */

	public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";

	public static final String FUNCAO_ID_IMPORTACAO = "S33380AP";

	public static final String FUNCAO_ID_CARGA_AEREA = "S33399SC";

	public static final String FUNCAO_ID_CARGA_AQUAVIARIA = "N36173A8";

	public static final String BADGE_DI_COUNT = "badge_di_count";

	public static final String BADGE_CARGA_COUNT = "badge_carga_count";

}
