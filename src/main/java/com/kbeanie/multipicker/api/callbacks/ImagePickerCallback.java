/*
 * Declares one method, which takes a list of ChosenImage objects.
 */
package com.kbeanie.multipicker.api.callbacks;

import java.util.List;

public interface ImagePickerCallback {
    /**
     * Receives the resulting list, whose elements are ChosenImage objects.
     */
    void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> files);
}
