/*
 * Keeps the singleton component it belongs to and exposes a provider wrapping a BuilderProvider,
 * whose get creates a new ActivityComponentBuilder on each call.
 */
package app.main;

import dagger.hilt.android.internal.managers.a_2;
import dagger.hilt.android.internal.managers.f_2;
import component.GeneratedComponent;
import inject.Provider;
import retained.ActivityRetainedComponent;
import provider.Providers;

public final class ActivityRetainedComponentImpl implements ActivityRetainedComponent, a_2,
    f_2, GeneratedComponent {
  public final SingletonComponentImpl singletonCImpl;

  /**
   * Set by the field initializer, so it already refers to this object before the constructor body
   * runs.
   */
  public final ActivityRetainedComponentImpl activityRetainedCImpl = this;

  public ActivityRetainedComponentImpl(SingletonComponentImpl singletonCImpl) {
    this.singletonCImpl = singletonCImpl;
    this.fragmentBuilderProvider = Providers.of(new BuilderProvider());
  }

  /**
   * Assigned only in the constructor, so it stays null until construction reaches that step.
   */
  public Provider fragmentBuilderProvider;
}
