package br.gov.miterio.receita.rfb.model;

/**
 * Códigos de retorno dos serviços, no campo codigoRetorno das respostas.
 */
public enum CodigoRetorno {

	/** Consulta realizada com sucesso. */
	OK("00"),
	/** Usuário sem permissão de acesso. */
	ERRO_02("02"),
	/** Nenhum registro encontrado. */
	ERRO_03("03"),
	/** O serviço exige a resposta de um captcha. */
	ERRO_06("06"),
	/** Usuário sem permissão de acesso (consulta de carga). */
	ERRO_91("91"),
	/** Ambiente indisponível. */
	ERRO_99("99");

	private final String value;

	CodigoRetorno(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
