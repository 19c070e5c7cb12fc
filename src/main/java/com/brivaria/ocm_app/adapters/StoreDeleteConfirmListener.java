/*
 * Handles the positive button of the store delete dialog. It deletes the store's row from
 * storeinfo_table through the adapter's shared DatabaseHelper. Only if a row was removed does it
 * drop the entry at the captured position from the adapter's list and refresh the view.
 */
package com.brivaria.ocm_app.adapters;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.brivaria.ocm_app.database.DatabaseHelper;

final class StoreDeleteConfirmListener implements DialogInterface.OnClickListener {
    final StoreDeleteListener listener;

    StoreDeleteConfirmListener(StoreDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DatabaseHelper dbHelper = listener.adapter.dbHelper;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // The store row is matched on its id. The database is closed before the result is
        // checked.
        int result = database.delete("storeinfo_table",
                "id=?", new String[]{listener.store.id});
        database.close();
        // delete returns the number of rows removed, so zero means no row had this id. In that
        // case the list is left unchanged and the user is asked to retry.
        if ( result == 0 ) {
            Toast.makeText(listener.adapter.activity, "Something went wrong. Try Again!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removing from the adapter's own list keeps getItemCount in step with the table after the
        // delete.
        listener.adapter.stores.remove(listener.position);
        listener.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
