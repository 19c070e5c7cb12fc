/*
 * Shows a paged product list in a RecyclerView, with a trailing spinner row while more products
 * load. Callers append pages with addAll and then call showLoadMore, which sets loadMore and
 * appends an empty ProductInfo as the spinner placeholder. Each product row shows name, model,
 * prices, stock and status, colours the stock badge and the prices, loads the image with Glide,
 * and on tap goes through openProduct. openProduct checks the network first: when offline it shows
 * a snackbar whose RETRY action calls it again with the same arguments, and when online it starts
 * the details screen for a result.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.ProductDetailsLatestActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProductListAdapter extends RecyclerView.Adapter {
    Activity activity;
    public List<ProductInfo> products;
    public boolean loadMore = false;
    /**
     * Anchor view for the offline snackbar.
     */
    ConstraintLayout rootLayout;


    public ProductListAdapter(ConstraintLayout rootLayout, Activity activity) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.products = new ArrayList<>();
    }

    /**
     * Caches the views of one product row so binding does not search the layout again.
     */
    public final class ProductHolder extends RecyclerView.ViewHolder {
        TextView nameView, modelView, priceView, specialPriceView, statusView,quantityView;
        CardView cardView;
        ImageView imageView;
        LinearLayout productInfoLayout;

        public ProductHolder(View view) {
            super(view);

            productInfoLayout = view.findViewById(R.id.ll_productInfo);

            nameView = view.findViewById(R.id.tv_productName);
            modelView = view.findViewById(R.id.tv_productModel);
            priceView = view.findViewById(R.id.tv_productPrice);
            specialPriceView = view.findViewById(R.id.tv_productSpecialPrice);
            quantityView = view.findViewById(R.id.tv_productQuantity);
            statusView = view.findViewById(R.id.tv_productStatus);

            cardView = view.findViewById(R.id.card);
            imageView = view.findViewById(R.id.iv_productImage);
        }
    }

    public final class LoadMoreHolder extends RecyclerView.ViewHolder {
        public LoadMoreHolder(View view) {
            super(view);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.custom_list_of_products, parent, false);
                holder = new ProductHolder(view);
                break;
            case 1:
                view = mInflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                holder = new LoadMoreHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Read before the type check; the placeholder's empty ProductInfo is only used by type 0
        // rows.
        ProductInfo product = products.get(position);
        switch (getItemViewType(position)) {
            case 0:
                final ProductHolder productHolder = (ProductHolder) holder;
                // Copied to a final local so the click listener keeps this row's id.
                final String productId = product.productId;

                // The name is rendered as HTML, so entities and markup in it display as formatted
                // text.
                productHolder.nameView.setText(Html.fromHtml(product.name));
                productHolder.modelView.setText(product.model);
                productHolder.priceView.setText((product.price));
                productHolder.specialPriceView.setText((product.specialPrice));
                productHolder.quantityView.setText((product.quantity));

                productHolder.statusView.setText(product.status);

                // Quantity badge colour by stock level
                if (Integer.parseInt(product.quantity) <= 0) {
                    // parseInt needs an integer string here: a null or non-numeric quantity throws
                    // NumberFormatException while the row binds. Example: 0 or -2 gives yellow.
                    productHolder.quantityView.setBackgroundResource(R.drawable.bg_qntity_yellow);
                } else if (Integer.parseInt(product.quantity) <= 5) {
                    // Example: 3 gives red, and 5 itself takes this branch, so the next test only
                    // sees values above 5, such as 12, which gives green.
                    productHolder.quantityView.setBackgroundResource(R.drawable.bg_qntity_red);
                } else if (Integer.parseInt(product.quantity) >= 5) {
                    productHolder.quantityView.setBackgroundResource(R.drawable.bg_qntity_green);
                }

                // The listener is replaced on every bind, so a recycled row opens the product it
                // now shows.
                productHolder.productInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Ties cardView to the transition name in trans_model for a shared-element
                        // animation into the next screen.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(productHolder.cardView, activity.getString(R.string.trans_model)));
                        openProduct(productId, options.toBundle());
                    }
                });

                // Glide loads asynchronously into the row's ImageView and replaces any request
                // still pending on that view, so a recycled row does not keep the previous
                // product's image.
                Glide.with(activity).load(product.imageUrl).into(productHolder.imageView);


                // "false" means the product has no special price
                if (product.specialPrice.equals("false")) {
                    // Blanks the special price slot so the literal "false" is not displayed, and
                    // clears a strike-through that the row kept from a product on special.
                    productHolder.specialPriceView.setText("");
                    productHolder.priceView.setTextColor(activity.getResources().getColor(R.color.colorGreen));
                    productHolder.priceView.setPaintFlags(productHolder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    // On special, the regular price is struck through in red and the special price
                    // is shown in green.
                    productHolder.priceView.setTextColor(activity.getResources().getColor(R.color.colorRed));
                    // OR adds the strike flag without dropping other paint flags; the other branch
                    // removes only that flag with AND NOT.
                    productHolder.priceView.setPaintFlags(productHolder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    productHolder.specialPriceView.setTextColor(activity.getResources().getColor(R.color.colorGreen));

                }

                // Any status other than "Enabled" shows red, as the data tab reads the same
                // text; "Enabled" takes the green branch.
                if(!product.status.equals("Enabled")){
                    productHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorRed));

                }else{
                    productHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorGreen));

                }

                break;

            // Spinner row: nothing to bind.
            case 1:
                break;

        }
    }

    @Override
    public final int getItemCount() {
        // The count includes the placeholder row added by showLoadMore.
        return products == null ? 0 : products.size();
    }

    // The last row is the load-more progress while loadMore is set.
    @Override
    public final int getItemViewType(int position) {
        // Example: with 41 entries and loadMore true, position 40 is the spinner.
        return position == products.size() - 1 && loadMore ? 1 : 0;
    }

    /**
     * Appends one entry and notifies only that position, so rows already shown are not rebound.
     */
    private void addItem(ProductInfo item) {
        products.add(item);
        notifyItemInserted(products.size() - 1);
    }

    public final void addAll(List<ProductInfo> items) {
        for (ProductInfo result : items) {
            addItem(result);
        }
    }

    /**
     * Call this after the current page is added; only the last position renders as the spinner.
     */
    public final void showLoadMore() {
        loadMore = true;
        addItem(new ProductInfo());
    }

    public final ProductInfo getItem(int position) {
        return products.get(position);
    }

    /**
     * Called by the row click listener and again by its own RETRY action.
     */
    final void openProduct(final String productId, final Bundle options) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            // When offline, nothing is started; RETRY runs this method again, so the details
            // screen opens only once the network check passes.
            Snackbar snackbar = Snackbar.make(rootLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            openProduct(productId, options);
                        }
                    });
            snackbar.getView().setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        } else {
            // With CLEAR_TOP, an instance of the details activity already in the back stack is
            // reused, and any activities above it are closed.
            Intent intent = new Intent(activity, ProductDetailsLatestActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(AppUtils.productIdKey, productId);
            // Started for a result with request code 9, which the hosting activity receives in
            // onActivityResult.
            activity.startActivityForResult(intent, 9);
        }
    }
}
