/*
 * Shows a product's main image and a three-column grid of its additional images, all parsed from
 * AppController's productJson with Gson. Glide loads each image into a CustomTarget as a bitmap. A
 * tap opens PinchToZoomActivity, and the tap handler is attached only once the relevant large
 * image has loaded. ImageAdapter binds each grid cell with two Glide requests, one for the
 * thumbnail and one for the large image. Each cell keeps the targets of both requests so that
 * rebinding a recycled cell can cancel them.
 */
package com.brivaria.ocm_app.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.PinchToZoomActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ProductResponse;
import com.brivaria.ocm_app.model.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the product's large image and a grid of additional images. A tap on either opens
 * PinchToZoomActivity with the large image's address in IMAGE_PINCH_TO_ZOOM.
 */
public final class ProductImagesFragment extends androidx.fragment.app.Fragment {

    Context context;
    /**
     * The same list instance is handed to ImageAdapter, so the adapter's count and items follow
     * this list.
     */
    private List<ReviewInfo> images = new ArrayList<>();
    private AppController controller;
    String productJson;
    ImageAdapter adapter;
    RecyclerView imagesRecycler;
    ImageView mainImage;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_images, container, false);
        context = getActivity();
        controller = AppController.getInstance();
        // Read from the shared controller each time a view is made. If Gson yields null, or
        // productInfo is null, the view is returned with nothing loaded.
        productJson = controller.productJson;
        imagesRecycler = view.findViewById(R.id.rv_productImage);
        mainImage = view.findViewById(R.id.iv_productImage);
        ProductResponse productResponse = new Gson().fromJson(productJson, ProductResponse.class);
        if (productResponse != null) {
            final ProductResponse.ProductInfo productInfo = productResponse.productInfo;
            if (productInfo != null) {
                // The click listener is attached only inside onResourceReady, so a main image
                // whose load fails never opens the zoom screen.
                Glide.with(context)
                        .asBitmap()
                        .load(productInfo.imageLarge)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                final Bitmap bitmap = (Bitmap) resource;
                                mainImage.setImageBitmap(bitmap);
                                // Only the address travels in the intent: a whole image can pass
                                // the size an intent may carry.
                                mainImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if a PinchToZoomActivity
                                        // is already in the task, the activities above it are
                                        // finished and it is brought forward instead of stacking a
                                        // second one.
                                        Intent intent = new Intent(context, PinchToZoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("IMAGE_PINCH_TO_ZOOM", productInfo.imageLarge);
                                        // Start the zoom screen through the fragment's host
                                        androidx.fragment.app.Fragment fragment = ProductImagesFragment.this;
                                        // A tap that arrives after the fragment has been detached
                                        // raises IllegalStateException with this message instead
                                        // of starting the activity.
                                        if (fragment.getHost() == null) {
                                            throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                                        }
                                        fragment.startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public final void onLoadCleared(@Nullable Drawable errorDrawable) {
                            }

                            @Override
                            public final void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });
                // A view made again on the same fragment lists the images afresh.
                images.clear();
                // Each ProductImage is reduced to a ReviewInfo with only image and imageLarge set,
                // the fields the adapter reads.
                for (ProductResponse.ProductImage image : productInfo.additionalImages) {
                    ReviewInfo info = new ReviewInfo();
                    info.image = image.image;
                    info.imageLarge = image.imageLarge;
                    images.add(info);
                }
                adapter = new ImageAdapter(context, images);
                // Three columns, so seven images fill rows of 3, 3 and 1.
                imagesRecycler.setLayoutManager(new GridLayoutManager(context, 3));
                imagesRecycler.setHasFixedSize(true);
                imagesRecycler.setAdapter(adapter);
            }
        }
        return view;
    }

    /**
     * Raw RecyclerView.Adapter, so the holder arrives untyped and is cast to ImageViewHolder on
     * bind.
     */
    public final class ImageAdapter extends RecyclerView.Adapter {
        Context context;
        List<ReviewInfo> items;

        public ImageAdapter(Context context, List<ReviewInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached; the RecyclerView
            // adds the cell itself.
            View v = LayoutInflater.from(context).inflate(R.layout.item_product_details_view, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            ImageViewHolder holder = (ImageViewHolder) _holder;
            final ReviewInfo model = items.get(position);
            // A recycled cell first hides its old picture and shows the spinner until the new
            // thumbnail arrives.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            // The previous image's loads and tap go too, so their late results can't land here.
            Glide.with(context).clear(holder.thumbTarget);
            Glide.with(context).clear(holder.largeTarget);
            holder.image.setOnClickListener(null);
            // Glide's into returns the same target it was given, which is stored so the next bind
            // of this holder can clear it.
            holder.thumbTarget = Glide.with(context)
                    .asBitmap()
                    .load(model.image)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            // The thumbnail's arrival is what swaps the spinner for the image. If
                            // it fails, the spinner stays.
                            holder.progressBar.setVisibility(View.GONE);
                            holder.image.setVisibility(View.VISIBLE);
                            holder.image.setImageBitmap(bitmap);
                        }

                        @Override
                        public final void onLoadCleared(@Nullable Drawable errorDrawable) {
                        }

                        @Override
                        public final void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
            // Second load, of the large image, which the zoom screen then finds loaded. Its address,
            // not the thumbnail's, goes to the zoom screen.
            holder.largeTarget = Glide.with(context)
                    .asBitmap()
                    .load(model.imageLarge)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The cell becomes tappable only after the large image loads. If that
                            // load fails, the cell shows its thumbnail but opens nothing.
                            holder.image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PinchToZoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("IMAGE_PINCH_TO_ZOOM", model.imageLarge);
                                    // context is the activity the fragment passed in, so starting
                                    // an activity from it needs no extra task flag.
                                    context.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public final void onLoadCleared(@Nullable Drawable errorDrawable) {
                        }

                        @Override
                        public final void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ProgressBar progressBar;
            // The cell's two image requests, cleared when the cell is bound again
            CustomTarget<Bitmap> thumbTarget, largeTarget;

            public ImageViewHolder(View itemView) {
                super(itemView);

                progressBar = itemView.findViewById(R.id.pb_progress);
                image = itemView.findViewById(R.id.iv_productImages);
            }
        }
    }

}
