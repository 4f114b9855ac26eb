/*
 * Declares a class with no members, constructor parameters or supertype.
 */
package at.renvevik.presentation

class MainViewModel
