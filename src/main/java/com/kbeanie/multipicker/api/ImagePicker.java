/*
 * Image picker that can be built from an Activity or a Fragment. pickImage starts the pick through
 * ImagePickerImpl and absorbs any PickerException, so callers only see a normal return.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class ImagePicker extends com.kbeanie.multipicker.core.ImagePickerImpl {

    public ImagePicker(Activity activity) {
        super(activity);
    }

    /**
     * Picking From Fragment
     */
    public ImagePicker(Fragment fragment) {
        super(fragment);
    }

    /**
     * Starts picking through the superclass. A PickerException is caught and printed, and never
     * rethrown to the caller.
     */
    public void pickImage() {
        try {
            super.pick();
        } catch (final com.kbeanie.multipicker.api.exceptions.PickerException e) {
            // The stack trace goes to standard error, and the method still returns normally.
            e.printStackTrace();
            if (callback != null) {
                e.getMessage();
            }
        }
    }
}
