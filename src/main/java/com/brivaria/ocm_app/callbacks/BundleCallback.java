package com.brivaria.ocm_app.callbacks;

import android.os.Bundle;

/**
 * The product edit tabs hand their values to the host: Data through onCreated, Special through
 * onUpdated, Discount through onDeleted.
 */
public interface BundleCallback {
    void onCreated(Bundle bundle);

    void onUpdated(Bundle bundle);

    void onDeleted(Bundle bundle);
}
