/*
 * Passes the bound position of a tapped user row to the adapter callback's onSelected; nothing is
 * deleted here.
 */
package com.brivaria.ocm_app.adapters;

import android.view.View;

final class UserRemoveListener implements View.OnClickListener {
    final UserListAdapter adapter;
    final int position;

    UserRemoveListener(UserListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.listener.onSelected(position);
    }
}
