/*
 * Handles the positive button of the user delete dialog. It deletes the user's row from
 * userinfo_table by user_id through the adapter's DatabaseHelper and closes the database right
 * after.
 */
package com.brivaria.ocm_app.adapters;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.brivaria.ocm_app.database.DatabaseHelper;

final class UserDeleteConfirmListener implements DialogInterface.OnClickListener {
    final UserDeleteListener listener;

    UserDeleteConfirmListener(UserDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DatabaseHelper dbHelper = listener.adapter.dbHelper;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int result = database.delete("userinfo_table",
                "user_id=?", new String[]{listener.user.userId});
        database.close();
        // Zero rows deleted means no row matched, so only a retry message is shown.
        if ( result == 0 ) {
            Toast.makeText(listener.adapter.activity, "Something went wrong. Try Again!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the store flow, nothing is removed from users here; the position is passed to the
        // adapter's IndexCallback instead.
        listener.adapter.listener.onRemoved(listener.position);
        listener.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
