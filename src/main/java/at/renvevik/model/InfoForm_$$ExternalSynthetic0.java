/*
 * An empty public class with no fields or methods.
 */
package at.renvevik.model;

public class InfoForm_$$ExternalSynthetic0 {}
