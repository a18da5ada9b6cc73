/*
 * Stand-in for the com.alienlabz ActiveRecord library (AlienDroid), which no registry serves:
 * the event handed to the Application's @Observes methods when the database version in the
 * manifest is raised. getDatabase() is the database being upgraded.
 */
package com.alienlabz.activerecord.event;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseUpgrade {

	private final SQLiteDatabase database;

	public DatabaseUpgrade(SQLiteDatabase database) {
		this.database = database;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
