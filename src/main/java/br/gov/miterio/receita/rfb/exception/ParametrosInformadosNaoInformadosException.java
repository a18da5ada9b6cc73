package br.gov.miterio.receita.rfb.exception;

/**
 * Parâmetros obrigatórios da consulta não informados.
 */
public class ParametrosInformadosNaoInformadosException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
