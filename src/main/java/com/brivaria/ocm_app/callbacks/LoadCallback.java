/*
 * A successful tab hands over a Bundle, while a failed one passes only a String, named object as
 * it stands.
 */
package com.brivaria.ocm_app.callbacks;

import android.os.Bundle;

/**
 * An information page tab reports its values, or the language it could not read.
 */
public interface LoadCallback {
    void onLoaded(Bundle bundle);

    void onFailed(String object);
}
