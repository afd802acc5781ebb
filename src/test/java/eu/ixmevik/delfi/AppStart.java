package eu.ixmevik.delfi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import eu.ixmevik.delfi.layout.TutorialActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host, not a test: starts the news server replacement on the sample data, starts the
 * launcher activity as a launcher would (following the activities it starts), prints the texts
 * on the screen and writes target/screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.startServer(new File("stubs/data"));
        try {
            Activity activity = Host.launch();
            Host.settle();
            if (activity instanceof TutorialActivity) {
                print(activity);
                // the user swipes past the last slide, which closes the tutorial
                ViewPager slides = activity.findViewById(eu.ixmevik.delfi.R.id.tutorial);
                slides.setCurrentItem(slides.getAdapter().getCount() - 1);
                activity = Host.start(shadowOf(activity).getNextStartedActivity());
                Host.settle();
            }
            print(activity);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        } finally {
            Host.stopServer();
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
    }

}
