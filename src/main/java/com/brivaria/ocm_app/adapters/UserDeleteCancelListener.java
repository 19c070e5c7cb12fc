/*
 * Handles the negative button of the user delete confirmation dialog by cancelling it, with no
 * database or list change.
 */
package com.brivaria.ocm_app.adapters;

import android.content.DialogInterface;

final class UserDeleteCancelListener implements DialogInterface.OnClickListener {
    final UserDeleteListener listener;

    UserDeleteCancelListener(UserDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
