// Part of the stand-in for the watch link (a device; the served wearable library cannot share the
// class path with Google Analytics 8.4.0's basement). Data items, messages and nodes live in Wearable.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    private final byte[] data;

    public DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
