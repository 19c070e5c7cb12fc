/*
 * Handles a tap on a store card. It saves the store's url, name, id and icon to preferences as the
 * current store, then opens the admin login screen with a shared-element transition on the store
 * icon.
 */
package com.brivaria.ocm_app.adapters;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.brivaria.ocm_app.AdminLoginActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.upload.UploadPart;

final class StoreSelectListener implements View.OnClickListener {
    final StoreListAdapter adapter;
    final StoreListAdapter.StoreViewHolder holder;
    final UploadPart store;

    StoreSelectListener(StoreListAdapter adapter, StoreListAdapter.StoreViewHolder holder, UploadPart store) {
        this.adapter = adapter;
        this.holder = holder;
        this.store = store;
    }

    @Override
    public final void onClick(View v) {
        // The icon animates across only if the target screen's image view uses the same transition
        // name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(adapter.activity,
                new Pair<View, String>(holder.storeIcon, adapter.activity.getString(R.string.trans_image)));

        adapter.prefsHelper.setString(AppUtils.baseUrlKey, store.url);
        adapter.prefsHelper.setString(AppUtils.storeNameKey, store.name);
        adapter.prefsHelper.setString(AppUtils.storeIdKey, store.id);

        // The icon bytes are decoded and re-encoded as Base64 text because preferences are written
        // here as strings.
        String imageData = AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(store.bytes));
        adapter.prefsHelper.setString(AppUtils.storeIconKey, imageData);

        // With FLAG_ACTIVITY_CLEAR_TOP, if the login screen is already in the task, the activities
        // above it are closed instead of a second copy being stacked on top.
        Intent intent = new Intent(adapter.activity, AdminLoginActivity.class)
                .putExtra("tokenvalid", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        adapter.activity.startActivity(intent, options.toBundle());
    }
}
