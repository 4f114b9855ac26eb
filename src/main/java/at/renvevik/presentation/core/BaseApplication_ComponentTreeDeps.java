/*
 * An empty final class that carries nothing but its name and package.
 */
package at.renvevik.presentation.core;

public final class BaseApplication_ComponentTreeDeps {
}
