/*
 * Supplies the three order list tabs to a fragment pager, building a new fragment for each
 * position and reading labels from titles. getCount returns titles.length, so the pageCount passed
 * to the constructor is stored but does not change the number of tabs.
 */
package com.brivaria.ocm_app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivaria.ocm_app.product.OrderReportFragment;
import com.brivaria.ocm_app.product.OrderReturnFragment;
import com.brivaria.ocm_app.product.OrderShippingFragment;

public final class OrderTabsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    int pageCount;
    private String titles[] = new String[]{"Orders", "Shipping", "Returns"};

    public OrderTabsPagerAdapter(FragmentManager manager, int pageCount) {
        super(manager);
        this.pageCount = pageCount;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new OrderReportFragment();

            case 1:
                return new OrderShippingFragment();

            case 2:
                return new OrderReturnFragment();

            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        // The tab count follows titles, so adding a tab needs both a title and a getItem case.
        return titles.length;
    }
}
