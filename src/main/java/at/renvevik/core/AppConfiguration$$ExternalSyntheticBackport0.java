/*
 * An empty final class with no fields, methods or behaviour.
 */
package at.renvevik.core;

public final class AppConfiguration$$ExternalSyntheticBackport0 {}
