package br.gov.miterio.receita.rfb.model;

/**
 * Return codes of the services, in the codigoRetorno field of the responses.
 */
public enum CodigoRetorno {

	/** Query completed successfully. */
	OK("00"),
	/** User without access permission. */
	ERRO_02("02"),
	/** No record found. */
	ERRO_03("03"),
	/** The service requires the answer to a captcha. */
	ERRO_06("06"),
	/** User without access permission (cargo query). */
	ERRO_91("91"),
	/** Environment unavailable. */
	ERRO_99("99");

	private final String value;

	CodigoRetorno(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
