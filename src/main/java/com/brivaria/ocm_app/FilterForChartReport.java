/*
 * Lets the user choose how a chart report is grouped. onCreate fills a spinner from the
 * filter_group object in the "data" extra and keeps the keys and display names in two lists in the
 * same order. It then preselects the group whose key matches the "filter" extra. Apply returns the
 * chosen key as filter_by and its display name as value with RESULT_OK, and the up arrow goes back
 * without setting a result.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterForChartReport extends BaseActivity {

    Spinner groupSpinner;
    List<String> filterValues = new ArrayList<String>();
    /**
     * Parallel to filterValues: index i in both lists is the same group, so a spinner position
     * picks both its key and its name.
     */
    List<String> filterKeys = new ArrayList<String>();
    Button applyButton;
    Toolbar toolbar;
    TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_for_chart_report);

        groupSpinner = (Spinner) findViewById(R.id.sp_group);


        applyButton = (Button) findViewById(R.id.btn_apply_Filter);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no group to choose from, the screen closes as back does.
                if (groupSpinner.getSelectedItemPosition() < 0) {
                    finish();
                    return;
                }
                Intent i = new Intent();
                // The selected position indexes filterKeys directly, which holds because the
                // adapter shows filterValues in the same order.
                i.putExtra("filter_by", filterKeys.get(groupSpinner.getSelectedItemPosition()));
                i.putExtra("value", groupSpinner.getSelectedItem().toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Expects the "data" extra to hold JSON with filters.filter_group, an object mapping each
        // key to its display name. A JSONException leaves the spinner empty, and apply then only
        // closes the screen.
        String filterResponseData = getIntent().getStringExtra("data");
        try {
            JSONObject jsonObject = new JSONObject(filterResponseData);
            jsonObject = jsonObject.getJSONObject("filters");
            jsonObject = jsonObject.getJSONObject("filter_group");
            Iterator<String> iter = jsonObject.keys();
            int index = 0;
            // Stays 0 when no key matches, so the first group is then preselected.
            int position = 0;
            while (iter.hasNext()) {
                String key = iter.next();
                String name = jsonObject.getString(key);
                filterKeys.add(key);
                filterValues.add(name);
                String selectedFilterValue = getIntent().getStringExtra("filter");
                // The match ignores case, and when several keys match, the last one wins.
                if (selectedFilterValue.equalsIgnoreCase(key)) {
                    position = index;
                }
                index++;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, filterValues);
            groupSpinner.setAdapter(adapter);
            groupSpinner.setSelection(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Dark status-bar icons, to match the white bar set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        }
        // toolbar
        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        // The toolbar becomes the action bar here, so the support action bar calls below configure
        // it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        titleText.setText(getString(R.string.menu_filter));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back; no result is set, so the caller receives RESULT_CANCELED.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
