/*
 * Supplies the five order screen tabs to a fragment pager: getItem builds a fresh fragment for
 * each position from 0 to 4, and getPageTitle reads the matching entry of titles. The number of
 * pages comes from the constructor, not from titles, so the pager asks for as many positions as
 * the caller passed in.
 */
package com.brivaria.ocm_app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivaria.ocm_app.product.OrderAddHistoryFragment;
import com.brivaria.ocm_app.product.OrderDetailsFragment;
import com.brivaria.ocm_app.product.OrderProductsFragment;
import com.brivaria.ocm_app.product.OrderHistoryFragment;
import com.brivaria.ocm_app.product.PaymentAddressFragment;

public final class OrderDetailsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * Returned by getCount; set once in the constructor and not tied to titles.length.
     */
    int pageCount;
    /**
     * Labels indexed by position, in the same order as the fragments built in getItem.
     */
    private String titles[] = new String[]{"Order Details", "Address Details", "Products", "Order Status", "Add Status"};

    public OrderDetailsPagerAdapter(FragmentManager manager, int pageCount) {
        super(manager);
        this.pageCount = pageCount;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public final Fragment getItem(int position) {
        // Each call builds a new fragment; the state pager adapter saves and restores fragment
        // state as pages leave and return.
        switch (position) {
            case 0:
                return new OrderDetailsFragment();

            case 1:
                return new PaymentAddressFragment();

            case 2:
                return new OrderProductsFragment();

            case 3:
                return new OrderHistoryFragment();

            case 4:
                return new OrderAddHistoryFragment();

            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        return pageCount;
    }
}
