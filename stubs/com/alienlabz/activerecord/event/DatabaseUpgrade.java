/*
 * Stand-in for the com.alienlabz ActiveRecord library (AlienDroid), which no registry serves:
 * the event handed to the Application's @Observes methods when the database version in the
 * manifest is raised.
 */
package com.alienlabz.activerecord.event;

public class DatabaseUpgrade {
}
