/*
 * The two flags of onSaved tell the host which parts the Bundle holds; onMessage carries text
 * only.
 */
package com.brivaria.ocm_app.callbacks;

import android.os.Bundle;

/**
 * The category edit tabs report their values (with which part they hold), or a message.
 */
public interface SessionCallback {
    void onSaved(Bundle bundle, boolean hasData, boolean hasDesc);

    void onMessage(String object);
}
