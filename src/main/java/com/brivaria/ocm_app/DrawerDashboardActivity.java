/*
 * Builds the navigation drawer and the content frame shared by drawer screens. onCreate first
 * turns the stored login menu JSON into name_access and name_edit preferences. It then lists only
 * the screens whose permission preference reads "true", plus those that need none. TITLES, SCREENS
 * and NEEDS are read by the same index, and shownScreens keeps the classes in the order of the
 * visible rows, so a tapped position maps straight to its screen. replaceContent swaps any view
 * into the content frame.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.model.MenuResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens reached from the navigation drawer: a toolbar, the content area that
 * replaceContent fills, and the drawer listing the screens the logged-in user may open.
 */
public class DrawerDashboardActivity extends BaseActivity {

    /**
     * The permission names of the login answer's menu. Each is written as "name_access" and
     * "name_edit", "true" only when the menu grants it.
     */
    static final String[] PERMISSIONS = {"orders", "customer", "order_return", "product", "category",
            "manufacturer", "information", "banner", "currency", "review", "report"};

    // Drawer entries: title, screen and the permission it needs (null: always shown)
    static final int[] TITLES = {R.string.drawer_orders, R.string.drawer_customer,
            R.string.drawer_productes, R.string.drawer_categories,
            R.string.drawer_manufacures, R.string.drawer_information, R.string.drawer_banner,
            R.string.drawer_currency, R.string.drawer_review, R.string.drawer_order_returns,
            R.string.drawer_oreder_report, R.string.drawer_product_Purchase, R.string.drawer_product_View,
            R.string.drawer_chart_report, R.string.drawer_recent_activity, R.string.drawer_lock,
            R.string.app_setting, R.string.about, R.string.drawer_help};
    /**
     * SCREENS, TITLES and NEEDS must keep the same length and order, since entry i of each
     * describes one row; if NEEDS or TITLES were shorter, onCreate's loop would throw
     * ArrayIndexOutOfBoundsException.
     */
    static final Class<?>[] SCREENS = {OrdersActivity.class, CustomerListActivity.class,
            ProductsActivity.class, CategoryActivity.class,
            ManufacturesListActivity.class, InformationListActivity.class, BannerListActivity.class,
            CurrencyListActivity.class, ReviewsActivity.class, OrderReturnActivity.class,
            Order_report.class, Product_Purchase_report.class, ProductViewReport.class,
            ChartReportActivity.class, RecentListActivity.class, LockSettings.class,
            AppSettings.class, AboutActivity.class, Help.class};
    /**
     * The four report screens share report, so one grant shows or hides all of them; the five null
     * entries at the end are listed for every user.
     */
    static final String[] NEEDS = {"orders", "customer",
            "product", "category", "manufacturer", "information", "banner",
            "currency", "review", "order_return", "report", "report", "report", "report", null, null,
            null, null, null};

    public DrawerLayout drawerLayout;
    FrameLayout contentFrame;
    /**
     * Filled once in onCreate in row order, so it stays index-aligned with the adapter's titles.
     */
    final List<Class<?>> shownScreens = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_dashboard);
        drawerLayout = findViewById(R.id.drawer_layout);
        contentFrame = findViewById(R.id.drawer_content);
        Toolbar toolbar = findViewById(R.id.drawer_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PrefsHelper prefs = new PrefsHelper(this);
        // This must run before the loop below, which reads the name_access keys written here; for
        // example, customer_access "false" hides the customer row.
        writePermissions(prefs);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < SCREENS.length; i++) {
            // A key such as report_access is always present here, because writePermissions wrote
            // every name in PERMISSIONS and every non-null NEEDS value is among them.
            if (NEEDS[i] == null || prefs.getString2(NEEDS[i] + "_access").equals("true")) {
                titles.add(getString(TITLES[i]));
                shownScreens.add(SCREENS[i]);
            }
        }
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // getClass() is the running activity's class, so choosing the screen already shown
                // only closes the drawer instead of stacking a second copy.
                if (shownScreens.get(position) != getClass())
                    startActivity(new Intent(DrawerDashboardActivity.this, shownScreens.get(position)));
            }
        });
    }

    /**
     * Writes the *_access / *_edit preferences that the screens read from the login answer kept
     * under MENU_PERMISSION: {"menu":[{"name":"product","access":1,"edit":0}, ...]}.
     */
    void writePermissions(PrefsHelper prefs) {
        // Stays null when parsing throws or when Gson is given null or empty text; every
        // permission is then written "false".
        MenuResponse permissions = null;
        try {
            permissions = new Gson().fromJson(prefs.getString2(AppUtils.menuPermissionKey), MenuResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String name : PERMISSIONS) {
            boolean access = false, edit = false;
            if (permissions != null && permissions.menu != null) {
                for (MenuResponse.MenuItem2 item : permissions.menu) {
                    if (name.equals(item.name)) {
                        // access and edit are nullable Integers, so the null check avoids unboxing
                        // a missing value, and only exactly 1 counts. For example, access 1 and
                        // edit 0 give "true" and "false". A later item with the same name
                        // overrides an earlier one.
                        access = item.access != null && item.access == 1;
                        edit = item.edit != null && item.edit == 1;
                    }
                }
            }
            // Both keys are written for every name on each onCreate, so a permission absent from
            // the menu is reset to "false" rather than kept from an earlier login.
            prefs.setString(name + "_access", String.valueOf(access));
            prefs.setString(name + "_edit", String.valueOf(edit));
        }
    }

    public void replaceContent(View view) {
        // The previous content is removed first, so the frame holds only the new view, stretched
        // to fill it.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
