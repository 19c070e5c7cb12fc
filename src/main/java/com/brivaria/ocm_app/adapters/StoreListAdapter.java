/*
 * Binds a list of UploadPart stores into RecyclerView cards that show the id, name, url and
 * decoded icon, themed dark or light from a saved preference. Each bind attaches two listeners
 * that reach back into this adapter's package-private fields. The remove button gets a listener
 * that asks for confirmation and then deletes the store through dbHelper. The card gets a listener
 * that saves the store to preferences and opens the admin login screen. The stores list is held by
 * reference and changed in place by deletion and setStores.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.upload.UploadPart;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public final class StoreListAdapter extends RecyclerView.Adapter {

    /**
     * One helper is made per adapter and shared by every delete, and each delete opens and closes
     * its own database from it.
     */
    final DatabaseHelper dbHelper;
    List<UploadPart> stores;
    Activity activity;
    PrefsHelper prefsHelper;
    boolean darkMode;

    public StoreListAdapter(Activity activity, List<UploadPart> stores) {
        this.activity = activity;
        this.stores = stores;
        this.prefsHelper = new PrefsHelper(activity);
        this.dbHelper = new DatabaseHelper(activity);
        // The theme is read once, as a string parsed by Boolean.valueOf, so anything other than
        // "true" in any case, including a missing value, gives light mode.
        this.darkMode = Boolean.valueOf(prefsHelper.getString2(AppUtils.themeKey));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_raw_store_list, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        StoreViewHolder storeHolder = (StoreViewHolder) holder;
        UploadPart storeInfo = stores.get(position);
        // The select and delete listeners read the same fields.
        storeHolder.storeIdText.setText(storeInfo.id);
        storeHolder.storeNameText.setText(storeInfo.name);
        storeHolder.storeUrlText.setText(storeInfo.url);

        // The icon is decoded from the stored bytes on every bind.
        Bitmap bitmap = AppUtils.decodeBitmap(storeInfo.bytes);
        storeHolder.storeIcon.setImageBitmap(bitmap);

        // Both branches set the same three views because recycled holders keep the colors and icon
        // from their last bind.
        if (darkMode) {
            storeHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
            storeHolder.storeNameText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            storeHolder.removeButton.setImageResource(R.drawable.ic_add_circle_outline_white_24dp);
        } else {
            storeHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorBackGround));
            storeHolder.storeNameText.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            storeHolder.removeButton.setImageResource(R.drawable.ic_add_circle_outline_black_24dp);
        }

        // New listeners are made on each bind so they capture this row's store and position.
        storeHolder.removeButton.setOnClickListener(new StoreDeleteListener(this, storeInfo, position));
        storeHolder.cardView.setOnClickListener(new StoreSelectListener(this, storeHolder, storeInfo));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public void setStores(List<UploadPart> stores) {
        // The held list object is refilled in place rather than replaced, so deletions, which
        // remove from this.stores, act on the list being shown.
        this.stores.clear();
        notifyDataSetChanged();
        this.stores.addAll(stores);
        notifyDataSetChanged();
    }

    public final class StoreViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        CircleImageView storeIcon;
        TextView storeNameText;
        TextView storeIdText;
        TextView storeUrlText;
        ImageView removeButton;

        public StoreViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cv_storeselect);
            storeIcon = itemView.findViewById(R.id.civ_storeIcon);
            storeIdText = itemView.findViewById(R.id.tv_storeId);
            storeNameText = itemView.findViewById(R.id.tv_storeName);
            storeUrlText = itemView.findViewById(R.id.tv_storeUrl);
            removeButton = itemView.findViewById(R.id.btn_remove);
        }
    }
}
