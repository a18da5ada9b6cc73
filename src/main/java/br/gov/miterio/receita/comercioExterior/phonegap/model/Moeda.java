/*
 * Describes a currency by code, description and symbol, and supplies a fixed list of six
 * currencies with the dollar as the default.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Moeda implements Serializable {

	public static final String DOLAR = "220";
	public static final String EURO = "978";
	public static final String LIBRA = "540";
	public static final String IENE = "470";
	public static final String FRANCO = "425";
	public static final String REAL = "790";
	
	private static final long serialVersionUID = 1L;
	
	public String codigo;
	public String descricao;
	/**
	 * Symbols are stored as HTML character references such as "&euro;", so they need HTML
	 * rendering to appear as glyphs.
	 */
	public String cifrao;
	
	public Moeda(String codigo, String descricao, String cifrao) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.cifrao = cifrao;
	}
	
	@Override
	public String toString() {
		return this.descricao;
	}	
	
	/**
	 * Builds a new list on every call, so callers may change it freely.
	 */
	public static List<Moeda> obterMoedas() {
		
		List<Moeda> list = new ArrayList<Moeda>();

		list.add(new Moeda(Moeda.DOLAR, "D\u00f3lar Americano", "US&#36;") );
		list.add(new Moeda(Moeda.EURO, "Euro", "&euro;") );
		list.add(new Moeda(Moeda.LIBRA, "Libra", "&pound;") );
		list.add(new Moeda(Moeda.IENE, "Iene", "&yen;") );
		list.add(new Moeda(Moeda.FRANCO, "Franco Sui\u00e7o", "Fr") );
		list.add(new Moeda(Moeda.REAL, "Real", "R&#36;") );

		return list;
	}
	
	/**
	 * Returns a new instance with the same fields as the first list entry, not that same object,
	 * so match it to list items by codigo.
	 */
	public static Moeda moedaDefault() {
		return new Moeda(Moeda.DOLAR, "D\u00f3lar Americano", "US&#36;");
	}
	
}
