/*
 * Shows the stores saved in the database as a list, with a button to AddStoreActivity and an info
 * menu item to AboutActivity. The list is loaded in onCreate and again on pull-to-refresh, while
 * onRestart reloads it only when it was empty. Each reload replaces the storeList field and hands
 * the new list to the adapter. The colors of the title, list and toolbar, and the info icon,
 * follow the same dark-theme preference that BaseActivity uses.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.StoreListAdapter;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.upload.UploadPart;

import java.util.List;

public class StoreListActivity extends BaseActivity implements View.OnClickListener {
    Button addStoreButton;
    DatabaseHelper storeDatabase;
    List<UploadPart> storeList;
    RecyclerView storeRecycler;
    StoreListAdapter adapter;
    Toolbar toolbar;
    TextView titleView;
    /**
     * Separate from BaseActivity's helper, which is private there.
     */
    PrefsHelper prefHelper2;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate applies the theme, so it must run before setContentView inflates
        // the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        storeDatabase = new DatabaseHelper(this);
        storeList = storeDatabase.getAllStores();
        prefHelper2 = new PrefsHelper(this);

        //set recycler view for store list
        storeRecycler = (RecyclerView)findViewById(R.id.rv_storeList);
        // pull-to-refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swap);
        adapter = new StoreListAdapter(StoreListActivity.this, storeList);
        storeRecycler.setLayoutManager(new LinearLayoutManager(StoreListActivity.this));
        storeRecycler.setHasFixedSize(true);
        storeRecycler.setAdapter(adapter);
        addStoreButton = (Button)findViewById(R.id.btn_addNewStore);
        addStoreButton.setOnClickListener(this);

        // pull-to-refresh action
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The field is reassigned as well as passed to the adapter, so onRestart's
                // emptiness check sees the latest load.
                storeList = storeDatabase.getAllStores();
                adapter.setStores(storeList);
                // Stops the indicator that the pull started; without this call it keeps spinning.
                swipeRefresh.setRefreshing(false);
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        titleView = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        // The toolbar becomes the action bar with its own title hidden, and titleView shows the
        // title instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(getString(R.string.select_store));
        // Boolean.valueOf gives true only for "true" in any letter case, so any other value gets
        // the light colors.
        if (Boolean.valueOf(prefHelper2.getString2(AppUtils.themeKey))) {
            titleView.setTextColor(Color.WHITE);
            storeRecycler.setBackgroundColor(getResources().getColor(R.color.colorThemeBlack));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        }
        else {
            titleView.setTextColor(Color.BLACK);
            storeRecycler.setBackgroundColor(getResources().getColor(R.color.colorBackGround));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackGround));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater info = getMenuInflater();
        info.inflate(R.menu.info, menu);
        MenuItem item = menu.findItem(R.id.menu_info);
        // The icon color follows the theme so it stays visible on the black or light toolbar.
        if (Boolean.valueOf(prefHelper2.getString2(AppUtils.themeKey))) {
            item.setIcon(R.drawable.ic_info_outline_white_24dp);
        }
        else {
            item.setIcon(R.drawable.ic_info_outline_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_info:
                Intent info = new Intent(this, AboutActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(info);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addNewStore:
                Intent addStore = new Intent(this, AddStoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addStore);
        }
    }

    @Override
    protected void onRestart() {
        // Reloads only when the last loaded list was empty. Returning with 0 stores loaded picks
        // up any stores added since, but with 2 loaded, a newly added third stays hidden until a
        // pull-to-refresh.
        if (storeList.size() == 0 && adapter != null) {
            storeList = storeDatabase.getAllStores();
            adapter.setStores(storeList);
        }
        super.onRestart();
    }
}
