package eu.ixmevik.delfi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the news server replacement and lets the app's requests and posted work finish. */
public class Host {
    /** The tests' own data for the news server replacement. */
    public static final File DATA = new File("src/test/resources/news");
    public static NewsServer server;

    /** Marks both tutorial parts as seen, so the launcher goes straight home. */
    public static void tutorialDone() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit()
                .putString("TUTORIAL", "false").putString("TUTORIAL2", "false").commit();
    }

    public static NewsServer startServer(File data) throws IOException {
        server = new NewsServer(data, 8642).start();
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Starts the activity of an intent as the system would: one that finishes in onCreate goes no
     * further, and the activity it started is followed.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            return controller.start().postCreate(null).resume().visible().get();
        }
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next == null ? controller.get() : start(next);
    }

    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("lv.delfi", "eu.ixmevik.delfi.layout.MainActivity");
        return start(intent);
    }

    /** The texts of the visible text views of an activity's window, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper until requests and posted work have been quiet for a while. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 10; i++) {
            int before = server == null ? 0 : server.requests.size();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            boolean busy = server != null && server.requests.size() != before;
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
