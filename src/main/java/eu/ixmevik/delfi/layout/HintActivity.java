/*
 * Collects a hint made of a message, name, email and attached media, then uploads it with
 * SendHint. Attachments arrive from a share intent, from a file picker result, or from the photo
 * and video actions. They are held in contents, keyed by Uri with the file name as value. Each
 * change to contents goes through showGallery, which rebuilds the pager and dots and runs validate
 * again to enable or disable sending. Sending animates the form away to show the progress bar, and
 * the callback then either finishes the activity or brings the form back for another try.
 */
package eu.ixmevik.delfi.layout;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.layout.hint.AddFilesAction;
import eu.ixmevik.delfi.layout.hint.ContentExtractor;
import eu.ixmevik.delfi.layout.hint.HintImagePagerAdapter;
import eu.ixmevik.delfi.layout.hint.MessageChanged;
import eu.ixmevik.delfi.layout.hint.SendHint;
import eu.ixmevik.delfi.layout.hint.TakePhotoAction;
import eu.ixmevik.delfi.layout.hint.TakeVideoAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lv.delfi.R;

public class HintActivity extends BaseActivity {
    Button addFiles;
    Button sendHint;
    Button takePhoto;
    Button takeVideo;

    private EditText message;
    private EditText name;
    private EditText email;
    private ViewPager gallery;
    private LinearLayout galleryDots;
    private HintImagePagerAdapter adapter;
    private GalleryOnPageChangeListener listener;
    /**
     * A LinkedHashMap keeps attachments in the order added, so the last pager page is the newest.
     * The HashMap type lets it be stored as a Serializable in onSaveInstanceState. A Uri added
     * twice keeps a single entry.
     */
    private HashMap<Uri, String> contents = new LinkedHashMap<>();
    private View hintForm;
    private Animation toTop;
    private Animation fromTop;
    /**
     * These actions hold the target File of the last capture, which onActivityResult reads back.
     */
    private TakePhotoAction takePhotoAction;
    private TakeVideoAction takeVideoAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the base class can find progressBar and its
        // other shared views.
        super.setContentView(R.layout.activity_hint);
        super.onCreate(savedInstanceState);
        progressBar.setIndeterminate(true);

        hintForm = findViewById(eu.ixmevik.delfi.R.id.hint_form);
        createAnimations();

        //handle received intents
        ContentExtractor extractor = new ContentExtractor(this, getIntent());
        // Content shared into the activity through the launching intent; the "share" event is
        // tracked only when something was actually extracted.
        Map<Uri, String> result = extractor.fromExtras();
        if (!result.isEmpty()) {
            Tracker tracker = getTracker();
            tracker.send(new HitBuilders.EventBuilder("Hint", "share").build());
            contents.putAll(result);
        }

        gallery = (ViewPager) findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery);
        adapter = new HintImagePagerAdapter(getSupportFragmentManager());
        gallery.setAdapter(adapter);

        addFiles = (Button) findViewById(eu.ixmevik.delfi.R.id.add_files);
        addFiles.setCompoundDrawables(buttonIcon(GoogleMaterial.Icon.gmd_insert_photo, R.color.delfi), null, null, null);
        addFiles.setOnClickListener(new AddFilesAction(this));
        takePhotoAction = new TakePhotoAction(this);
        takeVideoAction = new TakeVideoAction(this);
        takePhoto = (Button) findViewById(eu.ixmevik.delfi.R.id.take_photo);
        takePhoto.setCompoundDrawables(buttonIcon(GoogleMaterial.Icon.gmd_photo_camera, R.color.delfi), null, null, null);
        takePhoto.setOnClickListener(takePhotoAction);
        takeVideo = (Button) findViewById(eu.ixmevik.delfi.R.id.take_video);
        takeVideo.setCompoundDrawables(buttonIcon(GoogleMaterial.Icon.gmd_videocam, R.color.delfi), null, null, null);
        takeVideo.setOnClickListener(takeVideoAction);
        // Camera buttons show only when permission is already granted and the action reports
        // itself enabled. If a permission request is started instead, onRequestPermissionsResult
        // sets their visibility later.
        boolean enabled = requestCameraPermission();
        takePhoto.setVisibility(enabled && takePhotoAction.enabled ? View.VISIBLE : View.GONE);
        takeVideo.setVisibility(enabled && takeVideoAction.enabled ? View.VISIBLE : View.GONE);

        sendHint = (Button) findViewById(eu.ixmevik.delfi.R.id.send_hint);
        sendHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled at once so repeated taps cannot start a second upload; hintSentCallback
                // enables it again only on failure.
                disableSendButton();

                // Posting defers the animation and the upload until the click handling has
                // returned.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        hintForm.startAnimation(toTop);
                        Context context = v.getContext();
                        String hintUrl = context.getString(R.string.hint_url);
                        // The form fields and all attachment bytes are read at this moment, so
                        // later edits do not change this send.
                        new SendHint(hintUrl, form(), getFiles(v.getContext()), hintSentCallback()).execute();
                    }
                });
            }
        });

        message = (EditText) findViewById(eu.ixmevik.delfi.R.id.hint_message);
        message.addTextChangedListener(new MessageChanged(this));
        name = (EditText) findViewById(eu.ixmevik.delfi.R.id.hint_name);
        email = (EditText) findViewById(eu.ixmevik.delfi.R.id.hint_email);

        listener = new GalleryOnPageChangeListener();
        gallery.addOnPageChangeListener(listener);
        galleryDots = (LinearLayout) findViewById(eu.ixmevik.delfi.R.id.hint_image_gallery_dots);

        if (contents.isEmpty()) {
            hideGallery();
        } else {
            showGallery(contents.keySet());
        }
        attachConfigListener();
        setTitle(getString(R.string.hint_title));
    }

    /**
     * toTop swaps the form for the progress bar when it ends. fromTop swaps back as soon as it
     * starts, so the progress bar disappears before the form slides in.
     */
    private void createAnimations() {
        toTop = AnimationUtils.loadAnimation(this, R.anim.to_top);
        toTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintForm.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fromTop = AnimationUtils.loadAnimation(this, R.anim.from_top);
        fromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressBar.setVisibility(View.GONE);
                hintForm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * True if any of the four camera features is present, front and external cameras included.
     */
    private boolean usesFeatureCamera() {
        PackageManager packageManager = getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resultCamera = this.checkSelfPermission(Manifest.permission.CAMERA);
            int resultWrite = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (resultCamera != PackageManager.PERMISSION_GRANTED || resultWrite != PackageManager.PERMISSION_GRANTED) {
                if (usesFeatureCamera()) {
                    this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5000);
                }
                return false;
            }
        }
        return usesFeatureCamera();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the base class.
        if (requestCode != 5000) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Both permissions must be granted, in the order requested: index 0 camera, index 1
            // storage write. A denied or cancelled dialog gives a short or failing array and hides
            // both buttons.
            boolean result = grantResults != null &&
                    grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED;
            takePhoto.setVisibility(result && takePhotoAction.enabled ? View.VISIBLE : View.GONE);
            takeVideo.setVisibility(result && takeVideoAction.enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The form slides back in either way. On success the activity closes after a toast; on failure
     * the send button is enabled again so the same content can be retried.
     */
    private SendHint.Callback hintSentCallback() {
        return new SendHint.Callback() {
            @Override
            public void onPostExecute(Boolean success) {
                hintForm.startAnimation(fromTop);
                if (success) {
                    Toast.makeText(HintActivity.this, R.string.hint_sent, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(HintActivity.this, R.string.hint_failed, Toast.LENGTH_LONG).show();
                    enableSendButton();
                }
            }
        };
    }

    /**
     * Builds an icon of size 22, tinted with the given color resource and shifted 15 dp along x.
     */
    private IconicsDrawable buttonIcon(GoogleMaterial.Icon icon, int color) {
        IconicsDrawable icons = Helper.createIcon(this, icon, 22);
        icons.colorRes(color);
        icons.iconOffsetXDp(15);
        return icons;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 results are read from the returned data; codes 2 and 3 add the file that the
        // photo or video action holds.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                ContentExtractor extractor = new ContentExtractor(this, data);
                Map<Uri, String> result = extractor.fromData();
                contents.putAll(result);
            } else if (requestCode == 2) {
                contents.put(Uri.fromFile(takePhotoAction.image), takePhotoAction.image.getName());
            } else if (requestCode == 3) {
                contents.put(Uri.fromFile(takeVideoAction.record), takeVideoAction.record.getName());
            }
        }
        // Runs even when cancelled, so the gallery and send button are refreshed in every case.
        showGallery(contents.keySet());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The capture target files are saved too, because onActivityResult needs them and a
        // recreated activity starts with new action objects from onCreate.
        outState.putSerializable("contents", contents);
        outState.putSerializable("photo.image", takePhotoAction.image);
        outState.putSerializable("video.record", takeVideoAction.record);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already extracted the intent's content into contents again; merging by Uri
        // key keeps those shared items from being doubled.
        Serializable temp = savedInstanceState.getSerializable("contents");
        if (temp != null && temp instanceof HashMap) {
            Map<Uri, String> result = (HashMap) temp;
            for (Uri uri : result.keySet()) {
                contents.put(uri, result.get(uri));
            }
        }
        // The gallery depends on the merged contents, so it is refreshed here after onCreate's own
        // pass.
        if (contents.isEmpty()) {
            hideGallery();
        } else {
            showGallery(contents.keySet());
        }

        temp = savedInstanceState.getSerializable("photo.image");
        if (temp != null && temp instanceof File) {
            takePhotoAction.image = (File) temp;
        }

        temp = savedInstanceState.getSerializable("video.record");
        if (temp != null && temp instanceof File) {
            takeVideoAction.record = (File) temp;
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Text of the three fields, each an empty string when left blank.
     */
    public Map<String, Object> form() {
        Map<String, Object> result = new HashMap<>();
        result.put("message", message.getText().toString());
        result.put("name", name.getText().toString());
        result.put("email", email.getText().toString());
        return result;
    }

    public void validate() {
        // Sending is allowed with at least one attachment or a non-empty message; name and email
        // are optional. For example, no files and message "" disable the button.
        boolean result = (contents != null && !contents.isEmpty()) || !message.getText().toString().isEmpty();
        if (result) {
            enableSendButton();
        } else {
            disableSendButton();
        }
    }

    public void disableSendButton() {
        sendHint.setEnabled(false);
    }

    public void enableSendButton() {
        sendHint.setEnabled(true);
    }

    private void hideGallery() {
        gallery.setVisibility(View.GONE);
    }

    /**
     * Called after each change to contents. It validates again, builds one dot per item, shows the
     * dots only for two or more items and hides the pager when empty. It then selects the last
     * page, for example page 2 of three, so the newest attachment is visible.
     */
    private void showGallery(Set<Uri> contents) {
        validate();
        listener.dots = createDots(contents.size());
        galleryDots.setVisibility(contents.size() > 1 ? View.VISIBLE : View.GONE);
        gallery.setVisibility(contents.size() > 0 ? View.VISIBLE : View.GONE);
        adapter.setContents(new ArrayList<>(contents));
        adapter.notifyDataSetChanged();
        gallery.setCurrentItem(adapter.getCount() - 1);
    }

    private ImageView[] createDots(int dotsCount) {
        // Old dots are removed so the count always equals the number of attachments.
        galleryDots.removeAllViews();
        ImageView[] dots = new ImageView[dotsCount];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            IconicsDrawable icon = Helper.createIcon(this, GoogleMaterial.Icon.gmd_lens, 10);
            icon.paddingDp(2);
            dots[i].setImageDrawable(icon);
            galleryDots.addView(dots[i]);
        }
        return dots;
    }

    /**
     * Removing the last item hides the gallery through showGallery and, unless a message is typed,
     * disables sending.
     */
    public void removeImage(Uri uri) {
        contents.remove(uri);
        showGallery(contents.keySet());
    }

    /**
     * Keyed by file name, so two attachments with the same name collapse to one entry; the later
     * one in contents order wins.
     */
    private Map<String, byte[]> getFiles(Context context) {
        Map<String, byte[]> result = new HashMap<>();
        for (Map.Entry<Uri, String> entry : contents.entrySet()) {
            result.put(entry.getValue(), getBytes(entry.getKey(), context.getContentResolver()));
        }
        return result;
    }

    /**
     * Reads the whole content into memory in 1 KB chunks. Any failure, including an unreadable
     * Uri, is logged and yields an empty array, so the file is still sent but with no bytes.
     */
    private byte[] getBytes(Uri source, ContentResolver resolver) {
        try {
            InputStream inputStream = resolver.openInputStream(source);

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            for (int length = 0; (length = inputStream.read(buffer)) != -1; ) {
                byteBuffer.write(buffer, 0, length);
            }
            inputStream.close();

            return byteBuffer.toByteArray();
        } catch (Exception e) {
            Log.w("Delfi", "Content load failed [" + source + "]: " + e);
            return new byte[0];
        }
    }

    /**
     * Colors the selected page's dot with the delfi color and the rest with the inactive one. dots
     * is set by showGallery and must be set before any page is selected.
     */
    public static class GalleryOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        ImageView[] dots;

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dots.length; i++) {
                ((IconicsDrawable) dots[i].getDrawable())
                        .colorRes(i == position ? R.color.delfi : R.color.inactive);
            }
        }
    }
}
