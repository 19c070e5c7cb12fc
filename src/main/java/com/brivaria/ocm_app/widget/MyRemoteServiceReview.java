/*
 * Feeds a widget list of store product reviews parsed from the JSON response cached under the
 * first widget's preference keys. ReviewViewsFactory reads the "reviews" array into Review objects
 * when built and on each onDataSetChanged. getViewAt shows author, product, rating, status icon
 * and date for each. An error response either shows its message as a toast or, when "loaged" is
 * false, switches the app's current store to the widget's store and opens the admin login screen.
 */
package com.brivaria.ocm_app.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.brivaria.ocm_app.AdminLoginActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.model.Review;
import com.brivaria.ocm_app.model.UserInfo;
import com.brivaria.ocm_app.upload.UploadPart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRemoteServiceReview extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent i) {
        return (new ReviewViewsFactory(this.getApplicationContext()));
    }

    public final class ReviewViewsFactory
            implements RemoteViewsFactory {
        /**
         * Review rows in response order, rebuilt by loadReviews and read by index.
         */
        List<Review> items;

        public ReviewViewsFactory(Context ctxt) {
            items = new ArrayList<>();
            this.context = ctxt;
            // Loads immediately so the first getCount reflects the cached data.
            this.loadReviews();
        }


        /**
         * Rebuilds items from the cached response; every exception is caught, so a failure leaves
         * the list as it was or partly rebuilt.
         */
        private void loadReviews() {
            try {
                PrefsHelper prefs = new PrefsHelper(this.context);
                DatabaseHelper db = new DatabaseHelper(this.context);
                UserInfo info = db.getUser(prefs.getString2(AppUtils.widgetStoreUidKey));
                UploadPart store = db.getStore(prefs.getString2(AppUtils.widgetStoreIdKey));
                // Requires a stored user for the widget's store uid and a non-empty cached
                // response; otherwise nothing changes.
                if (info != null && prefs.getString2(AppUtils.widgetCurrentResponseKey).length() != 0) {
                    try {
                        JSONObject json = new JSONObject(prefs.getString2(AppUtils.widgetCurrentResponseKey));
                        if (json.has("success")) {
                            if (json.getBoolean("success")) {
                                JSONArray array = json.getJSONArray("reviews");
                                // Cleared only once a successful "reviews" array has been read, so
                                // error responses keep the previous rows.
                                this.items.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    Review row = new Review();
                                    // Every listed field must be present in each entry; a missing
                                    // one throws and stops the loop, leaving only the rows already
                                    // added.
                                    row.reviewId = array.getJSONObject(i).getString("review_id");
                                    row.author = array.getJSONObject(i).getString("author");
                                    row.productName = array.getJSONObject(i).getString("product_name");
                                    row.rating = array.getJSONObject(i).getString("rating");
                                    row.status = array.getJSONObject(i).getString("status");
                                    row.text = array.getJSONObject(i).getString("text");
                                    row.dateAdded = array.getJSONObject(i).getString("date_added");
                                    this.items.add(row);
                                    // Wakes any thread waiting on this factory's monitor after
                                    // each added row.
                                    synchronized (this) {
                                        this.notifyAll();
                                    }
                                }

                            }
                        } else {
                            // "loaged" true means the session is still valid, so only the error is
                            // shown.
                            boolean validToken = json.getBoolean("loaged");
                            if (validToken) {
                                String msg = json.getString("error");
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            } else {
                                // Sets the widget's store as the app's current store for the login
                                // screen; a null store throws and the outer catch ends the load.
                                prefs.setString(AppUtils.storeIdKey, store.id);
                                prefs.setString(AppUtils.baseUrlKey, store.url);
                                prefs.setString(AppUtils.storeNameKey, store.name);
                                prefs.setString(AppUtils.storeIconKey, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(store.bytes)));
                                // NEW_TASK is required when starting an activity from a service
                                // context.
                                Intent i = new Intent(context, AdminLoginActivity.class)
                                        .putExtra("tokenvalid", false)
                                        .putExtra("hasback", false)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            } catch (Exception ee) {

            }
        }


        @Override
        public final int getCount() {
            return this.items.size();
        }


        @Override
        public final RemoteViews getViewAt(int pos) {
            Review row = this.items.get(pos);
            final RemoteViews item = new RemoteViews(this.context.getPackageName(), R.layout.widget_list_of_reviews);
            item.setTextViewText(R.id.tv_reviewAutherName, row.author);
            // The product name is passed through Html.fromHtml so markup or entities in it render
            // as text.
            item.setTextViewText(R.id.tv_reviewProdName, Html.fromHtml(row.productName));
            item.setTextViewText(R.id.rb_reivewRating, Html.fromHtml("<font color=black>Rating : </font>" + row.rating));
            // Status "1" shows the green like icon; any other value, including an empty one, shows
            // the red unlike icon.
            if (row.status.equals("1")) {
                item.setImageViewResource(R.id.iv_reviewStatus, R.drawable.ic_like_green);
            } else {
                item.setImageViewResource(R.id.iv_reviewStatus, R.drawable.ic_unlike_red);
            }
            item.setTextViewText(R.id.tv_reviewDate, row.dateAdded);
            return (item);
        }

        @Override
        public final RemoteViews getLoadingView() {
            // Blank review layout shown while a row is pending.
            return (new RemoteViews(this.context.getPackageName(), R.layout.widget_list_of_reviews));
        }

        @Override
        public final int getViewTypeCount() {
            // All rows use one layout.
            return (1);
        }


        @Override
        public final long getItemId(int position) {
            // Ids are list positions.
            return position;
        }


        @Override
        public final boolean hasStableIds() {
            return (true);
        }

        @Override
        public final void onDataSetChanged() {
            // Runs after notifyAppWidgetViewDataChanged and rereads the cached response.
            this.loadReviews();
        }

        @Override
        public final void onCreate() {
            // do nothing
        }

        @Override
        public final void onDestroy() { // do nothing
        }

        private Context context;
    }
}
