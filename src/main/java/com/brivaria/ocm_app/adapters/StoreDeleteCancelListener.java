/*
 * Handles the negative button of the store delete confirmation dialog by cancelling the dialog, so
 * the store row and the list stay as they are.
 */
package com.brivaria.ocm_app.adapters;

import android.content.DialogInterface;

final class StoreDeleteCancelListener implements DialogInterface.OnClickListener {
    final StoreDeleteListener listener;

    StoreDeleteCancelListener(StoreDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
