/*
 * Adapts NameValuePair items to a spinner, drawing both the closed view and the drop-down rows
 * with one layout through buildView. Each row shows value, rendered as HTML, in tv_name and name
 * in tv_id. Each row also caches its two TextViews in a ViewHolder tag, so recycled views skip the
 * lookups.
 */
package com.brivaria.ocm_app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.NameValuePair;

import java.util.List;

public final class SpinnerAdapter extends ArrayAdapter<NameValuePair> {
    LayoutInflater inflater;

    final class ViewHolder {
        TextView name;
        TextView id;

        private ViewHolder() {
        }
    }


    public SpinnerAdapter(Context context, List<NameValuePair> nameValuePairs) {
        // ArrayAdapter never inflates the resource passed here, because getView and
        // getDropDownView are both overridden to use buildView.
        super(context, R.id.title, nameValuePairs);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return buildView(convertView, position);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(convertView, position);
    }

    private View buildView(View view, int position) {
        View customeView;
        ViewHolder holder;
        NameValuePair item = getItem(position);
        if (view == null) {
            holder = new ViewHolder();
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customeView = this.inflater.inflate(R.layout.custom_spinner_layout, null, false);
            holder.id = (TextView) customeView.findViewById(R.id.tv_id);
            holder.name = (TextView) customeView.findViewById(R.id.tv_name);
            customeView.setTag(holder);
        } else {
            // A recycled view must have come from buildView, since only those views carry a
            // ViewHolder tag.
            holder = (ViewHolder) view.getTag();
            customeView = view;
        }

        holder.name.setText(Html.fromHtml(item.value));
        holder.id.setText(item.name);
        return customeView;
    }
}
