/*
 * Shows one image full screen under a toolbar titled with the product name kept in the
 * AppController singleton. The image address arrives in an intent extra, and Glide decodes it as a
 * bitmap and sets it on the CustomImageVIew. The toolbar's close icon and the system back key both
 * leave through onBackPressed, which finishes the activity.
 */
package com.brivaria.ocm_app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.CustomImageVIew;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Full-screen viewer for one image, passed in as its address and loaded here.
 */
public class PinchToZoomActivity extends BaseActivity {

    CustomImageVIew imageView;
    Toolbar toolbar;
    TextView title;
    String imageUrl;
    /**
     * The shared controller object; only its productName is read here, as the toolbar title.
     */
    AppController appController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_to_zoom);
        appController = AppController.getInstance();
        // Asks for dark status-bar icons, which stay readable on the white bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        }
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        title = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //To show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.close));
        // The title comes from state another screen left in the controller, not from this intent.
        title.setText(  appController.productName);

        // The IMAGE_PINCH_TO_ZOOM extra is the image's address, so no image data travels in the
        // intent; the callers have loaded the same image, which Glide keeps.
        imageUrl = getIntent().getStringExtra("IMAGE_PINCH_TO_ZOOM");
        imageView= (CustomImageVIew) findViewById(R.id.customImageVIew1);
        // An image that can't be loaded leaves the view empty.
        Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bmp, Transition<? super Bitmap> transition) {
                // The bitmap is set directly on the view when Glide delivers it, after decoding,
                // on the main thread.
                imageView.setImageBitmap(bmp);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The close icon set as the home indicator takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling, so the viewer is closed even if that
        // handling keeps the activity open.
        finish();
    }
}
