/*
 * Keeps the parent's row logic unchanged and only points its four preference keys at the first
 * widget's entries.
 */
package com.brivaria.ocm_app.widget;

import com.brivaria.ocm_app.Helper.AppUtils;

/**
 * List service of the first order widget: MyRemoteServiceOrder2's rows, read from the first
 * widget's preference keys.
 */
public class MyRemoteServiceOrder extends MyRemoteServiceOrder2 {
    {
        // Instance initializers run after the parent's constructor, so the parent must not read
        // these keys while constructing.
        storeUidKey = AppUtils.widgetStoreUidKey;
        storeIdKey = AppUtils.widgetStoreIdKey;
        responseKey = AppUtils.widgetCurrentResponseKey;
        listKey = AppUtils.widgetListKey;
    }
}
