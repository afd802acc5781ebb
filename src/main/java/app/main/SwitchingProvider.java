/*
 * One Provider type picks what to build by the id fixed at construction. Id 1 assembles a client
 * through z9_2 with a logging interceptor, an HttpClient and a JSON converter factory. Ids 0 and 2
 * fetch that client from the component's retrofitProvider and create ApiService or OtherApiService
 * from it, and any other id throws an AssertionError carrying the id.
 */
package app.main;

import com.google.android.gms.internal.ads.z9_2;

import api.ApiService;
import api.OtherApiService;
import checks.Checks;
import converter.ConverterFactory;
import converter.StringSerializer;
import defaults.Defaults;
import http.ClientBuilder;
import http.HttpClient;
import http.MediaType;
import http.UrlBuilder;
import inject.Provider;
import json.JsonDefaults;
import json.JsonFormat;
import logging.LogLevel;
import logging.LoggingInterceptor;
import media.MediaTypes;
import rest.RestClient;
import serial.Configuration;

import java.util.List;

public final class SwitchingProvider implements Provider {
  public final SingletonComponentImpl singletonCImpl;

  /**
   * The constructor does not check this value; an id other than 0, 1 or 2 fails only when get
   * runs.
   */
  public final int id;

  public SwitchingProvider(SingletonComponentImpl singletonCImpl, int id) {
    this.singletonCImpl = singletonCImpl;
    this.id = id;
  }

  @Override
  public final Object get() {
    switch (id) {
      case 0: {
        // Read through the component at call time, so this works only after the component's
        // constructor has assigned retrofitProvider.
        RestClient retrofit = (RestClient) singletonCImpl.retrofitProvider.get();
        Checks.checkParameterNotNull(retrofit, "retrofit");
        ApiService apiService = (ApiService) retrofit.create(ApiService.class);
        // A null service is refused with a NullPointerException instead of being returned.
        if (apiService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return apiService;
      }

      case 1: {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        // BODY level is stored straight into the interceptor's field before the interceptor goes
        // on the client builder.
        LogLevel level = LogLevel.BODY;
        Checks.checkParameterNotNull(level, "<set-?>");
        loggingInterceptor.level = level;
        z9_2 retrofitBuilder = new z9_2();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.parse(null, "https://www.news.example/");
        retrofitBuilder.a(urlBuilder.build());
        ClientBuilder clientBuilder = new ClientBuilder();
        // The interceptor must join the builder's list before the HttpClient is built from that
        // builder.
        clientBuilder.interceptors.add(loggingInterceptor);
        retrofitBuilder.c = new HttpClient(clientBuilder);
        new Configuration(Defaults.instance);
        JsonFormat json = JsonDefaults.instance;
        MediaType mediaType = MediaTypes.get("application/json");
        Checks.checkParameterNotNull(json, "<this>");
        // A converter for the application/json media type using the default JSON format, appended
        // to z9_2's x list before b() produces the returned object.
        ConverterFactory converterFactory = new ConverterFactory(mediaType, new StringSerializer(json));
        ((List) retrofitBuilder.x).add(converterFactory);
        return retrofitBuilder.b();
      }

      case 2: {
        RestClient retrofit = (RestClient) singletonCImpl.retrofitProvider.get();
        Checks.checkParameterNotNull(retrofit, "retrofit");
        OtherApiService otherApiService = (OtherApiService) retrofit.create(OtherApiService.class);
        if (otherApiService == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return otherApiService;
      }

      default: throw new AssertionError(id);
    }
  }
}
