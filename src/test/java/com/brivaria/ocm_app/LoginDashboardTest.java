package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class LoginDashboardTest extends ShopTestBase {

    @Test
    public void loginOpensDashboardWithTheShopTotals() {
        Activity dashboard = login("admin", "admin123");
        AppDriver.waitUntil(() -> ((TextView) dashboard.findViewById(R.id.tv_totalOrder)).getText().length() > 0);
        assertEquals("true", prefs.getString2("orders_access"));
        assertTrue(prefs.getString2("TOKEN").length() > 0);
    }
}
