package eu.ixmevik.delfi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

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

    /** The folder that the running server serves: a copy of the data it was started on. */
    public static Path served;

    public static NewsServer startServer(File data) throws IOException {
        served = Files.createTempDirectory("news");
        try (Stream<Path> files = Files.walk(data.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = served.resolve(data.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy); else Files.copy(file, copy);
            }
        }
        server = new NewsServer(served.toFile(), 8642).start();
        return server;
    }

    /** Lets the app's calls in flight finish, so that none answers into the next test, then stops. */
    public static void stopServer() throws Exception {
        OkHttpClient client = client();
        for (int i = 0; i < 100 && client.getDispatcher().getRunningCallCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (server != null) server.stop();
        server = null;
        if (served != null) {
            try (Stream<Path> files = Files.walk(served)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        served = null;
    }

    private static OkHttpClient client() throws ReflectiveOperationException {
        Field field = Class.forName("eu.ixmevik.delfi.loader.Loader").getDeclaredField("HTTP_CLIENT");
        field.setAccessible(true);
        return (OkHttpClient) field.get(null);
    }

    /**
     * Starts the activity of an intent as the system would: one that finishes in onCreate goes no
     * further, and the activity it started is followed.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller;
        // On a device the window is attached within the same main-thread turn that starts the
        // activity, before any answer arrives: answers wait here until it is shown.
        holdAnswers().writeLock().lock();
        try {
            controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) {
                return controller.start().postCreate(null).resume().visible().get();
            }
        } finally {
            holdAnswers().writeLock().unlock();
        }
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next == null ? controller.get() : start(next);
    }

    private static final ReentrantReadWriteLock answers = new ReentrantReadWriteLock();

    /** Runs the app's HTTP calls so that they wait while the lock is held for writing. */
    public static ReentrantReadWriteLock holdAnswers() throws ReflectiveOperationException {
        OkHttpClient client = client();
        if (!(client.getDispatcher().getExecutorService() instanceof HeldExecutor)) {
            client.setDispatcher(new Dispatcher(new HeldExecutor()));
        }
        return answers;
    }

    private static class HeldExecutor extends ThreadPoolExecutor {
        HeldExecutor() {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override public void execute(final Runnable call) {
            super.execute(() -> {
                answers.readLock().lock();
                answers.readLock().unlock();
                call.run();
            });
        }
    }

    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("lv.delfi", "eu.ixmevik.delfi.layout.MainActivity");
        return start(intent);
    }

    /** The home screen on the tests' data, the tutorial done. */
    public static Activity home() throws Exception {
        startServer(DATA);
        tutorialDone();
        Activity home = launch();
        settle();
        return home;
    }

    /** The first view of the type in the tree, or null. */
    public static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A browser on the device, for the links that the app hands on. */
    public static void installBrowser(String scheme) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, links);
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

    /** Runs the app until the condition holds, for work that ends on a thread of its own. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) throw new AssertionError("not done in time");
    }

    /** Runs the main looper, its clock going with the real one, until requests and posted work have been quiet for a while. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 10; i++) {
            int before = server == null ? 0 : server.requests.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
            boolean busy = server != null && server.requests.size() != before;
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
