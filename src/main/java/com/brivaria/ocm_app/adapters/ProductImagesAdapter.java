package com.brivaria.ocm_app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaria.ocm_app.PinchToZoomActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ReviewInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * One row per ReviewInfo. author is loaded for display and text is loaded for the zoom screen.
 */
public final class ProductImagesAdapter extends RecyclerView.Adapter {
    Context context;
    List<ReviewInfo> images;

    public final class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        public ImageHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pb_progress);
            imageView = itemView.findViewById(R.id.iv_productImages);
        }
    }

    public ProductImagesAdapter(Context context, List<ReviewInfo> ProductImagesAdapter) {
        this.context = context;
        this.images = ProductImagesAdapter;
    }

    @Override
    public final int getItemCount() {
        // images must be non-null. This adapter has no null guard, unlike the list adapters.
        return images.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_product_details_view, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ReviewInfo imageInfo = images.get(position);
        final ImageHolder imageHolder = (ImageHolder) holder;
        // Reset on every bind so a recycled row shows the progress bar, not its previous image,
        // until the new bitmap is set.
        imageHolder.progressBar.setVisibility(View.VISIBLE);
        imageHolder.imageView.setVisibility(View.GONE);

        // Shows the loaded image in place of the progress bar
        Glide.with(context).asBitmap().load(imageInfo.author).into(new com.bumptech.glide.request.target.CustomTarget() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }


            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                // The cast holds because the request uses asBitmap().
                final Bitmap bitmap = (Bitmap) resource;

                imageHolder.progressBar.setVisibility(View.GONE);
                imageHolder.imageView.setVisibility(View.VISIBLE);

                imageHolder.imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });

        // Opens the second image as PNG bytes in the zoom screen on click
        Glide.with(context).asBitmap().load(imageInfo.text).into(new com.bumptech.glide.request.target.CustomTarget() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }


            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                Bitmap bitmap = (Bitmap) resource;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encoded as PNG, which is lossless, so the quality value of 100 has no effect
                // on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                final byte[] bytes = stream.toByteArray();
                // The zoom click is attached only once this second bitmap has loaded.
                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(context, PinchToZoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The whole PNG byte array travels as an intent extra.
                        intent.putExtra("IMAGE_PINCH_TO_ZOOM", bytes);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }
}
