/*
 * Maps rows of an FTS3 virtual table, ESTRUTURA, that holds a five-level hierarchy. Rows with
 * TP_ITEM 1 are the top level, and each row at levels 2 to 5 points to its parent through
 * CD_ITEM_PAI. insert fills the table from the estrutura.txt asset. The obter methods walk down
 * one level at a time, each ordered by CD_ITEM, while buscarEstrutura looks up one code at a given
 * level.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.gov.miterio.receita.rfb.util.Strings;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Estrutura extends Model {


	@Transient
	public static String DROP_ESTRUTURA = "DROP TABLE IF EXISTS ESTRUTURA";

	/**
	 * FTS3 ignores column types, so all four columns are declared without them.
	 */
	@Transient
	public static String CREATE_VIRTUAL_ESTRUTURA = "CREATE VIRTUAL TABLE "
			+ "ESTRUTURA " + "USING FTS3 ("
			+ "CD_ITEM, CD_ITEM_PAI, DS_ITEM, TP_ITEM);";

	@Transient
	public static String INSERT_ESTRUTURA = "INSERT INTO ESTRUTURA "
			+ "(CD_ITEM, CD_ITEM_PAI, DS_ITEM, TP_ITEM)";

	@Transient
	public static String CONSULTA_CAPITULOS = "SELECT * "
			+ "FROM ESTRUTURA "
			+ "WHERE TP_ITEM = 1 "
			+ "ORDER BY CD_ITEM";

	@Transient
	public static String CONSULTA_POSICOES_POR_CAPITULO = "SELECT * "
			+ "FROM ESTRUTURA "
			+ "WHERE TP_ITEM = 2 "
			+ "AND CD_ITEM_PAI = ? "
			+ "ORDER BY CD_ITEM";

	@Transient
	public static String CONSULTA_SUBPOSICAO1_POR_POSICAO = "SELECT * "
			+ "FROM ESTRUTURA "
			+ "WHERE TP_ITEM = 3 "
			+ "AND CD_ITEM_PAI = ? "
			+ "ORDER BY CD_ITEM";

	@Transient
	public static String CONSULTA_SUBPOSICAO2_POR_SUBPOSICAO1 = "SELECT * "
			+ "FROM ESTRUTURA "
			+ "WHERE TP_ITEM = 4 "
			+ "AND CD_ITEM_PAI = ? "
			+ "ORDER BY CD_ITEM";

	@Transient
	public static String CONSULTA_ITEM_POR_SUBPOSICAO2 = "SELECT * "
			+ "FROM ESTRUTURA "
			+ "WHERE TP_ITEM = 5 "
			+ "AND CD_ITEM_PAI = ? "
			+ "ORDER BY CD_ITEM";

	/**
	 * Ends with "TP_ITEM = " so that the caller appends the level number as text.
	 */
	@Transient
	public static String CONSULTA_ESTRUTURA = "SELECT * "
			+ "FROM ESTRUTURA "
			+ "WHERE CD_ITEM = ? "
			+ "AND TP_ITEM = ";

	public String CD_ITEM;

	public String CD_ITEM_PAI;

	public String DS_ITEM;

	public Integer TP_ITEM;

	/**
	 * Puts "CD_ITEM-" before the converted description when a code exists, and returns the
	 * description alone otherwise.
	 */
	@Override
	public String toString() {
		return this.CD_ITEM != null ? this.CD_ITEM + "-"
				+ Strings.desconverterElementosHTMLEspeciais(this.DS_ITEM, 0)
				: Strings.desconverterElementosHTMLEspeciais(this.DS_ITEM, 0);
	}


	public static List<Estrutura> obterCapitulos() {
		return createSQLQuery(Estrutura.class,Estrutura.CONSULTA_CAPITULOS);
	}

	public static List<Estrutura> obterPosicoes(String cdCap) {
		return createSQLQuery(Estrutura.class,Estrutura.CONSULTA_POSICOES_POR_CAPITULO,cdCap);
	}

	public static List<Estrutura> obterSubposicoes1(String cdPosicao) {
		return createSQLQuery(Estrutura.class,Estrutura.CONSULTA_SUBPOSICAO1_POR_POSICAO,cdPosicao);
	}

	public static List<Estrutura> obterSubposicoes2(String cdSubposicao1) {
		return createSQLQuery(Estrutura.class,Estrutura.CONSULTA_SUBPOSICAO2_POR_SUBPOSICAO1,cdSubposicao1);
	}

	public static List<Estrutura> obterItens(String cdSubposicao2) {
		return createSQLQuery(Estrutura.class,Estrutura.CONSULTA_ITEM_POR_SUBPOSICAO2,cdSubposicao2);
	}

	/**
	 * tipo is concatenated into the SQL, so a null tipo yields "TP_ITEM = null", which matches no
	 * row and returns null; codigo is bound as a parameter.
	 */
	public static Estrutura buscarEstrutura(String codigo, Integer tipo) {
		List<Estrutura> list = createSQLQuery(Estrutura.class,Estrutura.CONSULTA_ESTRUTURA + tipo, codigo);
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * Each non-blank line of estrutura.txt is pasted inside VALUES (...), so it must be a
	 * comma-separated list of four SQL literals in column order. An IOException is printed and
	 * swallowed, which keeps any rows already inserted.
	 */
	public static void insert(SQLiteDatabase db, Context context) {

		InputStream inputStream;

		try {
			inputStream = context.getAssets().open("estrutura.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;

			while ((line = in.readLine()) != null) {
				if (!line.trim().equals("")) {
					db.execSQL(INSERT_ESTRUTURA + " VALUES (" + line + ")");
				}
			}
			in.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
