/*
 * Opens a yes/no confirmation dialog on the adapter's activity when a store's remove button is
 * tapped. It carries the adapter, the store and its bound position so the confirm handler can
 * delete both the row and the list entry, while the cancel handler only closes the dialog.
 */
package com.brivaria.ocm_app.adapters;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.upload.UploadPart;

final class StoreDeleteListener implements View.OnClickListener {
    final StoreListAdapter adapter;
    final UploadPart store;
    final int position;

    StoreDeleteListener(StoreListAdapter adapter, UploadPart store, int position) {
        this.adapter = adapter;
        this.store = store;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setMessage(adapter.activity.getResources().getString(R.string.store_delete));
        builder.setPositiveButton(adapter.activity.getResources().getString(R.string.yes), new StoreDeleteConfirmListener(this));
        builder.setNegativeButton(adapter.activity.getResources().getString(R.string.no), new StoreDeleteCancelListener(this));

        builder.show();
    }
}
