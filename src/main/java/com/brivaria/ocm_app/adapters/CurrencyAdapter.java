/*
 * Backs a RecyclerView list of CurrencyResponse entries, each row showing four text fields and an
 * enable or disable label derived from the base field. Pages are appended with addItems, and an
 * empty placeholder from addLoadMoreFooter renders as the progress footer while showLoadMore is
 * set. clearItems empties the list one notified removal at a time. Tapping a row shares the whole
 * list through the AppController singleton and opens CurrencyDetailsActivity for a result with
 * request code 9.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.CurrencyDetailsActivity;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.CurrencyResponse;

import java.util.ArrayList;
import java.util.List;

public final class CurrencyAdapter extends RecyclerView.Adapter {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_PROG = 1;
    public List<CurrencyResponse> items;
    public boolean showLoadMore = false;
    Activity activity;
    PrefsHelper sessionManager;
    ConstraintLayout rootLayout;
    ProgressBar progressBar;
    /**
     * The singleton is cached here so click handlers can hand it the current list.
     */
    AppController appController;

    /**
     * The list starts empty. The root layout and progress bar are only stored.
     */
    public CurrencyAdapter(ConstraintLayout rootLayout, Activity activity, ProgressBar progressBar) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        items = new ArrayList<>();
        sessionManager = new PrefsHelper(activity);
        appController = AppController.getInstance();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(activity).inflate(R.layout.custom_list_of_currency, parent, false);
                return new CurrencyViewHolder(v1);
            case VIEW_PROG:
                View v = LayoutInflater.from(activity).inflate(R.layout.custom_loadmore_progress, parent, false);
                return new CurrencyLoadMoreViewHolder(v);
        }
        // getItemViewType yields only the two handled codes, so this return is not reached through
        // this adapter.
        return null;

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer placeholder is read here too but skipped by the type check.
        final CurrencyResponse currency = items.get(position);
        if (getItemViewType(position) == VIEW_ITEM) {
            final CurrencyViewHolder contactViewHolder = (CurrencyViewHolder) holder;
            // The text views show lastUpdated, version, source and status in that order. The date
            // field is used only as the id passed to the details screen.
            contactViewHolder.titleText.setText(currency.lastUpdated);
            contactViewHolder.codeText.setText(currency.version);
            contactViewHolder.valueText.setText(currency.source);
            contactViewHolder.dateText.setText(currency.status);
            contactViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's position is sent as a String under POSITION, next to date as ID
                    // and lastUpdated as NAME.
                    Intent i = new Intent(activity, CurrencyDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("ID", currency.date);
                    i.putExtra("NAME", currency.lastUpdated);
                    i.putExtra("POSITION", String.valueOf(position));
                    // Assigning the list stores a reference to this adapter's own list, not a
                    // copy, so the details activity and this adapter see the same entries.
                    appController.currencies = items;
                    activity.startActivityForResult(i, 9);
                }
            });
            // Only a base of exactly "1" shows Enable in green. Every other value shows Disable in
            // red.
            if (currency.base.equals("1")) {
                contactViewHolder.statusText.setText("Enable");
                contactViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreen));
            } else {
                contactViewHolder.statusText.setText("Disable");
                contactViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRed));
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Only the final position becomes the footer, and only while showLoadMore is true.
     */
    @Override
    public final int getItemViewType(int position) {
        // Load More
        return (position == items.size() - 1 && showLoadMore) ? VIEW_PROG : VIEW_ITEM;
    }

    /**
     * Appends the entry and announces one insertion at the new last index.
     */
    private void addItem(CurrencyResponse currency) {
        items.add(currency);
        notifyItemInserted(items.size() - 1);

    }

    /**
     * Sends one insert notification per element. An empty list changes nothing.
     */
    public final void addItems(List<CurrencyResponse> currencies) {
        for (CurrencyResponse currency : currencies) {
            addItem(currency);
        }
    }

    /**
     * The flag is cleared first so no remaining row is treated as a footer while the list shrinks.
     */
    public final void clearItems() {
        showLoadMore = false;
        // Removes from the front until the list is empty, sending one removal notification each
        // time. The footer placeholder is removed as well. For example, 3 entries lead to three
        // removals, each at position 0.
        while (getItemCount() > 0) {
            CurrencyResponse first = getItem(0);
            // indexOf returns the first match, which for the element at index 0 is 0. The position
            // is therefore always 0 and the guard always passes.
            int position = items.indexOf(first);
            if (position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * The empty CurrencyResponse must come after the page's items so that it is the last row drawn
     * as the footer.
     */
    public final void addLoadMoreFooter() {
        showLoadMore = true;
        addItem(new CurrencyResponse());

    }

    public final CurrencyResponse getItem(int position) {
        return items.get(position);
    }

    /**
     * Looks up the views of one currency row once, so binding does not repeat findViewById.
     */
    public final class CurrencyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView titleText, codeText, valueText, dateText, statusText;
        ImageView detailsIcon;

        public CurrencyViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ll_currency_view);
            titleText = view.findViewById(R.id.tv_CurrencyTitle);
            codeText = view.findViewById(R.id.tv_CurrencyCode);
            valueText = view.findViewById(R.id.tv_CurrencyValue);
            dateText = view.findViewById(R.id.tv_CurrencyDate);
            statusText = view.findViewById(R.id.tv_CurrencyStatus);
            detailsIcon = view.findViewById(R.id.iv_view);
        }
    }

    /**
     * The footer holder has no bound data.
     */
    public final class CurrencyLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public CurrencyLoadMoreViewHolder(View itemView) {
            super(itemView);

        }
    }

}
