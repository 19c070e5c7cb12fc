/*
 * Shows the about screen: a toolbar with a back arrow, a title whose color and back icon follow
 * the saved theme flag, a fixed version label and a rights line with a tappable link. Pressing the
 * up arrow goes through the normal back handling.
 */
package com.brivaria.ocm_app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;

public class AboutActivity extends BaseActivity {

    Toolbar toolbar;
    TextView appVersionText,rightsText,titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        toolbar = findViewById(R.id.tb_toolbar_one);
        appVersionText = findViewById(R.id.tvAppVersion);
        titleText = findViewById(R.id.tv_title);
        rightsText = findViewById(R.id.txt_rights);

        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The indicator set here is replaced in both theme branches below, so it only shows until
        // those run.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));

        titleText.setText(getString(R.string.about) );
        // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing or
        // other saved value falls to the light look with black text.
        Boolean isNight = Boolean.valueOf(new PrefsHelper(AboutActivity.this)
                .getString2(AppUtils.themeKey));

        if (isNight) {
            titleText.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white));

        } else {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
            titleText.setTextColor(Color.BLACK);
        }

        appVersionText.setText(getString(R.string.version, "1.1"));
        rightsText.setText(Html.fromHtml("© 2016-2020 <a href=\"http://northwind-apps.example\">Northwind Apps</a>. All rights reserved."));
        // Html.fromHtml turns the anchor into a link span, but the span only responds to taps once
        // this movement method is set.
        rightsText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // The item still goes to the superclass after home is handled.
        return super.onOptionsItemSelected(item);
    }

}
