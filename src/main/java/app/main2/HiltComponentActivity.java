/*
 * Base activity that lazily builds one dependency-injection component holder and supplies a
 * view-model factory wired to the activity's components. generatedComponent creates the
 * ActivityComponentManager on first use and then delegates to it.
 * getDefaultViewModelProviderFactory looks up the activity entry point and takes the singleton and
 * retained components from it. It then wraps the platform default factory in a
 * HiltViewModelFactory built from those components. A context-available listener is registered in
 * the constructor, so it is in place before the context becomes available.
 */
package app.main2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.k_2;
import androidx.lifecycle.ViewModelProvider;

import app.main.ActivityComponentImpl;

import builder.ViewModelComponentBuilder;

import com.google.android.gms.internal.ads.e8_2;
import com.google.common.collect.i2_2;

import component.ComponentManager;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import generated.ViewModelBuilderImpl;

import runtime.KotlinSupport;

import viewmodel.ActivityEntryPoint;
import viewmodel.HiltViewModelFactory;

import java.util.Objects;
import java.util.Set;

public abstract class HiltComponentActivity extends AppCompatActivity implements ComponentManager {
    /**
     * Volatile is required for the double-checked locking below, so another thread never sees a
     * partly constructed manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public HiltComponentActivity() {
        addOnContextAvailableListener(new k_2(this, 1));
    }

    @Override
    public final Object generatedComponent() {
        // The unlocked check skips synchronization once the manager exists; the second check
        // inside the lock stops two racing threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
        ActivityEntryPoint entryPoint = (ActivityEntryPoint) KotlinSupport.getEntryPoint(this, ActivityEntryPoint.class);
        // The cast assumes the entry point is this implementation; any other implementation throws
        // ClassCastException here.
        ActivityComponentImpl componentImpl = (ActivityComponentImpl) entryPoint;
        i2_2 keys = i2_2.C;
        e8_2 builder = new e8_2(keys, new ViewModelBuilderImpl(componentImpl.singletonComponent, componentImpl.activityRetainedComponent), 18, 0);
        // A null default factory from the superclass throws NullPointerException rather than being
        // passed on.
        return new HiltViewModelFactory((Set) builder.b, Objects.requireNonNull(defaultFactory), (ViewModelComponentBuilder) builder.c);
    }
}
