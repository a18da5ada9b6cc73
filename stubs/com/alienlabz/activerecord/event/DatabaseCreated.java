/*
 * Stand-in for the com.alienlabz ActiveRecord library (AlienDroid), which no registry serves:
 * the event handed to the Application's @Observes methods when the database is first created,
 * after the model tables exist. getDatabase() is the database being created (inside its creation
 * transaction), so observers must use it rather than Model's static methods.
 */
package com.alienlabz.activerecord.event;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseCreated {

	private final SQLiteDatabase database;

	public DatabaseCreated(SQLiteDatabase database) {
		this.database = database;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
