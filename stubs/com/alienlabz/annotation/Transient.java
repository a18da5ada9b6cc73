/*
 * Stand-in for the com.alienlabz ActiveRecord library (AlienDroid), which no registry serves:
 * marks a field of a model that is not stored in its table.
 */
package com.alienlabz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
