/*
 * Opens a yes/no confirmation dialog when a user's remove button is tapped. It holds the adapter,
 * the user and the bound position. The confirm handler uses them to delete the row by user id and
 * report the position through the callback, while the cancel handler only closes the dialog.
 */
package com.brivaria.ocm_app.adapters;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.UserInfo;

final class UserDeleteListener implements View.OnClickListener {
    final UserListAdapter adapter;
    final UserInfo user;
    final int position;

    UserDeleteListener(UserListAdapter adapter, UserInfo user, int position) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setMessage(adapter.activity.getResources().getString(R.string.user_delete));
        builder.setPositiveButton(adapter.activity.getResources().getString(R.string.yes), new UserDeleteConfirmListener(this));
        builder.setNegativeButton(adapter.activity.getResources().getString(R.string.no), new UserDeleteCancelListener(this));

        builder.show();
    }
}
