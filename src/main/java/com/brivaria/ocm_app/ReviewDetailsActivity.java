/*
 * Shows one review handed over by the caller. The Review object under "REVIEW_DETAILS" and the
 * product name under "REVIEW_PRODUCT_NAME" are read from the launching Intent. All views are
 * filled once in onCreate, and nothing is loaded later. The toolbar shows the product name in its
 * own text view, with a back arrow that behaves like Back.
 */
package com.brivaria.ocm_app;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivaria.ocm_app.model.Review;

public class ReviewDetailsActivity extends BaseActivity {

    Review review;

    ImageView statusIcon;
    Toolbar toolbar;
    TextView titleView;
    TextView commentView;
    TextView authorView;
    TextView productView;
    TextView dateView;
    RatingBar ratingBar;

    String productName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_details);

        // get the Intent info
        review = (Review) getIntent().getSerializableExtra("REVIEW_DETAILS");
        productName = getIntent().getStringExtra("REVIEW_PRODUCT_NAME");

        // make status bar white
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The flag set just above asks for dark status-bar icons; this white bar color can only be
        // set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));}

        // setting the toolbar
        toolbar = (Toolbar)findViewById(R.id.tb_toolbar_one);
        titleView = (TextView)findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar) ;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the product name goes into the toolbar's own
        // TextView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        // Html.fromHtml renders any tags or entities in the product name instead of showing them
        // raw.
        titleView.setText(Html.fromHtml(productName));

        // getting layout views
        authorView      = (TextView)findViewById(R.id.tv_reviewAutherName);
        productView     = (TextView)findViewById(R.id.tv_reviewProdName);
        dateView        = (TextView)findViewById(R.id.tv_reviewDate);
        ratingBar       = (RatingBar)findViewById(R.id.rb_reivewRating);
        statusIcon      = (ImageView)findViewById(R.id.iv_reviewStatus);
        commentView     = (TextView)findViewById(R.id.tv_reviewDetails);

        // setting values
        commentView.setText(Html.fromHtml("<font color=black>Comment : </font>" + review.text));
        // The rating arrives as a string and must hold a whole number; a value such as "4.5" makes
        // parseInt throw NumberFormatException.
        int rating      = Integer.parseInt(review.rating);
        String status   = review.status;
        // Each value gets a "Label : " prefix inside a black font tag, so only the label's color
        // is fixed.
        authorView.setText(Html.fromHtml("<font color=black>Author : </font>" + review.author));
        productView.setText(Html.fromHtml("<font color=black>Product : </font>" + review.productName));
        dateView.setText(Html.fromHtml("<font color=black>Date : </font>" + review.dateAdded));
        ratingBar.setRating(rating);
        // Status "1" shows the green like icon; any other value, "0" included, shows the red one.
        if (status.equals("1")) { statusIcon.setImageResource(R.drawable.ic_like_green);}
        else {                    statusIcon.setImageResource(R.drawable.ic_unlike_red);}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {onBackPressed();}
        return super.onOptionsItemSelected(menuItem);
    }
}
