/*
 * Shows TokenInfo items in a spinner, using one two-text row layout for both the closed spinner
 * and its drop-down list. Both getView and getDropDownView delegate to bindRow, which inflates a
 * row only when no recycled view is passed in. Otherwise it reuses the OptionSpinnerHolder kept in
 * the row's tag, then writes the item's value and key into the row.
 */
package com.brivaria.ocm_app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.TokenInfo;

import java.util.List;

public final class OptionSpinnerAdapter extends ArrayAdapter<TokenInfo> {
	
	LayoutInflater inflater;
	
	public OptionSpinnerAdapter(Context context, List<TokenInfo> objects){
		super(context, R.id.title, objects);
	}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		return bindRow(convertView, position);
	}
	
	@Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindRow(convertView, position);
	}
	

    /**
     * Any recycled row passed in must have been built here, because its tag is cast straight to
     * OptionSpinnerHolder.
     */
    private View bindRow(View row, int position) {
    	OptionSpinnerHolder holder;
        TokenInfo instance = getItem(position);
        
        if (row == null) {
        	holder = new OptionSpinnerHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.custom_spinner_layout, null, false);

    		holder.idView = (TextView) row.findViewById(R.id.tv_id);
    		holder.nameView = (TextView) row.findViewById(R.id.tv_name);
            // Keeping the holder in the tag lets later calls skip the findViewById lookups when a
            // row is reused.
            row.setTag(holder);
        }else{
        	holder = (OptionSpinnerHolder) row.getTag();
        }
        
        // The item's value goes to the name text and its key to the id text.
        holder.nameView.setText(instance.value);
		holder.idView.setText(instance.key);
		
        return row;
    }

    final class OptionSpinnerHolder {
    	TextView nameView;
    	TextView idView;
    }
    
   
}
