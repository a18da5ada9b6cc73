package br.gov.miterio.receita.comercioExterior.phonegap.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.gov.miterio.receita.rfb.util.Utils;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

/**
 * SubItens
 */
public class SubItens extends Model implements Serializable {
	
	/**
	 * Dropping first lets the FTS3 table be rebuilt from scratch; FTS3 ignores column types.
	 */
	@Transient public static String DROP_SUBITENS = "DROP TABLE IF EXISTS SUBITENS";
	
	@Transient public static String CREATE_VIRTUAL_SUBITENS = "CREATE VIRTUAL TABLE SUBITENS USING FTS3 (CD_SUB_ITEM, CD_ITEM, DS_SUB_ITEM, IN_FAVORITA);";
	
	/**
	 * The VALUES part is appended per line by insert.
	 */
	@Transient public static String INSERT_SUBITENS = "INSERT INTO SUBITENS (CD_SUB_ITEM, CD_ITEM, DS_SUB_ITEM, IN_FAVORITA)";
	
	@Transient public static String CONSULTA_NCM_POR_CODIGO = "SELECT * FROM SUBITENS WHERE CD_SUB_ITEM = ?";
	
	/**
	 * Placeholders in angle brackets are replaced as text, not bound, so each caller must double
	 * single quotes itself.
	 */
	@Transient public static String CONSULTA_NCM_POR_DESCRICAO = "SELECT * FROM SUBITENS WHERE <ACENTOS> LIKE '%<DESCRICAO>%' ORDER BY CD_SUB_ITEM";
	
	@Transient public static String CONSULTA_NCM_POR_ESTRUTURA = "SELECT * FROM SUBITENS WHERE CD_SUB_ITEM LIKE '<NCM>%' ORDER BY CD_SUB_ITEM";
	
	public String CD_SUB_ITEM;
	public String CD_ITEM;
	public String DS_SUB_ITEM;
	public String IN_FAVORITA;
	
	/**
	 * Buscar uma ncm pelo código exato.
	 * 
	 * @param codigo
	 * @return
	 */
	public static SubItens buscarNCMPorCodigo(String codigo) {
		
		List<SubItens> lista = createSQLQuery(SubItens.class, CONSULTA_NCM_POR_CODIGO, new Object[]{ codigo });
		
		// No match gives null; with several rows only the first is returned.
		if (lista.size() == 0) return null;
		
		return lista.get(0);
	}
	
	/**
	 * Buscar uma ncm por um padrão de descrição.
	 * 
	 * @param descricao
	 * @return
	 */
	public static List<SubItens> buscarNCMPorDescricao(String descricao) {
		
		// Folds accents on the column after LOWER. SQLite's LOWER changes only ASCII, so just the
		// lowercase accented letters listed are mapped. The input is lowered and passed through
		// Utils.removerAcentos, so both sides compare accent-free.
		final StringBuilder acentos = new StringBuilder()
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE(")
			.append("REPLACE( LOWER(")
			.append("DS_SUB_ITEM")
			.append("), 'à','a')")
			.append(", 'á','a')") 
			.append(", 'ã','a')")
			.append(", 'â','a')")
			.append(", 'é','e')")
			.append(", 'ê','e')")
			.append(", 'í','i')")
			.append(", 'ó','o')") 
			.append(" ,'õ','o')") 
			.append(" ,'ô','o')")
			.append(", 'ü','u')")
			.append(", 'ú','u')")
			.append(", 'ç','c')")
			;
		
		// aspas simples são duplicadas para não quebrar o literal SQL
		return createSQLQuery(SubItens.class, CONSULTA_NCM_POR_DESCRICAO.replace("<ACENTOS>", acentos.toString()).replace("<DESCRICAO>", Utils.removerAcentos(descricao.trim().toLowerCase()).replace("'", "''")));
	}
	
	/**
	 * Buscar NCM por estrutura (prefixo do código).
	 * 
	 * @param ncm
	 * @return
	 */
	public static List<SubItens> buscarNCMPorEstrutura(String ncm) {
	
		// Prefix match: "0101" returns every code starting with 0101, ordered by code; an empty
		// prefix returns all rows.
		return createSQLQuery(SubItens.class, CONSULTA_NCM_POR_ESTRUTURA.replace("<NCM>", ncm.replace("'", "''")));
	}
	
	/**
	 * Cria a tabela SubItens com os dados de inicialização.
	 * 
	 * @param db SQLiteDatabase
	 * @param ctx Context
	 */
	public static void insert(SQLiteDatabase db, Context ctx) {
		
		// Expects SUBITENS to exist. Each line of subitens.txt must be a complete SQL value list
		// for the four columns, appended verbatim.
		String line = null;
		
		try {
			
			// abre o arquivo e cria o buffer de leitura...
			InputStream is = ctx.getAssets().open("subitens.txt");
			BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
			
			// lê a primeira linha do arquivo...
			line = buffer.readLine();
			
			// percorre todo arquivo...
			while (line != null) {
				
				// Blank lines are skipped.
				if (!line.trim().equals("")) {
					
					// insere uma linha da tabela SubItens...
					db.execSQL(INSERT_SUBITENS + " VALUES (" + line + ")");
				}
				
				// próxima linha do arquivo...
				line = buffer.readLine();
			}
			
			// fecha arquivo...
			buffer.close();
			is.close();
			
		} catch (IOException ex) {
			// An IOException stops reading and keeps the rows already inserted. SQL errors from
			// execSQL are not caught here.
			ex.printStackTrace();
		}
	}
}
