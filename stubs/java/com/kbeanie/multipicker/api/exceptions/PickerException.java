// Stand-in for the multipicker library's PickerException, which api/ImagePicker.java catches:
// picking could not start.
package com.kbeanie.multipicker.api.exceptions;

public final class PickerException extends Exception {
    public PickerException(Throwable cause) {
        super(cause);
    }
}
