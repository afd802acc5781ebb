/*
 * Uploads a hint in the background. Each file is posted on its own to the same URL and the
 * server's name for it is read from the JSON reply; then the form is posted with those names added
 * as files[0], files[1] and so on. Any exception aborts the sequence and yields false, so when a
 * file upload fails the hint form is never sent. The Boolean result is handed to the callback on
 * the main thread.
 */
package eu.ixmevik.delfi.layout.hint;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.loader.Loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SendHint extends AsyncTask<Void, Void, Boolean> {

    private String url;
    private Map<String, Object> form;
    private Map<String, byte[]> files;
    private Callback callback;

    public interface Callback {
        void onPostExecute(Boolean result);
    }

    public SendHint(String url, Map<String, Object> form, Map<String, byte[]> files, Callback callback) {
        this.url = url;
        this.form = form;
        this.files = files;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return postFiles();
        } catch (Exception e) {
            Log.w("Delfi", "Unable to upload file: " + e.getMessage());
        }
        return false;
    }

    private Boolean postFiles() throws IOException {
        List<String> names = new ArrayList<>();
        // Names are collected in the map's iteration order, which decides each one's files[i]
        // index.
        for (Map.Entry<String, byte[]> entry: files.entrySet()) {
            names.add(postFile(entry.getKey(), entry.getValue()));
        }
        return postHint(names);
    }

    private String postFile(String name, byte[] contents) throws IOException {
        Response response = Loader.load(url)
                .post(Collections.<String, Object>singletonMap(name, contents))
                .execute();
        if (!response.isSuccessful()) {
            throw new IOException(response.message());
        }
        // The reply is expected as {"msg":{"name":...}}. A different shape leaves msg null, and
        // the resulting exception makes the task return false.
        ImageResponse imageResponse = Helper.gson.fromJson(response.body().charStream(), ImageResponse.class);
        response.body().close();
        return imageResponse.msg.name;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onPostExecute(result);
    }

    private boolean postHint(List<String> names) throws IOException {
        // Adds entries to the caller's form map itself; with two names the map gains files[0] and
        // files[1].
        for (int i = 0; i < names.size(); i++) {
            form.put("files[" + i + "]", names.get(i));
        }
        Response response = Loader.load(url).post(form).execute();
        response.body().close();
        if (!response.isSuccessful()) {
            Log.w("Delfi", "Unable to send a hint: " + response.message());
        }
        return response.isSuccessful();
    }

    public static class ImageResponse {
        Msg msg;

        public static class Msg {
            String name;
        }
    }
}
