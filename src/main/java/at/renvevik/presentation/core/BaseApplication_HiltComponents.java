/*
 * Declares the dependency-injection component tree for the application as nested Dagger component
 * and subcomponent types, each tied to one Hilt lifecycle scope. SingletonC is the root. Each
 * builder module at the bottom lists one child subcomponent and binds its Builder to the matching
 * Hilt builder interface, which is how a parent hands out children: SingletonC creates
 * ActivityRetainedC and ServiceC, ActivityRetainedC creates ActivityC and ViewModelC, ActivityC
 * creates FragmentC and ViewC, and FragmentC creates ViewWithFragmentC. Each component also
 * implements injector and entry-point interfaces, whose methods callers use to inject objects or
 * to get builders and factories from that component.
 */
package at.renvevik.presentation.core;

import at.renvevik.di.modules.DBModule;
import at.renvevik.di.modules.ErrorHandlerModule;
import at.renvevik.di.modules.LocalDataSourceModule;
import at.renvevik.di.modules.PreferencesModule;
import at.renvevik.di.modules.RemoteDataSourceModule;
import at.renvevik.di.modules.RepositoryModule;
import at.renvevik.di.modules.RestModule;
import at.renvevik.next.feature.settings.EditContactDataFragment_GeneratedInjector;
import at.renvevik.next.feature.settings.EditContactDataViewModel_HiltModules;
import at.renvevik.next.feature.settings.SettingsFragment_GeneratedInjector;
import at.renvevik.next.feature.settings.SettingsViewModel_HiltModules;
import at.renvevik.next.feature.user.AssignAdditionalChildFragment_GeneratedInjector;
import at.renvevik.next.feature.user.AssignAdditionalChildViewModel_HiltModules;
import at.renvevik.next.feature.user.delete.DeleteUserFragment_GeneratedInjector;
import at.renvevik.next.feature.user.delete.DeleteUserViewModel_HiltModules;
import at.renvevik.presentation.login.LoginFragment_GeneratedInjector;
import at.renvevik.presentation.login.LoginViewModel_HiltModules;
import at.renvevik.presentation.login.ReloginFragment_GeneratedInjector;
import at.renvevik.presentation.login.ReloginViewModel_HiltModules;
import at.renvevik.presentation.recommendations.RecommendationsFragment_GeneratedInjector;
import at.renvevik.presentation.recommendations.RecommendationsViewModel_HiltModules;
import at.renvevik.presentation.registration.AssignChildFragment_GeneratedInjector;
import at.renvevik.presentation.registration.AssignChildViewModel_HiltModules;
import at.renvevik.presentation.registration.RegistrationCodeFragment_GeneratedInjector;
import at.renvevik.presentation.registration.RegistrationCodeViewModel_HiltModules;
import at.renvevik.presentation.welcome.ResetPasswordFragment_GeneratedInjector;
import at.renvevik.presentation.welcome.ResetPasswordViewModel_HiltModules;
import at.renvevik.presentation.welcome.WelcomeFragment_GeneratedInjector;
import at.renvevik.presentation.welcome.WelcomeViewModel_HiltModules;
import at.renvevik.service.MessagingService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holder only: the nested types carry the annotations Dagger reads, and the outer class has no
 * members of its own to use.
 */
public final class BaseApplication_HiltComponents {
  /**
   * Private, so the holder cannot be instantiated.
   */
  private BaseApplication_HiltComponents() {
  }

  /**
   * Lives as long as one activity, across configuration changes. It installs the KeyModule of each
   * ViewModel whose BindsModule sits in ViewModelC, so adding a ViewModel needs an entry in both
   * lists. ActivityCBuilderModule and ViewModelCBuilderModule make it the parent of ActivityC and
   * ViewModelC. The lifecycle and SavedStateHandle wrapper modules supply bindings that both
   * children inherit.
   */
  @Subcomponent(
      modules = {
          AssignAdditionalChildViewModel_HiltModules.KeyModule.class,
          AssignChildViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          DeleteUserViewModel_HiltModules.KeyModule.class,
          EditContactDataViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          RecommendationsViewModel_HiltModules.KeyModule.class,
          RegistrationCodeViewModel_HiltModules.KeyModule.class,
          ReloginViewModel_HiltModules.KeyModule.class,
          ResetPasswordViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          WelcomeViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, 
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, 
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, 
      GeneratedComponent {
    // ActivityRetainedCBuilderModule binds ActivityRetainedComponentBuilder to this builder, so a
    // request for the Hilt builder type produces ActivityRetainedC instances.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One per activity instance. It injects through two interfaces with the same simple name, one in
   * at.renvevik and one in this package. It hands out builders for FragmentC and ViewC through the
   * component-manager entry points. ErrorHandlerModule is installed here as well as in SingletonC
   * and ServiceC, so a change to that module reaches all three scopes.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          ErrorHandlerModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public static abstract class ActivityC implements at.renvevik.BaseActivity_GeneratedInjector, 
      BaseActivity_GeneratedInjector, ActivityComponent, 
      DefaultViewModelFactories.ActivityEntryPoint, 
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, 
      FragmentComponentManager.FragmentComponentBuilderEntryPoint, 
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Created per ViewModel. Each BindsModule listed here supplies one ViewModel binding, and the
   * ViewModel factory reads these bindings through ViewModelFactoriesEntryPoint. Its parent is
   * ActivityRetainedC, so objects scoped there are shared by all ViewModels of the same retained
   * activity.
   */
  @Subcomponent(
      modules = {
          AssignAdditionalChildViewModel_HiltModules.BindsModule.class,
          AssignChildViewModel_HiltModules.BindsModule.class,
          DeleteUserViewModel_HiltModules.BindsModule.class,
          EditContactDataViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          RecommendationsViewModel_HiltModules.BindsModule.class,
          RegistrationCodeViewModel_HiltModules.BindsModule.class,
          ReloginViewModel_HiltModules.BindsModule.class,
          ResetPasswordViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          WelcomeViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public static abstract class ViewModelC implements ViewModelComponent, 
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, 
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of SingletonC for services. MessagingService's is the only injector it implements, so
   * any other service needs its injector interface added here.
   */
  @Subcomponent(
      modules = ErrorHandlerModule.class
  )
  @ServiceScoped
  public static abstract class ServiceC implements MessagingService_GeneratedInjector, 
      ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of FragmentC with no modules of its own, so views built in it see only the bindings of
   * their ancestor components.
   */
  @Subcomponent
  @ViewScoped
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, 
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * One per fragment. It implements twelve fragment injectors, including BaseFragment's from this
   * package, and a fragment type is injected here only if its injector is in this list.
   * ViewWithFragmentCBuilderModule makes it the parent of ViewWithFragmentC.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public static abstract class FragmentC implements EditContactDataFragment_GeneratedInjector, 
      SettingsFragment_GeneratedInjector, AssignAdditionalChildFragment_GeneratedInjector, 
      DeleteUserFragment_GeneratedInjector, BaseFragment_GeneratedInjector, 
      LoginFragment_GeneratedInjector, ReloginFragment_GeneratedInjector, 
      RecommendationsFragment_GeneratedInjector, AssignChildFragment_GeneratedInjector, 
      RegistrationCodeFragment_GeneratedInjector, ResetPasswordFragment_GeneratedInjector, 
      WelcomeFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, 
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC for views that are not tied to a fragment. It shares the ViewScoped
   * annotation with ViewWithFragmentC but is a separate component, so view-scoped instances are
   * not shared between the two.
   */
  @Subcomponent
  @ViewScoped
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          DBModule.class,
          ErrorHandlerModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          LocalDataSourceModule.class,
          PreferencesModule.class,
          RemoteDataSourceModule.class,
          RepositoryModule.class,
          RestModule.class
      }
  )
  @Singleton
  public static abstract class SingletonC implements BaseApplication_GeneratedInjector, 
      FragmentGetContextFix.FragmentGetContextFixEntryPoint, 
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, 
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, 
      GeneratedComponent {
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed in SingletonC, so the builder entry point that SingletonC implements can return
     * this builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Installed in ActivityRetainedC, so ActivityC is a child of the retained component, not of
     * SingletonC.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Also installed in ActivityRetainedC, making ViewModelC a sibling of ActivityC rather than
     * its child.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed in SingletonC, so services get no activity-level bindings.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Installed in ActivityC.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Installed in ActivityC next to FragmentCBuilderModule.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Installed in FragmentC, which gives ViewWithFragmentC access to fragment-scoped bindings.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }
}
