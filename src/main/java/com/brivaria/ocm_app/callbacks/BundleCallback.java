/*
 * Three separate methods let the host tell the general, special and discount Bundles apart without
 * a key.
 */
package com.brivaria.ocm_app.callbacks;

import android.os.Bundle;

/**
 * The product edit tabs hand their values to the host, each through its own method.
 */
public interface BundleCallback {
    void onDataReady(Bundle bundle);

    void onSpecialReady(Bundle bundle);

    void onDiscountReady(Bundle bundle);
}
