/*
 * Generic wrapper for parsed feed responses: status, message, a paging cursor, article ids and
 * typed data. The nested subclasses fix T to Config or to a list of Blocks, giving concrete
 * classes that carry the type argument.
 */
package eu.ixmevik.delfi.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Response<T> {
    String status;
    public String message;
    public Cursor cursor;
    public ArrayList<String> deduplicate_articles;
    T data;

    public T getData() {
        // Returns data even when status is not "success" and only logs a warning, so callers must
        // check isSuccess themselves. A null status counts as failure.
        if (!isSuccess()) {
            Log.w("Delfi", "Feed " + status + ": " + message);
        }
        return data;
    }
    public boolean isSuccess() {
        return "success".equals(status);
    }

    public static class Config extends Response<eu.ixmevik.delfi.model.Config> {
    }

    public static class Channel extends Response<List<Block>> {
    }
}
