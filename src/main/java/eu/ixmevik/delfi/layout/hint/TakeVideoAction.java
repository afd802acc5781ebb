/*
 * Mirrors the photo action for video. Each tap logs a "Hint"/"video" event, creates a fresh .mp4
 * file under the public Movies directory, and starts video capture with request code 3, using that
 * file's FileProvider URI as output. Construction tries one file first, and enabled becomes true
 * only when that works. Failures on tap are logged and reported with a toast rather than thrown.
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

public class TakeVideoAction implements View.OnClickListener {

    private final BaseActivity activity;
    /**
     * Set on each tap before capture starts, even if the later URI step fails; null until then.
     */
    public File record;
    public boolean enabled;

    public TakeVideoAction(BaseActivity activity) {
        this.activity = activity;
        try {
            createVideoFile();
            enabled = true;
        } catch (Exception e) {
            Log.w("Delfi", "Unable to take a video", e);
        }
    }

    @Override
    public void onClick(View v) {
        activity.getTracker().send(new HitBuilders.EventBuilder("Hint", "video").build());
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            record = createVideoFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, "lv.delfi.provider", record));
            activity.startActivityForResult(intent, 3);
        } catch (Exception e) {
            Log.w("Delfi", "Unable to take a video", e);
            // Told to the user, so the failure surfaces.
            Helper.showToast(activity, R.string.hint_video_failed);
        }
    }

    private File createVideoFile() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // A false result from mkdirs is fatal only when the directory still does not exist; in the
        // constructor that leaves enabled false.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new RuntimeException("Unable to create storage directory: " + storageDir);
        }
        String timeStamp = activity.getString(R.string.app_name) + "_" +
                DateFormat.getDateTimeInstance().format(new Date());
        // As for the photo name, the prefix is URL-encoded. A date-time like "Jan 5, 2020 3:04 PM"
        // becomes "Jan+5%2C+2020+3%3A04+PM" before the random digits and ".mp4".
        return File.createTempFile(URLEncoder.encode(timeStamp, "UTF-8"), ".mp4", storageDir);
    }
}
