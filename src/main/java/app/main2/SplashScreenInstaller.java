/*
 * Binds MainActivity's customSplashImg to a splash-screen callback. addSplashImage adds the
 * launcher image, centred, to the splash view and posts an IndexedRunnable holding the provider to
 * the main looper one second later. functionDelegate builds a method reference to the activity
 * method, and equals and hashCode both work through that reference.
 */
package app.main2;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.main.DrawableRes;

import base.FunctionRef;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;

import functionref.DelegatingFunction;
import functionref.MethodReference;

import generated.IndexedRunnable;

import runtime.KotlinSupport;

import splash.SplashViewProvider;

import splashimpl.SplashViewImpl;

public final class SplashScreenInstaller implements DelegatingFunction {
    public final MainActivity activity;

    public SplashScreenInstaller(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final FunctionRef functionDelegate() {
        return new MethodReference(1, activity, MainActivity.class, "customSplashImg", "customSplashImg(Landroidx/core/splashscreen/SplashScreenViewProvider;)V");
    }

    public final void addSplashImage(SplashViewProvider provider) {
        MainActivity mainActivity = activity;
        mainActivity.getClass();
        ViewGroup group = ((SplashViewImpl) provider.impl).splashView();
        // Only FrameLayout splash views get the image; other view groups are left untouched and
        // nothing is scheduled.
        if (group instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) group;
            AppCompatImageView appCompatImageView = new AppCompatImageView(mainActivity, null);
            appCompatImageView.setImageResource(DrawableRes.launcher_window_bg);
            // -2 is WRAP_CONTENT for width and height, and 17 is Gravity.CENTER.
            frameLayout.addView(appCompatImageView, new FrameLayout.LayoutParams(-2, -2, 17));
            // Posting to the main looper runs the runnable on the UI thread after 1000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new IndexedRunnable(provider, 4), 1000L);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality compares the delegate method references, not object identity.
        return (obj instanceof SplashScreenInstaller) && (obj instanceof DelegatingFunction) && KotlinSupport.areEqual(functionDelegate(), ((DelegatingFunction) obj).functionDelegate());
    }
    @Override
    public final int hashCode() {
        // The hash comes from the delegate reference, so it agrees with equals.
        return ((MethodReference) functionDelegate()).referenceHash();
    }
}
