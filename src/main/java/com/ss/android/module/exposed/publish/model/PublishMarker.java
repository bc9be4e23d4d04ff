/*
 * Declares an empty class that has no fields, constructors or methods.
 */
package com.ss.android.module.exposed.publish.model;

public class PublishMarker {
}
