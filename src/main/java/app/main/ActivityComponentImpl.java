/*
 * Holds the singleton and retained-activity components it was built from, so activity-level code
 * can reach both through final fields.
 */
package app.main;

import activity.ActivityComponent;
import app.main2.AppEntryPoint;
import component.GeneratedComponent;

public final class ActivityComponentImpl implements ActivityComponent, GeneratedComponent, AppEntryPoint {
  public final SingletonComponentImpl singletonCImpl;

  public final ActivityRetainedComponentImpl activityRetainedCImpl;

  public ActivityComponentImpl(SingletonComponentImpl singletonCImpl,
      ActivityRetainedComponentImpl activityRetainedCImpl) {
    this.singletonCImpl = singletonCImpl;
    this.activityRetainedCImpl = activityRetainedCImpl;
  }
}
