/*
 * Runs a media playback service whose player fetches media over HTTP. onCreate first injects
 * dependencies from the app's singleton component, then chains HTTP client, HTTP data source
 * factory, data source factory and media source factory into a player builder with audio focus and
 * noisy-audio handling on, and wraps the built player in mediaSession with a SessionCallback.
 * onDestroy releases through mediaSession and clears it. Coroutines of the service use
 * coroutineScopeHolder's scope, exposed by getCoroutineContext.
 */
package eu.ixmevik.webcontainer.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.media3.session.d2_2;
import androidx.media3.session.n4_2;
import androidx.media3.session.x2_2;
import androidx.media3.session.y1_2;

import api.OtherApiService;

import com.google.common.collect.c2_2;

import context.CoroutineContext;

import coroutines.CoroutineScopeOwner;

import dagger.hilt.android.internal.managers.i_2;

import datasource.DataSourceFactory;

import app.main.ServiceComponentImpl;
import di.SettingsStoreProvider;
import app.main.SingletonComponentImpl;

import extractor.MutableFlags;

import http.HttpClient;
import http.HttpClientBuilder;

import httpsource.HttpDataSourceFactory;

import injection.ServiceInjector;

import media.AudioAttributesConfig;
import media.PlayerHandle;

import mediasource.MediaSourceFactory;

import modules.ContextModule;

import playback.ProviderFactory;
import playback.ServiceFactory;

import player.FactoryHolder;
import player.PlayerBuilder;
import player.PlayerImpl;
import player.RenderersFactory;

import runtime.Coroutines;
import runtime.PlaybackServiceInjector;
import runtime.SessionCallback;

import scope.CoroutineScopeHolder;

import settings.ContextSettingsStore;

public final class MediaPlaybackService extends x2_2 implements y1_2, CoroutineScopeOwner, ServiceInjector {
    /**
     * Created lazily by generatedComponent; volatile so a thread that sees it non-null also sees a
     * fully built instance.
     */
    public volatile i_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public CoroutineScopeOwner coroutineScope;
    /**
     * Null until initInjection runs; then holds the API service and two ProviderFactory instances
     * over settings stores, told apart by the 0 or 1 passed to each.
     */
    public ServiceFactory dependencies;
    public final CoroutineScopeHolder coroutineScopeHolder = Coroutines.create();
    public d2_2 mediaSession;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on componentLock creates componentManager at most once even with
        // concurrent callers; every call returns componentManager.a().
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new i_2(this);
                }
            }
        }
        return componentManager.a();
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return coroutineScopeHolder.scope;
    }

    // Injects the service dependencies once, then continues with the regular service creation.
    public final void initInjection() {
        // The injected flag is read and set without a lock, which holds up here because onCreate
        // is its only caller in this class.
        if (!injected) {
            injected = true;
            SingletonComponentImpl singletonComponent = ((ServiceComponentImpl) (PlaybackServiceInjector) generatedComponent()).singletonComponent;
            OtherApiService apiService = (OtherApiService) singletonComponent.apiServiceProvider.get();
            ContextModule contextModule = singletonComponent.contextModule;
            Context firstContext = contextModule.context;
            // The context module's context is re-read and null-checked before each settings store
            // is built; a null context throws NullPointerException and stops creation.
            if (firstContext == null) {
                throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
            }
            ContextSettingsStore firstStore = SettingsStoreProvider.provide(firstContext);
            ProviderFactory firstProvider = new ProviderFactory(firstStore, 0);
            Context secondContext = contextModule.context;
            if (secondContext == null) {
                throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
            }
            ContextSettingsStore secondStore = SettingsStoreProvider.provide(secondContext);
            ProviderFactory secondProvider = new ProviderFactory(secondStore, 1);
            dependencies = new ServiceFactory(apiService, firstProvider, secondProvider);
        }
        // Runs on every call, whether or not injection happened now, and only after dependencies
        // has been set.
        super.onCreate();
    }

    @Override
    public final void onCreate() {
        initInjection();
        MutableFlags extractorFlags = new MutableFlags();
        // Seeking is enabled and forced on the extractor flags, each write made while holding the
        // flags object's lock; these flags reach the media source factory.
        synchronized (extractorFlags) {
            extractorFlags.seekingEnabled = true;
        }
        synchronized (extractorFlags) {
            extractorFlags.forceSeeking = true;
        }
        AudioAttributesConfig audioAttributes = new AudioAttributesConfig(2, 0, 1, 1, 0);
        HttpClientBuilder httpClientBuilder = new HttpClientBuilder();
        HttpClient httpClient = new HttpClient(httpClientBuilder);
        HttpDataSourceFactory httpDataSourceFactory = new HttpDataSourceFactory(httpClient);
        DataSourceFactory dataSourceFactory = new DataSourceFactory(this, httpDataSourceFactory);
        MediaSourceFactory mediaSourceFactory = new MediaSourceFactory(dataSourceFactory, extractorFlags);
        RenderersFactory renderersFactory = new RenderersFactory(this);
        renderersFactory.extensionRendererMode = 1;
        PlayerBuilder playerBuilder = new PlayerBuilder(this, renderersFactory);
        androidx.media3.session.b_2.m(!playerBuilder.buildCalled);
        playerBuilder.audioAttributes = audioAttributes;
        playerBuilder.handleAudioFocus = true;
        androidx.media3.session.b_2.m(!playerBuilder.buildCalled);
        playerBuilder.handleAudioBecomingNoisy = true;
        androidx.media3.session.b_2.m(!playerBuilder.buildCalled);
        // The media source factory reaches the builder wrapped in a FactoryHolder with second
        // argument 0, not directly.
        playerBuilder.mediaSourceFactorySupplier = new FactoryHolder(mediaSourceFactory, 0);
        androidx.media3.session.b_2.m(!playerBuilder.buildCalled);
        // buildCalled turns true only after every option is assigned, just before PlayerImpl is
        // constructed from the builder.
        playerBuilder.buildCalled = true;
        PlayerHandle player = new PlayerImpl(playerBuilder);
        androidx.media3.session.b_2.g(player.isSessionCompatible());
        Bundle bundle = Bundle.EMPTY;
        c2_2 defaultEntries = c2_2.x;
        SessionCallback sessionCallback = new SessionCallback(this);
        n4_2 innerLoader = new n4_2();
        androidx.media3.session.a_2 sessionLoader = new androidx.media3.session.a_2(innerLoader);
        // mediaSession stays null until this assignment, which is what onDestroy's null check
        // relies on.
        mediaSession = new d2_2(this, "", player, defaultEntries, sessionCallback, bundle, sessionLoader);
    }

    @Override
    public final void onDestroy() {
        // Copied to a local and null-checked, so onDestroy skips the session entirely if onCreate
        // never got this far.
        d2_2 session = mediaSession;
        if (session != null) {
            session.c().release();
            // Any exception inside this try is swallowed, so it cannot keep mediaSession from
            // being cleared or super.onDestroy() from running.
            try {
                // The shared d2_2.c map is changed only while holding d2_2.b; the entry is keyed
                // by session.a.h.
                synchronized (d2_2.b) {
                    d2_2.c.remove(session.a.h);
                }
                session.a.l();
            } catch (Exception ignored) {}
            mediaSession = null;
        }
        super.onDestroy();
    }
}
