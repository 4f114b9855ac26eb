/*
 * Creates ReloginViewModel objects for Dagger from one stored UserRepository provider, which is
 * kept unresolved until a view model is requested.
 */
package at.renvevik.presentation.login;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReloginViewModel_Factory implements Factory<ReloginViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public ReloginViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ReloginViewModel get() {
    // The repository is fetched here rather than in the constructor, so each get() asks the
    // provider again at request time.
    return newInstance(userRepositoryProvider.get());
  }

  public static ReloginViewModel_Factory create(Provider<UserRepository> userRepositoryProvider) {
    return new ReloginViewModel_Factory(userRepositoryProvider);
  }

  /**
   * Static, so callers that already hold a repository can build the view model without a factory.
   */
  public static ReloginViewModel newInstance(UserRepository userRepository) {
    return new ReloginViewModel(userRepository);
  }
}
