/*
 * Lists product reviews in a RecyclerView and lets a permitted user switch each review between
 * status "1" and "0". Two view types are used: 0 for a review row and 1 for a trailing progress
 * row, which showLoadMore creates by setting loadingMore and appending an empty Review. Tapping a
 * row opens ReviewDetailsActivity with that review; tapping its status icon, when the review_edit
 * preference is "true", asks for confirmation and then calls updateReviewStatus. That method posts
 * the change with the stored token, user id and cookie, shows progressBar while waiting, and
 * updates the local status only after the server's JSON reports success.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.ReviewDetailsActivity;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.Review;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the reviews in display order; while loading more, it also holds the blank placeholder
     * as its last entry.
     */
    public List<Review> reviews;
    /**
     * While true, the last list entry is drawn as the progress row; only showLoadMore changes it
     * in this class.
     */
    public boolean loadingMore = false;
    ConstraintLayout rootLayout;
    Activity activity;
    AlertDialog statusDialog;
    ProgressBar progressBar;
    PrefsHelper sessionManager;
    String
            requestTag = "string_req";

    /**
     * rootLayout anchors the offline Snackbar, and progressBar is shown around each status
     * request.
     */
    public ReviewAdapter(ConstraintLayout layout, Activity activity, ProgressBar progressBar) {
        rootLayout = layout;
        this.activity = activity;
        this.progressBar = progressBar;

        reviews = new ArrayList<>();
        sessionManager = new PrefsHelper(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only 0 or 1, so one of the two cases below always sets the
        // holder.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);

        switch (viewType) {
            case 0:
                View v1 = inflater.inflate(R.layout.custom_list_of_reviews, parent, false);
                viewHolder = new ReviewViewHolder(v1);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                viewHolder = new LoadMoreViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The entry is read before the view-type check, so the placeholder row also fetches its
        // blank Review but binds nothing.
        final Review review = reviews.get(position);
        if (getItemViewType(position) == 0) {
            ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
            // The rating string is parsed as an integer; a non-numeric value throws
            // NumberFormatException here.
            int rating = Integer.parseInt(review.rating);
            reviewViewHolder.authorText.setText(review.author);
            reviewViewHolder.productText.setText(Html.fromHtml(review.productName));
            reviewViewHolder.dateText.setText(review.dateAdded);
            reviewViewHolder.ratingBar.setRating(rating);

            reviewViewHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 Intent intent = new Intent(activity, ReviewDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                 intent.putExtra("REVIEW_PRODUCT_NAME", review.productName);
                                 // The whole Review goes in as an extra, with its product name
                                 // also sent under a separate key.
                                 intent.putExtra("REVIEW_DETAILS", review);
                                 activity.startActivity(intent);
                             }
                         }
            );

            // Status "1" shows the green icon; any other value shows the red one.
            if (review.status.equals("1")) {
                reviewViewHolder.statusIcon.setImageResource(R.drawable.ic_like_green);
            } else {
                reviewViewHolder.statusIcon.setImageResource(R.drawable.ic_unlike_red);
            }

            reviewViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Permission is read at tap time, so a change to review_edit takes effect
                    // without rebinding.
                    if (sessionManager.getString2("review_edit").equals("true")) {
                        if (statusDialog == null || !statusDialog.isShowing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Are you sure to change status?");
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Reads the status when "Yes" is pressed and requests the
                                    // opposite: "1" becomes "0", and any other value becomes "1".
                                    if (reviews.get(position).status.equals("1")) {
                                        updateReviewStatus(reviews.get(position).reviewId, "0", position);
                                    } else {
                                        updateReviewStatus(reviews.get(position).reviewId, "1", position);
                                    }

                                }
                            });
                            statusDialog = builder.create();
                            statusDialog.show();
                        }
                    } else {
                        Toast.makeText(activity, "You have not permission to change review", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list reference is null, so the view shows no rows.
        return reviews == null ? 0 : reviews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 entries and loadingMore true, position 4 is type 1 and positions 0 to 3 are type
        // 0; with loadingMore false, every position is type 0.
        return (position == reviews.size() - 1 && loadingMore) ? 1 : 0;
    }

    /**
     * Notifies one insertion at the new last index, so the rows already shown are not rebound.
     */
    private void addReview(Review review) {
        reviews.add(review);
        notifyItemInserted(reviews.size() - 1);
    }

    public void addReviews(List<Review> reviewList) {

        for (Review review : reviewList) {
            addReview(review);
        }

    }

    /**
     * loadingMore is set before the blank Review is inserted, so the new last row is bound as the
     * progress type.
     */
    public void showLoadMore() {
        loadingMore = true;
        addReview(new Review());
    }

    /**
     * Positions count the placeholder too, so while loading more the last index returns the blank
     * Review.
     */
    public Review getReview(int position) {
        return reviews.get(position);
    }

    public final class ReviewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout detailsLayout;
        TextView authorText, productText, dateText;
        ImageView statusIcon;
        RatingBar ratingBar;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.ll_reviewDetails);
            authorText = (TextView) itemView.findViewById(R.id.tv_reviewAutherName);
            productText = (TextView) itemView.findViewById(R.id.tv_reviewProdName);
            dateText = (TextView) itemView.findViewById(R.id.tv_reviewDate);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_reivewRating);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_reviewStatus);
        }
    }

    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sends the new status for one review and, on success, writes it into the entry at pos and
     * refreshes only that row.
     */
    final void updateReviewStatus(final String review_id, final String status, final int pos) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            // Offline, nothing is sent; the RETRY action calls this method again with the same
            // arguments, which checks connectivity again.
            final Snackbar snackbar = Snackbar.make(rootLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateReviewStatus(review_id, status, pos);
                }
            });
            View view = snackbar.getView();
            view.setBackgroundColor(activity.getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // snackbar_text is the Material Snackbar's message view, recoloured white to stand out
            // on the gray background.
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

        } else {
            progressBar.setVisibility(View.VISIBLE);
            Map<String, String> header = new HashMap<>();
            header.put("cookie", sessionManager.getString2(AppUtils.userCookieKey));

            HashMap<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getString2(AppUtils.tokenKey));
            params.put("user_id", sessionManager.getString2(AppUtils.userIdKey));
            params.put("review_id", review_id);
            params.put("status", String.valueOf(status));
            ApiClient.getClient(sessionManager.getString2(AppUtils.baseUrlKey)).
                    changeReviewStatus(params, header).
                    enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                // Retrofit leaves body() null for a non-2xx response, so this line
                                // throws, the catch only logs it, and the list stays unchanged.
                                String jsonResponse = response.body().string();
                                JSONObject jsonRootObject = new JSONObject(jsonResponse);
                                // getString turns a JSON boolean into text, so both true and
                                // "true" match; any other success value shows the error field, and
                                // a missing error key throws into the catch.
                                if (jsonRootObject.has("success")) {

                                    String success = jsonRootObject.getString("success");
                                    if (success.equals("true")) {

                                        // The local status is set to exactly the value that was
                                        // sent, and then only this row is rebound.
                                        if (status.equals("1")) {
                                            reviews.get(pos).status = "1";

                                        } else {

                                            reviews.get(pos).status = "0";

                                        }
                                        notifyItemChanged(pos);
                                    } else {

                                        String error = jsonRootObject.getString("error");
                                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                    }
                                } else {

                                    String error = jsonRootObject.getString("error");
                                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable error) {
                            // A transport failure only hides the progress bar; the status and the
                            // icon stay as they were.
                            progressBar.setVisibility(View.GONE);
                        }
                    });

        }
    }

}
