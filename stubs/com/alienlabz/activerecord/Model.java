/*
 * Stand-in for the com.alienlabz ActiveRecord library (AlienDroid), which no registry serves:
 * the base class of the stored models. A model's table is named after its class's simple name;
 * its columns are _id (INTEGER PRIMARY KEY AUTOINCREMENT) and the instance fields declared in
 * the model class and its superclasses up to Model that are not static, not @Transient and of a
 * type it stores: String (TEXT) and Integer/int (INTEGER). Other fields are not stored.
 * A null _id means the object is not stored. The database is the one AlienDroid opens for the
 * Application given to AlienDroid.init.
 */
package com.alienlabz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.AlienDroid;
import com.alienlabz.annotation.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Model {

	public Integer _id;

	public Model() {
	}

	/**
	 * Inserts the object when _id is null, setting _id to the new row's id; otherwise updates the
	 * row with that _id.
	 */
	public void save() {
		SQLiteDatabase db = AlienDroid.getDatabase();
		ContentValues values = new ContentValues();
		try {
			for (Field field : colunas(getClass())) {
				colocar(values, field.getName(), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String tabela = getClass().getSimpleName();
		if (_id == null) {
			_id = (int) db.insertOrThrow(tabela, null, values);
		} else {
			db.update(tabela, values, "_id = ?", new String[] { _id.toString() });
		}
	}

	/**
	 * Deletes the row with this object's _id, which then becomes null. Nothing happens when _id
	 * is null.
	 */
	public void delete() {
		if (_id == null) {
			return;
		}
		AlienDroid.getDatabase().delete(getClass().getSimpleName(), "_id = ?", new String[] { _id.toString() });
		_id = null;
	}

	/**
	 * SELECT * FROM the model's table WHERE clause (which may end with ORDER BY), with args bound
	 * to its ? marks. Never null.
	 */
	public static <T extends Model> List<T> where(Class<T> cls, String clause, String... args) {
		return createSQLQuery(cls, "SELECT * FROM " + cls.getSimpleName() + " WHERE " + clause, (Object[]) args);
	}

	/**
	 * Runs a query with args bound as text and returns one new object of cls per row, each column
	 * set into the non-static field of the same name (the exact name first, else ignoring case)
	 * when that field has a type Model stores; other columns are ignored. cls need not be a Model.
	 * Never null.
	 */
	public static <T> List<T> createSQLQuery(Class<T> cls, String sql, Object... args) {
		String[] parametros = null;
		if (args != null && args.length > 0) {
			parametros = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				parametros[i] = args[i] == null ? null : args[i].toString();
			}
		}
		List<T> lista = new ArrayList<>();
		Cursor cursor = AlienDroid.getDatabase().rawQuery(sql, parametros);
		try {
			String[] nomes = cursor.getColumnNames();
			Field[] campos = new Field[nomes.length];
			for (int i = 0; i < nomes.length; i++) {
				campos[i] = campo(cls, nomes[i]);
			}
			Constructor<T> construtor = cls.getDeclaredConstructor();
			construtor.setAccessible(true);
			while (cursor.moveToNext()) {
				T objeto = construtor.newInstance();
				for (int i = 0; i < campos.length; i++) {
					if (campos[i] != null) {
						Object valor = valor(cursor, i, campos[i].getType());
						if (valor != null || !campos[i].getType().isPrimitive()) {
							campos[i].set(objeto, valor);
						}
					}
				}
				lista.add(objeto);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot fill " + cls.getName() + " from: " + sql, e);
		} finally {
			cursor.close();
		}
		return lista;
	}

	/**
	 * Runs one SQL statement that returns no rows, with args bound to its ? marks when given.
	 */
	public static void executeSQL(String sql, Object... args) {
		SQLiteDatabase db = AlienDroid.getDatabase();
		if (args == null || args.length == 0) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, args);
		}
	}

	/**
	 * The CREATE TABLE IF NOT EXISTS statement of a model's table.
	 */
	public static String getSQLCreateTable(Class<? extends Model> cls) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(cls.getSimpleName())
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : colunas(cls)) {
			sql.append(", ").append(field.getName()).append(' ').append(tipoSQL(field.getType()));
		}
		return sql.append(")").toString();
	}

	/**
	 * The stored fields of a model, from the topmost superclass below Model down to cls.
	 */
	private static List<Field> colunas(Class<?> cls) {
		List<Field> colunas = new ArrayList<>();
		for (Class<?> c = cls; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
			List<Field> daClasse = new ArrayList<>();
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| field.isAnnotationPresent(Transient.class) || tipoSQL(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				daClasse.add(field);
			}
			colunas.addAll(0, daClasse);
		}
		return colunas;
	}

	private static String tipoSQL(Class<?> tipo) {
		if (tipo == String.class) {
			return "TEXT";
		}
		if (tipo == Integer.class || tipo == int.class) {
			return "INTEGER";
		}
		return null;
	}

	private static Field campo(Class<?> cls, String coluna) {
		Field semCaixa = null;
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || tipoSQL(field.getType()) == null) {
					continue;
				}
				if (field.getName().equals(coluna)) {
					field.setAccessible(true);
					return field;
				}
				if (semCaixa == null && field.getName().equalsIgnoreCase(coluna)) {
					semCaixa = field;
				}
			}
		}
		if (semCaixa != null) {
			semCaixa.setAccessible(true);
		}
		return semCaixa;
	}

	/**
	 * A column's value as the field's type (String or Integer/int). Text holding a number (as FTS3
	 * columns do) is parsed for an Integer field.
	 */
	private static Object valor(Cursor cursor, int i, Class<?> tipo) {
		if (cursor.isNull(i)) {
			return null;
		}
		if (tipo == String.class) {
			return cursor.getString(i);
		}
		if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
			return Integer.valueOf(cursor.getString(i).trim());
		}
		return cursor.getInt(i);
	}

	private static void colocar(ContentValues values, String coluna, Object valor) {
		if (valor == null) {
			values.putNull(coluna);
		} else if (valor instanceof String) {
			values.put(coluna, (String) valor);
		} else {
			values.put(coluna, (Integer) valor);
		}
	}
}
