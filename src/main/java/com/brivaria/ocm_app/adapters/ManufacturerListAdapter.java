/*
 * Lists manufacturers with a name, sort order, store count and remote image, plus the trailing
 * spinner entry driven by showLoadMore and addLoadMoreItem. Each bind of a manufacturer row starts
 * a Glide bitmap load into a CustomTarget that is kept on the holder, so the next bind of the same
 * holder can cancel it. That target also shows and hides the row's own progress view as the load
 * starts, succeeds or fails. Entries are only ever appended, with one notify per item.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public final class ManufacturerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean showLoadMore = false;
    public List<ContactInfo> items;
    Activity activity;
    String type;
    ProgressBar progressBar;
    ConstraintLayout rootLayout;
    PrefsHelper prefs;

    public ManufacturerListAdapter(ConstraintLayout rootLayout, Activity activity, ProgressBar progressBar, String type) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        this.type = type;
        items = new ArrayList<>();
        prefs = new PrefsHelper(activity);
    }

    /**
     * Type 0 inflates the manufacturer row and type 1 the spinner.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.custom_list_of_manufacture, parent, false);
                viewHolder = new ManufacturerViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                viewHolder = new LoadMoreViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ContactInfo item = items.get(position);
        if (getItemViewType(position) == 0) {
            final ManufacturerViewHolder holder = (ManufacturerViewHolder) viewHolder;

            // city holds the name here, region the sort order, postcode the store count and
            // country the image source; each label is made bold through HTML.
            holder.nameText.setText(Html.fromHtml("<b>Name : </b>" + item.city));
            // The image is loaded with Glide from item.country, and the row's own progress view
            // tracks the load. A recycled row first drops the picture and the pending load that a
            // previous manufacturer left.
            holder.image.setImageDrawable(null);
            com.bumptech.glide.Glide.with(activity).clear(holder.target);
            // The returned target is stored so that the next bind of this holder can clear it;
            // without that, a slow load for an earlier item could still land in the reused row.
            holder.target = com.bumptech.glide.Glide.with(activity).asBitmap().load(item.country).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    // On success the spinner hides and the bitmap is set directly; CustomTarget
                    // built without a size asks Glide for the image at its original size.
                    holder.progress.setVisibility(View.GONE);
                    holder.image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // On failure the spinner hides and the image stays empty from the null set
                    // above; only its content description changes.
                    holder.progress.setVisibility(View.GONE);
                    holder.image.setContentDescription("No Image");
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Shown at the start of every load, so the spinner comes back after an earlier
                    // load of this holder has hidden it.
                    holder.progress.setVisibility(View.VISIBLE);
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
            // Sort order and store count are filled after the load is queued, since neither
            // depends on the image.
            holder.orderText.setText(Html.fromHtml("<b>Sort Order : </b>" + item.region));
            holder.storesText.setText(Html.fromHtml("<b>Stores : </b>" + item.postcode));
        }
    }

    @Override
    public final int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Only the final position can be a spinner, and only while showLoadMore is true; with four
     * entries, position 3 returns 1.
     */
    @Override
    public final int getItemViewType(int position) {
        // The last item is a progress placeholder while more items load
        if (position == items.size() - 1 && showLoadMore)
            return 1;
        else
            return 0;
    }

    /**
     * Appends and notifies only the new last slot.
     */
    private void addItem(ContactInfo item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The parameter shadows the field: the loop reads the argument, and addItem writes to the
     * field.
     */
    public final void addAll(List<ContactInfo> items) {
        for (ContactInfo item : items)
            addItem(item);
    }

    /**
     * A blank ContactInfo fills the spinner slot, so getItem at that position returns an empty
     * model.
     */
    public final void addLoadMoreItem() {
        showLoadMore = true;
        addItem(new ContactInfo());
    }

    public final ContactInfo getItem(int position) {
        return items.get(position);
    }

    public final class ManufacturerViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView orderText;
        TextView storesText;
        ImageView image;
        ProgressBar progress;
        /**
         * Null until the holder's first bind; Glide's clear accepts null, so the first clear call
         * is harmless.
         */
        com.bumptech.glide.request.target.CustomTarget target;

        public ManufacturerViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_cateName);
            orderText = (TextView) view.findViewById(R.id.tv_cateOrder);
            storesText = (TextView) view.findViewById(R.id.tv_cateStore);
            image = (ImageView) view.findViewById(R.id.iv_image);
            progress = (ProgressBar) view.findViewById(R.id.progress);
        }
    }

    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }
}
