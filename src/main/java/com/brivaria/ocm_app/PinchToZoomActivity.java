package com.brivaria.ocm_app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.CustomImageVIew;

/**
 * Full-screen viewer for one image passed in as encoded bytes.
 */
public class PinchToZoomActivity extends BaseActivity {

    CustomImageVIew imageView;
    Toolbar toolbar;
    TextView title;
    byte[] imageBytes;
    AppController appController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_to_zoom);
        appController = AppController.getInstance();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        }
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        title = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //To show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.close));
        title.setText(  appController.baseUrl);

        // The IMAGE_PINCH_TO_ZOOM extra is required: without it imageBytes is null and reading its
        // length throws.
        imageBytes = getIntent().getByteArrayExtra("IMAGE_PINCH_TO_ZOOM");
        imageView= (CustomImageVIew) findViewById(R.id.customImageVIew1);
        // decodeByteArray returns null for bytes it cannot decode, and that null is handed to the
        // view as is.
        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        imageView.setImageBitmap(bmp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
