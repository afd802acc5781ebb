/*
 * Top-level component that builds three SwitchingProvider-backed providers in its constructor and
 * uses the API provider to assemble an r7_2 from two ApiDataSource objects. The providers with ids
 * 0 and 2 read retrofitProvider back from this object when their get runs.
 */
package app.main;

import com.google.android.gms.internal.ads.r7_2;

import module.ApplicationModule;
import component.GeneratedComponent;
import provider.Providers;
import dagger.hilt.android.internal.managers.d_2;
import dagger.hilt.android.internal.managers.h_2;
import api.ApiService;
import remote.ApiDataSource;
import app.widget.WidgetFactory;
import app.widget.WidgetHost;
import app.widget.WidgetService;
import inject.Provider;

public final class SingletonComponentImpl implements d_2, h_2,
    GeneratedComponent, AppComponent, WidgetFactory, WidgetHost, WidgetService {
  public final ApplicationModule applicationModule;

  /**
   * Initialised before the constructor body, so it already equals this when passed to each
   * SwitchingProvider.
   */
  public final SingletonComponentImpl singletonCImpl = this;

  public SingletonComponentImpl(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    this.retrofitProvider = Providers.of(new SwitchingProvider(singletonCImpl, 1));
    this.apiServiceProvider = Providers.of(new SwitchingProvider(singletonCImpl, 0));
    this.otherApiServiceProvider = Providers.of(new SwitchingProvider(singletonCImpl, 2));
  }

  public Provider retrofitProvider;

  public Provider apiServiceProvider;

  public Provider otherApiServiceProvider;

  public final r7_2 createRepository() {
    // apiServiceProvider.get() is called once for each ApiDataSource, whose second arguments are 0
    // and 1 respectively.
    return new r7_2(new ApiDataSource((ApiService) apiServiceProvider.get(), 0),
        new ApiDataSource((ApiService) apiServiceProvider.get(), 1));
  }
}
