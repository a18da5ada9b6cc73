package br.gov.miterio.receita.rfb.util;

/**
 * Base of the apps' constants; each app extends it with its own.
 */
public class Constantes {

}
