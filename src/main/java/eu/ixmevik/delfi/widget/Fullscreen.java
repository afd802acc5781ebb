/*
 * A black overlay that hosts a WebChromeClient custom view. show forces landscape, wraps the given
 * view, adds the overlay to the activity's decor view, sets the window fullscreen flag and hides
 * the navigation bar. hide reverses these steps and then notifies the callback, so show must have
 * run first. While the overlay is shown, a system UI listener re-hides the navigation bar 3
 * seconds after it reappears.
 */
package eu.ixmevik.delfi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import lv.delfi.R;

@SuppressLint("ViewConstructor")
public class Fullscreen extends FrameLayout {

    /**
     * A single shared params instance, used both for the hosted view and for the overlay inside
     * the decor view.
     */
    private static final FrameLayout.LayoutParams FULL_SCREEN
            = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private Activity activity;
    private Window window;

    private View view;
    private FrameLayout decor;
    private WebChromeClient.CustomViewCallback callback;

    public Fullscreen(Activity activity) {
        super(activity);
        this.activity = activity;
        this.window = this.activity.getWindow();
        // The decor view is cast to FrameLayout so the overlay can be added on top of the whole
        // window.
        this.decor = (FrameLayout) window.getDecorView();
        setBackgroundColor(ContextCompat.getColor(activity, R.color.md_black_1000));
    }

    public Fullscreen show(View view, WebChromeClient.CustomViewCallback callback) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.view = view;
        this.callback = callback;
        addView(this.view, FULL_SCREEN);
        decor.addView(this, FULL_SCREEN);
        setFullscreen(true);
        return this;
    }

    public void hide() {
        // Orientation is set to portrait, not restored to the value it had before show.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullscreen(false);
        decor.removeView(this);
        callback.onCustomViewHidden();
    }

    private void setFullscreen(boolean fullscreen) {
        // Without a hosted view nothing changes, including the window flags.
        if (this.view == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        if (fullscreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            hideNavigation.run();
            this.view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A value of exactly HIDE_NAVIGATION means the bar is still hidden. Any other
                    // value narrows the view to the display width and schedules a re-hide. The
                    // earlier pending runnable is removed first, so repeated changes restart the
                    // 3000 ms delay.
                    if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) return;
                    view.setLayoutParams(new LayoutParams(windowSize(), FrameLayout.LayoutParams.MATCH_PARENT));
                    view.removeCallbacks(hideNavigation);
                    view.postDelayed(hideNavigation, 3000);
                }
            });
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // The pending re-hide is cancelled so it cannot hide the navigation bar after leaving
            // fullscreen.
            view.removeCallbacks(hideNavigation);
            this.view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        window.setAttributes(params);
    }

    /**
     * The width in pixels of the default display in its current orientation.
     */
    private int windowSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Consumes every touch, so views under the overlay receive none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Restores full-size params and hides navigation; it runs immediately on entering fullscreen
     * and later from the delayed re-hide.
     */
    private Runnable hideNavigation = new Runnable() {
        @Override
        public void run() {
            view.setLayoutParams(FULL_SCREEN);
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

}
