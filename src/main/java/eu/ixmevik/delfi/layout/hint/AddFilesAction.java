/*
 * Handles a tap by logging a "Hint"/"gallery" analytics event and opening a picker for content of
 * any type with request code 1, so the activity's result handler receives the pick. On API 18 and
 * above the picker may return several items.
 */
package eu.ixmevik.delfi.layout.hint;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import eu.ixmevik.delfi.layout.BaseActivity;

public class AddFilesAction implements View.OnClickListener {

    private final BaseActivity activity;

    public AddFilesAction(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getTracker().send(new HitBuilders.EventBuilder("Hint", "gallery").build());
        Intent intent = new Intent(Intent.ACTION_PICK);
        allowMultipleFiles(intent);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Public and static, so it can be applied to any intent; below API 18 the intent is left
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void allowMultipleFiles(Intent intent) {
        if (supportsMultipleFiles()) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
    }

    private static boolean supportsMultipleFiles() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
