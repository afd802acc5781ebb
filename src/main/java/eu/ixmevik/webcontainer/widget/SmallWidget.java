/*
 * An app widget provider that pulls its widget repository from the singleton component on its
 * first broadcast and pushes widget updates into a coroutine. Because onReceive routes every
 * broadcast through injection before the framework's dispatch, onUpdate always sees
 * widgetRepository set; onUpdate just checks its arguments and launches a SmallWidgetUpdater in
 * coroutineScopeHolder's scope, which getCoroutineContext exposes.
 */
package eu.ixmevik.webcontainer.widget;

import checks.Checks;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.r7_2;

import app.main.SingletonComponentImpl;

import widgets.SmallWidgetEntryPoint;
import app.widget.SmallWidgetUpdater;

import runtime.Coroutines;

import coroutines.CoroutineScopeOwner;

import entrypoints.WidgetUtils;

import context.CoroutineContext;

import scope.CoroutineScopeHolder;

public final class SmallWidget extends AppWidgetProvider implements CoroutineScopeOwner {
    public static final int DEFAULT_VALUE;
    public r7_2 widgetRepository;
    public volatile boolean injected = false;
    public final Object lock = new Object();
    /**
     * Created with the provider; every update coroutine launched by onUpdate runs in this scope.
     */
    public final CoroutineScopeHolder coroutineScopeHolder = Coroutines.create();

    static {
        DEFAULT_VALUE = 0;
    }

    // Injects the widget repository once before handling the broadcast.
    public final void injectThenReceive(Context context, Intent intent) {
        // The unlocked read of the volatile flag skips the lock after the first broadcast; the
        // second read inside the lock stops two threads from both injecting.
        if (!injected) {
            synchronized (lock) {
                if (!injected) {
                    widgetRepository = ((SingletonComponentImpl) (SmallWidgetEntryPoint) WidgetUtils.getEntryPoint(context)).widgetRepository();
                    // Set only after widgetRepository is assigned, so a thread reading true never
                    // sees a null repository.
                    injected = true;
                }
            }
        }
        // Runs on every broadcast after injection; AppWidgetProvider.onReceive sends update
        // requests on to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        injectThenReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Checks.checkParam(context, "context");
        Checks.checkParam(appWidgetManager, "appWidgetManager");
        Checks.checkParam(appWidgetIds, "appWidgetIds");
        // Returns before the update finishes; the updater receives the ids, context and manager.
        Coroutines.launch(this, null, new SmallWidgetUpdater(this, appWidgetIds, context, appWidgetManager, null), 3);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return coroutineScopeHolder.scope;
    }
}
