package br.gov.miterio.receita.comercioExterior.phonegap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.gov.miterio.receita.comercioExterior.phonegap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 2010102;
  public static final String VERSION_NAME = "2.1.1";
  public static final boolean USE_CRASHLYTICS = true;
  public static final String SERVICOS_RFB_PATH = "/servicos-rfb/";
  public static final String SERVICOS_RFB_URL = "https://movel02.receita.miterio.gov.br";
  public static final int SERVICOS_RFB_PORTA = 443;
  public static final String SERVICO_AVALIACAO_URL = "https://movel02.receita.miterio.gov.br";
  public static final int SERVICO_AVALIACAO_PORTA = 443;
}
