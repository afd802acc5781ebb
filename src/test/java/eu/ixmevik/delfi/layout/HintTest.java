/*
 * Robolectric tests of HintActivity, the screen that sends a hint with attached files. They cover
 * the send button's enabling, attachments kept across a parcelled saved state, the camera intents
 * and their failure toasts, picking files from the hint screen opened by the main menu, and
 * uploading with a retry. Attachments come from Gallery, a content provider under an example
 * authority that serves temporary files by name. twoFiles creates those files and points
 * Gallery.folder at them, so it must run before any of its URIs are read.
 */
package eu.ixmevik.delfi.layout;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import eu.ixmevik.delfi.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: sending a hint. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {

    @Test
    public void typingAMessageEnablesSend() {
        // Built without an intent, so nothing is attached and only a typed message can enable
        // sending.
        HintActivity hint = Robolectric.buildActivity(HintActivity.class).setup().get();
        View send = hint.findViewById(eu.ixmevik.delfi.R.id.send_hint);
        assertFalse(send.isEnabled());
        ((EditText) hint.findViewById(eu.ixmevik.delfi.R.id.hint_message)).setText("A tip");
        assertTrue(send.isEnabled());
    }

    @Test
    public void sharedFilesSurviveASavedState() throws Exception {
        ArrayList<Uri> files = twoFiles();
        // Shared through ACTION_SEND_MULTIPLE with EXTRA_STREAM, as another app would share them;
        // the attachments alone enable sending, with the message still empty.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        ActivityController<HintActivity> controller = Robolectric.buildActivity(HintActivity.class, share).setup();
        assertTrue(controller.get().findViewById(eu.ixmevik.delfi.R.id.send_hint).isEnabled());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The Bundle is written to a Parcel and read back, so everything the activity saved must
        // survive real serialisation and not just sit in memory.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel, otherwise readBundle would start reading after the written data.
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());

        // The new activity gets no intent, so its two gallery pages can only come from the
        // restored state.
        HintActivity again = Robolectric.buildActivity(HintActivity.class).setup(restored).get();
        assertEquals(View.VISIBLE, again.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery).getVisibility());
        assertEquals(2, ((ViewPager) again.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery)).getAdapter().getCount());
    }

    @Test
    public void thePhotoAndVideoButtonsAskTheCameraOrSayThatNoneIsThere() {
        // as on a device, the public folders lie in the external storage that the file provider serves
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        HintActivity hint = Robolectric.buildActivity(HintActivity.class).setup().get();
        hint.findViewById(eu.ixmevik.delfi.R.id.take_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(hint).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output must be a content URI under the app's own provider authority, not a file
        // path.
        assertTrue(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://lv.delfi.provider/"));

        // From here, Robolectric starts only activities that some installed app resolves. None
        // does, so the following taps meet no camera, and the screen must show a failure toast and
        // stay open.
        shadowOf(hint.getApplication()).checkActivities(true);
        hint.findViewById(eu.ixmevik.delfi.R.id.take_photo).performClick();
        assertEquals(hint.getString(lv.delfi.R.string.hint_photo_failed), ShadowToast.getTextOfLatestToast());
        hint.findViewById(eu.ixmevik.delfi.R.id.take_video).performClick();
        assertEquals(hint.getString(lv.delfi.R.string.hint_video_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(hint.isFinishing());
    }

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /** Another app's files, shared as content with their names, as a gallery shares them. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates and the test share one
         * directory; twoFiles sets it.
         */
        static File folder;

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the projection, selection and order, and returns one row whose display name is
         * the URI's last path segment, so each shared file is named after itself.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file of the same name in folder, read-only; a name with no file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            // Every URI is typed as JPEG, including the extensionless "notes".
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ArrayList<Uri> twoFiles() throws Exception {
        // Every call makes a new temporary folder and registers the provider again, so URIs from
        // an earlier call now resolve to files in the new folder.
        Gallery.folder = Files.createTempDirectory("gallery").toFile();
        Robolectric.setupContentProvider(Gallery.class, "org.example.gallery");
        ArrayList<Uri> files = new ArrayList<>();
        for (String name : Arrays.asList("one.jpg", "two.jpg")) {
            // Each file's bytes are just its own name, so neither file is a decodable image.
            Files.write(new File(Gallery.folder, name).toPath(), name.getBytes());
            files.add(Uri.parse("content://org.example.gallery/" + name));
        }
        return files;
    }

    @Test
    public void theMenuOpensTheHintScreenWhoseFilesComeFromThePicker() throws Exception {
        MainActivity home = (MainActivity) Host.home();
        // The menu item is selected through onOptionsItemSelected rather than by a click.
        home.onOptionsItemSelected(home.toolbar.getMenu().findItem(eu.ixmevik.delfi.R.id.action_hint));
        HintActivity hint = (HintActivity) Host.start(shadowOf(home).getNextStartedActivity());

        hint.findViewById(eu.ixmevik.delfi.R.id.add_files).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hint).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ArrayList<Uri> files = twoFiles();
        // Replaces one.jpg with a real PNG so Glide can decode the first preview; two.jpg stays
        // plain text.
        Files.copy(new File("src/main/res/drawable/badge_primary.png").toPath(), new File(Gallery.folder, "one.jpg").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent picked = new Intent();
        // A multiple pick comes back as ClipData: the first item goes to the constructor and the
        // second is added after it.
        picked.setClipData(new ClipData("files", new String[] {"*/*"}, new ClipData.Item(files.get(0))));
        picked.getClipData().addItem(new ClipData.Item(files.get(1)));
        // Delivers the result against the intent the activity started, as if the picker had
        // returned with two files.
        shadowOf(hint).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Host.settle();
        assertEquals(2, ((ViewPager) hint.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery)).getAdapter().getCount());
        assertEquals(View.VISIBLE, hint.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery_dots).getVisibility());
        assertTrue(hint.findViewById(eu.ixmevik.delfi.R.id.send_hint).isEnabled());

        ViewPager gallery = hint.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery);
        // findViewById on the pager returns the first content_image in its view tree.
        android.widget.ImageView preview = gallery.findViewById(eu.ixmevik.delfi.R.id.content_image);
        Host.waitFor(() -> preview.getDrawable() != null);
        assertTrue("the picked image's preview", preview.getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
        int[] form = new int[2], remove = new int[2];
        View formView = hint.findViewById(eu.ixmevik.delfi.R.id.hint_form);
        formView.getLocationOnScreen(form);
        gallery.findViewById(eu.ixmevik.delfi.R.id.content_remove).getLocationOnScreen(remove);
        // Both values are screen y coordinates. The form's bottom, its top plus its height, must
        // not pass the remove button's top: a form at y 0 with height 300 needs the button at y
        // 300 or lower.
        assertTrue("the form leaves the gallery uncovered", form[1] + formView.getHeight() <= remove[1]);
        gallery.findViewById(eu.ixmevik.delfi.R.id.content_remove).performClick();
        Host.settle();
        assertEquals(1, gallery.getAdapter().getCount());
    }

    @Test
    public void sendingUploadsEachFileThenTheFormOrLetsTheUserRetry() throws Exception {
        // AsyncTask's shared serial queue can be left held by a task of an earlier test's
        // teardown; this test's tasks get a queue of their own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        ArrayList<Uri> shared = twoFiles();
        // A third attachment whose name has no extension; Gallery still types it as JPEG.
        Files.write(new File(Gallery.folder, "notes").toPath(), "notes".getBytes()); // a name without a type
        shared.add(Uri.parse("content://org.example.gallery/notes"));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, share).setup().get();
        ((EditText) hint.findViewById(eu.ixmevik.delfi.R.id.hint_message)).setText("A tip");
        ((EditText) hint.findViewById(eu.ixmevik.delfi.R.id.hint_name)).setText("Reader");
        View send = hint.findViewById(eu.ixmevik.delfi.R.id.send_hint);

        // Host.startServer has not been called yet in this test, so this attempt fails. The wait
        // ends once the send button is enabled again.
        send.performClick();
        Host.waitFor(send::isEnabled);
        assertTrue(ShadowToast.showedToast(hint.getString(lv.delfi.R.string.hint_failed)));
        assertTrue("the form stays for a retry", send.isEnabled());

        // Starts the server with Host.DATA so the second attempt can succeed and the activity can
        // finish.
        Host.startServer(Host.DATA);
        send.performClick();
        Host.waitFor(hint::isFinishing);
        assertTrue(ShadowToast.showedToast(hint.getString(lv.delfi.R.string.hint_sent)));
        assertTrue(hint.isFinishing());

        // The server keeps uploads under served/uploads. The form is stored in the file whose name
        // starts with "hint-", and every other file counts as an attachment.
        File[] stored = Host.served.resolve("uploads").toFile().listFiles();
        String form = null;
        int files = 0;
        for (File file : stored) {
            if (file.getName().startsWith("hint-")) form = new String(Files.readAllBytes(file.toPath()));
            else files++;
        }
        // All three attachments arrive, the extensionless one included, and the form carries the
        // message, the name and the file names, with an entry files[2].
        assertEquals(3, files);
        assertTrue(form, form.contains("\"message\":\"A tip\"") && form.contains("\"name\":\"Reader\"")
                && form.contains("files[2]") && form.contains("one.jpg") && form.contains("notes"));
    }
}
