/*
 * Lists ContactInfo entries as rows with a name, a sort order and an enabled or disabled label,
 * plus the trailing spinner entry that addLoadMoreItem appends and getItemViewType detects through
 * showLoadMore. The type string given at construction decides whether each row shows its view
 * button. That button opens the details screen for a result, passing the row's id and name.
 * Entries are only ever appended, one notify per item.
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
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.InformationDetailsActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public final class InformationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean showLoadMore = false;
    public List<ContactInfo> items;
    Activity activity;
    /**
     * Compared with two exact strings during binding; any other value leaves the button's
     * visibility as the layout or a previous bind left it.
     */
    String type;
    ProgressBar progressBar;
    ConstraintLayout rootLayout;
    PrefsHelper prefs;

    public InformationListAdapter(ConstraintLayout rootLayout, Activity activity, ProgressBar progressBar, String type) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        this.type = type;
        items = new ArrayList<>();
        prefs = new PrefsHelper(activity);
    }

    /**
     * Type 0 inflates the information row and type 1 the spinner; getItemViewType returns nothing
     * else.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.custom_list_of_information, parent, false);
                viewHolder = new InformationViewHolder(v);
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
            final InformationViewHolder holder = (InformationViewHolder) viewHolder;
            // street is used as the row id here: it is sent both as "ID" and under categoryIdKey.
            final String id = item.street;
            // Name and sort order go through Html.fromHtml, so markup in city is rendered, and the
            // sort order value appears in gray.
            holder.nameText.setText(Html.fromHtml(item.city));
            holder.orderText.setText(Html.fromHtml("Sort Order : <font color=#b3b3b3>" + item.region + "</font>"));

            // Exact, case-sensitive checks; because they test different strings, at most one of
            // them applies.
            if (type.equals("CATEGRORIES"))
                holder.viewButton.setVisibility(View.VISIBLE);
            if (type.equals("MANUFACURTERS"))
                holder.viewButton.setVisibility(View.GONE);

            // postcode carries the status flag: exactly "0" shows the disable label in red, and
            // any other value, including "", shows enable in green.
            if (item.postcode.equals("0")) {
                holder.statusText.setText(activity.getResources().getString(R.string.disable));
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
            } else {
                holder.statusText.setText(activity.getResources().getString(R.string.enable));
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreenStatus));
            }

            holder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(activity, InformationDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("ID", item.street);
                    in.putExtra("NAME", item.city);
                    in.putExtra(AppUtils.categoryIdKey, id);
                    androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.nameText, activity.getString(R.string.trans_name));
                    // Request code 9 lets the calling activity recognise this result in
                    // onActivityResult.
                    activity.startActivityForResult(in, 9);
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Only the final position can become a spinner, and only after addLoadMoreItem has set the
     * flag; with two entries and the flag set, position 1 returns 1.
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

    /**
     * Looks up the row's views once per inflated row.
     */
    public final class InformationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView nameText;
        TextView orderText;
        TextView statusText;
        ImageView viewButton;

        public InformationViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_categoryInfo);
            nameText = (TextView) view.findViewById(R.id.tv_cateName);
            orderText = (TextView) view.findViewById(R.id.tv_cateOrder);
            statusText = (TextView) view.findViewById(R.id.tv_catestatus);
            viewButton = (ImageView) view.findViewById(R.id.iv_cateView);
        }
    }

    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }
}
