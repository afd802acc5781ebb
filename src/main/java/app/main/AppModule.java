/*
 * Builds a Repository from a SettingsStore over the app's default preferences file and a
 * ResourcesStore over the context's Resources. provideRepository passes the same context to both
 * helpers, and the settings store is made first because Java evaluates arguments left to right.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import checks.Checks;
import core.Repository;
import shared.SharedInstance;
import storage.ResourcesStore;
import storage.SettingsStore;

public abstract class AppModule {

  public static Repository provideRepository(Context context) {
    Checks.checkParameterNotNull(context, "context");
    return new Repository(provideSettingsStore(context), provideResources(context));
  }

  public static SettingsStore provideSettingsStore(Context context) {
    Checks.checkParameterNotNull(context, "context");
    // The file name is the package name plus "_preferences", opened as private, so the default
    // preferences are read.
    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    Checks.checkExpressionNotNull(sharedPreferences, "getDefaultSharedPreferences(...)");
    return new SettingsStore(sharedPreferences);
  }

  /**
   * No parameter check runs here, so a null context fails on getResources with a
   * NullPointerException instead of a named-parameter message.
   */
  public static ResourcesStore provideResources(Context context) {
    Resources resources = context.getResources();
    Checks.checkExpressionNotNull(resources, "getResources(...)");
    return new ResourcesStore(resources);
  }

  /**
   * Created once when the class is initialised and shared through this final static field.
   */
  public static final SharedInstance sharedInstance = new SharedInstance();
}
