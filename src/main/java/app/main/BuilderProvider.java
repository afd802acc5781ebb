/*
 * Stateless Provider whose get builds and returns a new ActivityComponentBuilder every call.
 */
package app.main;

import activity.ActivityComponentBuilder;
import inject.Provider;

public final class BuilderProvider implements Provider {
  @Override
  public final Object get() {
    return new ActivityComponentBuilder();
  }
}
