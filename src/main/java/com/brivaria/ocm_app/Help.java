/*
 * Shows a help page in a web view under a toolbar titled "Help", whose back arrow closes the
 * screen and whose title colour and back icon follow a stored theme flag.
 */
package com.brivaria.ocm_app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;

public class Help extends BaseActivity{

    private Toolbar toolbar;
    TextView titleView;
    WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        toolbar = findViewById(R.id.tb_toolbar_one);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        titleView.setText("Help");

        webView.loadUrl("https://vendor.example/projects/ocmapp/?help");
        PrefsHelper prefs = new PrefsHelper(Help.this);
        // Boolean.valueOf gives true only for the text "true", in any case; a missing or other
        // stored value gives false, which picks the black title and the dark back icon.
        Boolean flag = Boolean.valueOf(prefs.getString2(AppUtils.themeKey));
        if(flag){
            titleView.setTextColor(Color.WHITE);
            // This replaces the back indicator set during toolbar setup, so the icon matches the
            // title colour.
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white));
        }else{
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
            titleView.setTextColor(Color.BLACK);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        switch (menuItemId) {

            // The toolbar's up arrow arrives with this id and leaves the screen the same way the
            // back key does; the item still falls through to the superclass.
            case android.R.id.home:
                super.onBackPressed();

                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
