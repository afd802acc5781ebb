// Part of the stand-in for the watch link (a device; the served wearable library cannot share the
// class path with Google Analytics 8.4.0's basement). Data items, messages and nodes live in Wearable.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DataApi {
    PendingResult<Result> deleteDataItems(GoogleApiClient client, Uri uri);
}
