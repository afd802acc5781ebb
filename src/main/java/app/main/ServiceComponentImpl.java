/*
 * Holds only the singleton component it was built from, giving service-level code access to it
 * through a final field.
 */
package app.main;

import component.GeneratedComponent;
import core.ServiceComponent;

public final class ServiceComponentImpl implements GeneratedComponent, ServiceComponent {
  public final SingletonComponentImpl singletonCImpl;

  public ServiceComponentImpl(SingletonComponentImpl singletonCImpl) {
    this.singletonCImpl = singletonCImpl;
  }
}
