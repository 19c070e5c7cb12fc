// Stand-in for the multipicker library's image picker base (ImagePickerImpl), under the
// obfuscated name that the first commit's copy com/kbeanie/multipicker/a/a_2.java extends.
// Picking opens the device's image picker; the result, handed in through a(Intent), goes to the
// callback as a file with its path and mime type (a content Uri's bytes are copied to a file in
// the cache dir).
package com.kbeanie.multipicker.b;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.a.b.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class a_2 {
    /** The request code the callers' onActivityResult checks. */
    private static final int REQUEST_CODE = 3111;

    private final Activity activity;
    private final Fragment fragment;
    /** The callback that the chosen images go to. */
    protected com.kbeanie.multipicker.a.a.b_2 a;

    protected a_2(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    protected a_2(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Sets the callback. */
    public void a(com.kbeanie.multipicker.a.a.b_2 callback) {
        this.a = callback;
    }

    /** Opens the device's image picker; its result comes back to onActivityResult. */
    protected void b() throws com.kbeanie.multipicker.a.c.a_2 {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            throw new com.kbeanie.multipicker.a.c.a_2(e);
        }
    }

    /** Takes the picker's result and hands the chosen image to the callback; a cancel gives nothing. */
    public void a(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null || a == null) {
            return;
        }
        Context context = fragment != null ? fragment.getActivity() : activity;
        b_2 image = new b_2();
        image.c = context.getContentResolver().getType(uri);
        if ("file".equals(uri.getScheme())) {
            image.b = uri.getPath();
        } else {
            String extension = image.c == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(image.c);
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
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
            image.b = file.getPath();
        }
        if (image.c == null) {
            // No type from the provider: the image's own header tells it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.b, options);
            image.c = options.outMimeType;
        }
        a.a(Collections.singletonList(image));
    }
}
