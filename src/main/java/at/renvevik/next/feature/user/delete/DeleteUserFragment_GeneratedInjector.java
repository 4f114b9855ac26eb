/*
 * Declares the method through which Hilt injects fields into DeleteUserFragment.
 */
package at.renvevik.next.feature.user.delete;

public interface DeleteUserFragment_GeneratedInjector {
  void injectDeleteUserFragment(DeleteUserFragment deleteUserFragment);
}
