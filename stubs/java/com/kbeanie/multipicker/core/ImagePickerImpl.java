// Stand-in for the multipicker library's image picker base (ImagePickerImpl), which
// api/ImagePicker.java extends. Picking opens the device's image picker; the result, handed in
// through submit(Intent), goes to the callback as a file with its path and mime type (a content
// Uri's bytes are copied to a file in the cache dir).
package com.kbeanie.multipicker.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.exceptions.PickerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class ImagePickerImpl {
    /** The request code the callers' onActivityResult checks. */
    private static final int REQUEST_CODE = 3111;

    private final Activity activity;
    private final Fragment fragment;
    /** The callback that the chosen images go to. */
    protected ImagePickerCallback callback;

    protected ImagePickerImpl(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    protected ImagePickerImpl(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Sets the callback. */
    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Opens the device's image picker; its result comes back to onActivityResult. */
    protected void pick() throws PickerException {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            throw new PickerException(e);
        }
    }

    /** Takes the picker's result and hands the chosen image to the callback; a cancel gives nothing. */
    public void submit(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null || callback == null) {
            return;
        }
        Context context = fragment != null ? fragment.getActivity() : activity;
        ChosenImage image = new ChosenImage();
        image.setMimeType(context.getContentResolver().getType(uri));
        if ("file".equals(uri.getScheme())) {
            image.setOriginalPath(uri.getPath());
        } else {
            String extension = image.getMimeType() == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(image.getMimeType());
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
            // The copy runs on the calling thread, unlike the library, which processes the picked
            // file on a background thread and posts the result to the main thread.
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                // The copy's callback has no error method: a failed copy is only logged.
                e.printStackTrace();
                return;
            }
            image.setOriginalPath(file.getPath());
        }
        if (image.getMimeType() == null) {
            // No type from the provider: the image's own header tells it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getOriginalPath(), options);
            image.setMimeType(options.outMimeType);
        }
        // Always one image here; the library can hand over several when allowMultiple was set.
        callback.onImagesChosen(Collections.singletonList(image));
    }
}
