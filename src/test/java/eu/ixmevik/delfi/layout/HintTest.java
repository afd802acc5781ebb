package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20: sending a hint. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {

    @Test
    public void typingAMessageEnablesSend() {
        HintActivity hint = Robolectric.buildActivity(HintActivity.class).setup().get();
        View send = hint.findViewById(eu.ixmevik.delfi.R.id.send_hint);
        assertFalse(send.isEnabled());
        ((EditText) hint.findViewById(eu.ixmevik.delfi.R.id.hint_message)).setText("A tip");
        assertTrue(send.isEnabled());
    }

    @Test
    public void sharedFilesSurviveASavedState() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        for (String name : Arrays.asList("one.jpg", "two.jpg")) {
            File file = File.createTempFile("hint", name);
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            files.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        ActivityController<HintActivity> controller = Robolectric.buildActivity(HintActivity.class, share).setup();
        assertTrue(controller.get().findViewById(eu.ixmevik.delfi.R.id.send_hint).isEnabled());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());

        HintActivity again = Robolectric.buildActivity(HintActivity.class).setup(restored).get();
        assertEquals(View.VISIBLE, again.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery).getVisibility());
        assertEquals(2, ((ViewPager) again.findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery)).getAdapter().getCount());
    }
}
