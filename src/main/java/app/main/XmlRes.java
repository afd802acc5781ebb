/*
 * Two named int values for external and internal URI matcher sets.
 */
package app.main;

public abstract class XmlRes {
  public static int external_uri_matchers = 2130903040;
  public static int internal_uri_matchers = 2130903041;
}
