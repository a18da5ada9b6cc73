package br.gov.miterio.receita.rfb.util;

/**
 * Base das constantes dos aplicativos; cada aplicativo a estende com as suas.
 */
public class Constantes {

}
