/*
 * Launches the camera to take a photo into a new file under the public Pictures directory, with
 * request code 2 for the activity's result handler. The file is shared with the camera through a
 * FileProvider URI. The constructor makes one trial file, and enabled is set only if that
 * succeeds, so callers can tell when storage is unusable. Each tap logs a "Hint"/"photo" event and
 * creates a fresh file.
 */
package eu.ixmevik.delfi.layout.hint;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.layout.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import lv.delfi.R;

public class TakePhotoAction implements View.OnClickListener {

    private final BaseActivity activity;
    /**
     * The file handed to the camera on the most recent tap; null until a tap gets as far as
     * creating one.
     */
    public File image;
    public boolean enabled;

    public TakePhotoAction(BaseActivity activity) {
        this.activity = activity;
        try {
            createImageFile();
            enabled = true;
        } catch (Exception e) {
            Log.w("Delfi", "Unable to take a photo", e);
        }
    }

    @Override
    public void onClick(View v) {
        activity.getTracker().send(new HitBuilders.EventBuilder("Hint", "photo").build());
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            image = createImageFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, "lv.delfi.provider", image));
            activity.startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.w("Delfi", "Unable to take a photo", e);
            // Told to the user, so a failure here is not silent.
            Helper.showToast(activity, R.string.hint_photo_failed);
        }
    }

    private File createImageFile() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new RuntimeException("Unable to create storage directory: " + storageDir);
        }
        String timeStamp = activity.getString(R.string.app_name) + "_" +
                DateFormat.getDateTimeInstance().format(new Date());
        // createTempFile appends random digits before ".jpg". As for the video, the prefix is
        // URL-encoded, so spaces, commas and colons leave no character that storage may refuse.
        return File.createTempFile(URLEncoder.encode(timeStamp, "UTF-8"), ".jpg", storageDir);
    }
}
