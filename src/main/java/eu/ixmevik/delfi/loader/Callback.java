/*
 * Narrows OkHttp's callback into onSuccess and onFailure. Network errors, non-2xx responses and
 * any exception thrown from onSuccess all log a warning with the URL and end in onFailure(). Both
 * OkHttp entry points are final, so subclasses see only this narrowed interface.
 */
package eu.ixmevik.delfi.loader;

import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class Callback implements com.squareup.okhttp.Callback {

    @Override
    public final void onFailure(Request request, IOException e) {
        logFailure(request.urlString(), e.toString());
        onFailure();
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        // A non-2xx response never reaches onSuccess; its body is closed unread.
        if (!response.isSuccessful()) {
            response.body().close();
            logFailure(response.request().urlString(), "Response code " + response.code());
            onFailure();
            return;
        }

        // Any exception from onSuccess is turned into onFailure, so onFailure can run after
        // onSuccess has already done part of its work.
        try {
            onSuccess(response);
        } catch (Exception e) {
            logFailure(response.request().urlString(), e.toString());
            onFailure();
        }
    }

    private void logFailure(String url, String message) {
        Log.w("Delfi", "Load failed [" + url + "]: " + message);
    }

    /**
     * Called only for 2xx responses, on OkHttp's callback thread rather than the UI thread.
     */
    public abstract void onSuccess(Response response) throws IOException;

    public abstract void onFailure();
}
