/*
 * Shows a list of AddressInfo entries as comment rows. Each row shows the name text with its
 * anchor tags stripped, a date formatted from phone, and an "IP :" line built from note. Rows are
 * appended through addItems. The public loadMore flag turns the last row into view type 1, which
 * onCreateViewHolder builds as a progress footer holder.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.AddressInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by getItemViewType; nothing in this class changes it, so callers set it.
     */
    public boolean loadMore=false;
    Activity activity;
    /**
     * Starts empty; getItemCount treats a null list as zero rows.
     */
    public List<AddressInfo> items;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    // the last row turns into a progress footer while more items are loading
    @Override
    public int getItemViewType(int position) {
        return position == items.size() - 1 && loadMore ? 1 : 0;

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View row = inflater.inflate(R.layout.custom_list_recent, parent, false);
                holder = new CommentHolder(row);
                break;
            case 1:
                holder = new LoadMoreHolder(inflater.inflate(R.layout.custom_loadmore_progress, parent, false));
                break;
            default:
                // Any other view type yields a null holder; getItemViewType only ever returns 0 or
                // 1.
                holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The item is fetched for every row, the footer included, so position must be within
        // items.
        final AddressInfo addressInfo = this.items.get(position);
        if (getItemViewType(position) == 0) {
        final CommentHolder commentHolder = (CommentHolder) holder;

        String text = "";
        String text_tmp = "";

        // Everything from the first "<a" up to the first ">" is cut, and replace drops every
        // identical copy of that tag. Example: "Hi <a href=x>bob</a>" becomes "Hi bob</a>", then
        // "Hi bob". A name with no "<a", or with a ">" before it, makes substring throw and lands
        // in the catch.
        try {
            // remove the first <a ...> tag
            text = addressInfo.name.replace(addressInfo.name.substring(addressInfo.name.indexOf("<a"), addressInfo.name.indexOf(">") + 1), "");
            // replace </a> to blank char
            text = text.replaceAll("</a>", "");
            // remove one more <a ...> tag if present

            if (text.contains("<a")) {

                text_tmp = text.substring(text.indexOf("<a"), text.indexOf(">") + 1);

                text = text.replace(text_tmp, "");

            }
            commentHolder.comment.setText(text);
        } catch (Exception e) {
            // The fallback renders the whole name as HTML, so its tags are interpreted rather than
            // cut.
            commentHolder.comment.setText(Html.fromHtml(addressInfo.name));
            e.printStackTrace();
        }
        commentHolder.comment.setTextColor(Color.BLACK);

        commentHolder.date.setText(AppUtils.formatDateTime(addressInfo.phone));
        commentHolder.ip.setText(Html.fromHtml("<font color=black>IP : </font>" + addressInfo.note));
    }

}

    public final class CommentHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView ip;
        TextView comment;

        public CommentHolder(View view) {
            super(view);
            this.comment = (TextView) view.findViewById(R.id.tv_comment);
            this.date = (TextView) view.findViewById(R.id.tv_date);
            this.ip = (TextView) view.findViewById(R.id.tv_ip);
        }
    }

    public final class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }

    public final void addItems(List<AddressInfo> activities) {
        Iterator it = activities.iterator();
        while (it.hasNext()) {
            this.items.add((AddressInfo) it.next());
            // One insertion notice is sent per item, each at the index the item was just added at.
            notifyItemInserted(this.items.size() - 1);
        }
    }

}
