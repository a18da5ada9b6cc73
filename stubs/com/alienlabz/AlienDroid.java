/*
 * Stand-in for the com.alienlabz ActiveRecord library (AlienDroid), which no registry serves:
 * init(Application) only records the application; the SQLite database opens at its first use by
 * com.alienlabz.activerecord.Model. The settings come from the <application> meta-data of the
 * manifest:
 *   alienlabz.database.name     the database file name
 *   alienlabz.database.version  the schema version (an int)
 *   alienlabz.models            comma-separated class names of the models whose tables it makes
 * When the database is created it makes a table per model and then calls every method of the
 * Application whose single parameter is annotated @roboguice.event.Observes and has type
 * DatabaseCreated; on a version upgrade it makes any missing model table and calls the
 * DatabaseUpgrade observers.
 * The open database belongs to the Application recorded by init: a new Application (Robolectric
 * makes one per test) gets its own helper, so no database of an earlier Application is reused.
 */
package com.alienlabz;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.alienlabz.activerecord.Model;
import com.alienlabz.activerecord.event.DatabaseCreated;
import com.alienlabz.activerecord.event.DatabaseUpgrade;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import roboguice.event.Observes;

public final class AlienDroid {

	private static Application application;

	private static Helper helper;

	private AlienDroid() {
	}

	public static synchronized void init(Application app) {
		application = app;
	}

	/**
	 * The open database of the application recorded by init, opened (and created or upgraded) on
	 * the first call. Used by Model.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null || helper.app != application) {
			// The helper of an earlier Application is dropped, not closed: its files belong to
			// that Application's data directory.
			helper = new Helper(application);
		}
		return helper.getWritableDatabase();
	}

	private static final class Helper extends SQLiteOpenHelper {

		final Application app;

		final List<Class<? extends Model>> models;

		Helper(Application app) {
			this(app, metaData(app));
		}

		private Helper(Application app, Bundle metaData) {
			super(app, metaData.getString("alienlabz.database.name"), null, versao(metaData));
			this.app = app;
			this.models = models(app, metaData.getString("alienlabz.models"));
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (Class<? extends Model> model : models) {
				db.execSQL(Model.getSQLCreateTable(model));
			}
			notificar(app, new DatabaseCreated(db));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (Class<? extends Model> model : models) {
				db.execSQL(Model.getSQLCreateTable(model));
			}
			notificar(app, new DatabaseUpgrade());
		}
	}

	private static Bundle metaData(Application app) {
		try {
			return app.getPackageManager()
					.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int versao(Bundle metaData) {
		Object versao = metaData.get("alienlabz.database.version");
		if (versao instanceof Integer) {
			return (Integer) versao;
		}
		return Integer.parseInt(versao.toString().trim());
	}

	@SuppressWarnings("unchecked")
	private static List<Class<? extends Model>> models(Application app, String nomes) {
		List<Class<? extends Model>> models = new ArrayList<>();
		for (String nome : nomes.split(",")) {
			try {
				models.add((Class<? extends Model>) Class.forName(nome, true, app.getClass().getClassLoader()));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return models;
	}

	/**
	 * Calls each method of the application (its class and superclasses) taking one parameter of
	 * the event's type annotated @Observes. An exception thrown by an observer propagates.
	 */
	private static void notificar(Application app, Object evento) {
		for (Class<?> cls = app.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				Class<?>[] tipos = method.getParameterTypes();
				if (tipos.length != 1 || tipos[0] != evento.getClass() || !observa(method.getParameterAnnotations()[0])) {
					continue;
				}
				try {
					method.setAccessible(true);
					method.invoke(app, evento);
				} catch (InvocationTargetException e) {
					Throwable causa = e.getCause();
					if (causa instanceof RuntimeException) {
						throw (RuntimeException) causa;
					}
					if (causa instanceof Error) {
						throw (Error) causa;
					}
					throw new RuntimeException(causa);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static boolean observa(Annotation[] anotacoes) {
		for (Annotation anotacao : anotacoes) {
			if (anotacao instanceof Observes) {
				return true;
			}
		}
		return false;
	}
}
