/*
 * Supplies the six product editing tabs to a fragment pager. The Data, Discount and Special tabs
 * are made through newInstance with the BundleCallback given to the constructor; the other tabs
 * are created without it. getCount returns the caller's pageCount, while getItem and titles cover
 * positions 0 to 5.
 */
package com.brivaria.ocm_app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivaria.ocm_app.callbacks.BundleCallback;
import com.brivaria.ocm_app.product.ProductDataFragment;
import com.brivaria.ocm_app.product.ProductDiscountFragment;
import com.brivaria.ocm_app.product.ProductImagesFragment;
import com.brivaria.ocm_app.product.ProductLinksFragment;
import com.brivaria.ocm_app.product.ProductSpecialFragment;
import com.brivaria.ocm_app.product.ProductTabsFragment;

public final class ProductEditPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private String titles[] = new String[]{"General", "Data", "Links", "Discount", "Special", "Images"};
    /**
     * The same callback is handed to each of the three factory-built tabs every time one is
     * created.
     */
    BundleCallback callback;
    int pageCount;

    public ProductEditPagerAdapter(FragmentManager manager, int pageCount, BundleCallback callback) {
        super(manager);
        this.pageCount = pageCount;
        this.callback = callback;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions follow titles: 0 General, 1 Data, 2 Links, 3 Discount, 4 Special, 5 Images.
        switch (position) {
            case 0:
                return new ProductTabsFragment();

            case 1:
                return ProductDataFragment.newInstance(callback);

            case 2:
                return new ProductLinksFragment();

            case 3:
                return ProductDiscountFragment.newInstance(callback);

            case 4:
                return ProductSpecialFragment.newInstance(callback);

            case 5:
                return new ProductImagesFragment();

            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        return pageCount;
    }
}
