package com.brivaria.ocm_app.product;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivaria.ocm_app.R;

final class CategorySpinnerListener implements AdapterView.OnItemSelectedListener {
    final CategoryEditFragment fragment;
    CategorySpinnerListener(CategoryEditFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // Reads the id from the row's tv_id text, as bound by CategoryAdapter, rather than mapping
        // the position. A selection restored with the view comes before any row is laid out, with
        // no view, so the adapter binds the row here.
        TextView idTxt = (TextView)spinner.getAdapter().getView(position, view, spinner).findViewById(R.id.tv_id);
        fragment.selectedParentId = idTxt.getText().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> spinner) {

    }
}
