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

import java.util.List;

/**
 * One row per ReviewInfo. image is loaded for display and imageLarge for the zoom screen.
 */
public final class ProductImagesAdapter extends RecyclerView.Adapter {
    Context context;
    List<ReviewInfo> images;

    public final class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        // The row's two image requests, cleared when the row is bound again
        com.bumptech.glide.request.target.Target imageTarget, zoomTarget;

        public ImageHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pb_progress);
            imageView = itemView.findViewById(R.id.iv_productImages);
        }
    }

    public ProductImagesAdapter(Context context, List<ReviewInfo> images) {
        this.context = context;
        this.images = images;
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
        // The previous image's requests and tap go too, so their late results can't land here.
        Glide.with(context).clear(imageHolder.imageTarget);
        Glide.with(context).clear(imageHolder.zoomTarget);
        imageHolder.imageView.setOnClickListener(null);

        // Shows the loaded image in place of the progress bar
        imageHolder.imageTarget = Glide.with(context).asBitmap().load(imageInfo.image).into(new com.bumptech.glide.request.target.CustomTarget() {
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

        // Opens the second image in the zoom screen on click, by its address
        imageHolder.zoomTarget = Glide.with(context).asBitmap().load(imageInfo.imageLarge).into(new com.bumptech.glide.request.target.CustomTarget() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }


            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                // The zoom click is attached only once this second bitmap has loaded.
                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(context, PinchToZoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Only the address travels as an intent extra: a whole image can pass the
                        // size an intent may carry.
                        intent.putExtra("IMAGE_PINCH_TO_ZOOM", imageInfo.imageLarge);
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
