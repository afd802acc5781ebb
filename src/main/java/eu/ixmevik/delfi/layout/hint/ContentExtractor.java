/*
 * Collects the content URIs an incoming intent carries, each paired with a display name, taken
 * either from the stream extras or from the data field plus clip data. Results come back in
 * LinkedHashMaps, so arrival order is kept and a URI that appears twice is listed once. Each name
 * is looked up through the content resolver, with a generated name used when that lookup fails.
 */
package eu.ixmevik.delfi.layout.hint;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lv.delfi.R;

public class ContentExtractor {

    private Context context;
    private final Intent intent;

    public ContentExtractor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public Map<Uri, String> fromExtras() {
        Map<Uri, String> uris = new LinkedHashMap<>();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return uris;
        }
        // A single EXTRA_STREAM Uri takes precedence. Only when it is absent is the same key read
        // as a list, and a missing list yields an empty map.
        if (extras.getParcelable(Intent.EXTRA_STREAM) != null) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            uris.put(uri, getFileName(uri));
        } else {
            ArrayList<Uri> list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (list != null) {
                for (Uri uri: list) {
                    uris.put(uri, getFileName(uri));
                }
            }
        }
        return uris;
    }

    public Map<Uri, String> fromData() {
        Map<Uri, String> uris = new LinkedHashMap<>();
        Uri data = intent.getData();
        if (data != null) {
            uris.put(data, getFileName(data));
        }
        // Clip items are added after the data URI; if one repeats it, putAll keeps the first
        // position and only sets the name again.
        uris.putAll(fromClipData());
        return uris;
    }

    private Map<Uri, String> fromClipData() {
        Map<Uri, String> uris = new LinkedHashMap<>();
        // getClipData exists from API 16, so older devices contribute no clip items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = intent.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    uris.put(uri, getFileName(uri));
                }
            }
        }
        return uris;
    }

    private String getFileName(Uri uri) {
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            // A null cursor is turned into an exception so it reaches the same fallback as a
            // failed query; a null display name also falls through to it.
            if (cursor == null) {
                throw new NullPointerException();
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            String fileName = cursor.getString(columnIndex);
            cursor.close();
            if (fileName != null) {
                return fileName;
            }
        } catch (Exception ignore) {
        }
        // Fallback name is the app name, an underscore, the current date-time in the default
        // locale format and ".jpg", whatever the content type.
        return context.getString(R.string.app_name) + "_" +
                DateFormat.getDateTimeInstance().format(new Date()) + ".jpg";
    }
}
