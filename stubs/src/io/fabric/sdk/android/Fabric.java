// Stand-in for the Fabric crash-reporting service (not served, a remote service): its start-up call does
// nothing, so that the app's start runs.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
