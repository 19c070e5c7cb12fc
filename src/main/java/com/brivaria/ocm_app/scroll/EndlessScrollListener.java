/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that asks its subclass for the
 * next page when the last item comes into view. Subclasses report isLoading and isLastPage and
 * fetch data in onLoadMore. They must make isLoading return true before the next scroll event, or
 * each further scroll at the end calls onLoadMore again.
 */
package com.brivaria.ocm_app.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

        // Request the next page once the end of the list is reached
        if (!isLoading() && !isLastPage()) {
            // Example: with 5 visible items, the first at position 15 and 20 items in total, 5 +
            // 15 = 20 triggers a load. The non-negative check skips the no-position value that
            // findFirstVisibleItemPosition returns when nothing is laid out.
            if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                onLoadMore();
            }
        }
    }

    protected abstract void onLoadMore();
}
