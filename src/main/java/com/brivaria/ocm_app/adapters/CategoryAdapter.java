/*
 * Backs a read-only RecyclerView list of categories stored as ContactInfo rows, using street as
 * the id, city as the HTML-formatted name and region as the sort order. Callers append pages
 * through addItems, and addLoadMoreFooter appends an empty placeholder that getItemViewType
 * renders with the progress layout while showLoadMore is set. Each bound row shows its name and
 * sort order and opens CategoryDetailsActivity for a result with request code 9.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.CategoryDetailsActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_PROG = 1;

    /**
     * Public backing list. Direct changes to it need their own adapter notification.
     */
    public List<ContactInfo> items;
    public boolean showLoadMore = false;
    Activity activity;
    PrefsHelper sessionManager;
    ConstraintLayout rootLayout;
    ProgressBar progressBar;
    String tag;

    /**
     * The list starts empty. The root layout, progress bar and tag are only stored.
     */
    public CategoryAdapter(ConstraintLayout rootLayout, Activity activity, ProgressBar progressBar, String tag) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        this.tag = tag;
        items = new ArrayList<>();
        sessionManager = new PrefsHelper(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(activity).inflate(R.layout.custom_list_of_categories, parent, false);
                return new CategoryViewHolder(v1);
            case VIEW_PROG:
                View v = LayoutInflater.from(activity).inflate(R.layout.custom_loadmore_progress, parent, false);
                return new CategoryLoadMoreViewHolder(v);
        }
        // getItemViewType yields only the two handled codes, so this return is not reached through
        // this adapter.
        return null;

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer placeholder is also read here but is skipped by the type check.
        final ContactInfo category = items.get(position);
        if (getItemViewType(position) == VIEW_ITEM) {
            final CategoryViewHolder contactViewHolder = (CategoryViewHolder) holder;
            final String id = category.street;
            contactViewHolder.nameText.setText(Html.fromHtml(category.city));
            // The view button is made visible on every bind.
            contactViewHolder.viewButton.setVisibility(View.VISIBLE);
            // The label stays in the default color while the value is wrapped in grey HTML. For
            // example, a region of "3" reads "Sort Order : 3" with the 3 in grey.
            contactViewHolder.orderText.setText(Html.fromHtml("Sort Order : <font color=#b3b3b3>" + category.region + "</font>"));
            contactViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id travels twice, as ID and under categoryIdKey, along with the name.
                    Intent i = new Intent(activity, CategoryDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("ID", category.street);
                    i.putExtra("NAME", category.city);
                    i.putExtra(AppUtils.categoryIdKey, id);
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, contactViewHolder.nameText, activity.getString(R.string.trans_name));
                    // The hosting activity receives the result under request code 9.
                    activity.startActivityForResult(i, 9);
                }

            });
        }
    }

    @Override
    public final int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Only the final position becomes the footer, and only while showLoadMore is true. For
     * example, with 5 entries, position 4 is VIEW_PROG.
     */
    @Override
    public final int getItemViewType(int position) {
        // Load More
        return (position == items.size() - 1 && showLoadMore) ? VIEW_PROG : VIEW_ITEM;
    }

    /**
     * Appends the entry and announces one insertion at the new last index.
     */
    private void addItem(ContactInfo category) {
        items.add(category);
        notifyItemInserted(items.size() - 1);

    }

    /**
     * Sends one insert notification per element. An empty list changes nothing.
     */
    public final void addItems(List<ContactInfo> categories) {
        for (ContactInfo category : categories) {
            addItem(category);
        }
    }

    /**
     * The empty ContactInfo must be appended after the page's items so that it is the last row
     * drawn as the footer.
     */
    public final void addLoadMoreFooter() {
        showLoadMore = true;
        addItem(new ContactInfo());

    }

    public final ContactInfo getItem(int position) {
        return items.get(position);
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        TextView nameText, orderText;
        ImageView viewButton;

        public CategoryViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.ll_categoryInfo);
            nameText = view.findViewById(R.id.tv_cateName);
            orderText = view.findViewById(R.id.tv_cateOrder);
            viewButton = view.findViewById(R.id.iv_cateView);
        }
    }

    /**
     * The footer holder has no bound data.
     */
    public final class CategoryLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public CategoryLoadMoreViewHolder(View itemView) {
            super(itemView);

        }
    }

}
