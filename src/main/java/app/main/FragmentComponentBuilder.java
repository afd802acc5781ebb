/*
 * Stateless type whose no-argument constructor does nothing.
 */
package app.main;

import activity.FragmentComponent;
import component.GeneratedComponent;

public final class FragmentComponentBuilder implements FragmentComponent, GeneratedComponent {
  public FragmentComponentBuilder() {
  }
}
