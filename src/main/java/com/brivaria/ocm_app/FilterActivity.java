/*
 * Collects list-filter settings for one admin screen and hands them back to the activity that
 * opened it. The screen is picked by the "FILTER_FOR" extra and can be orders, products, purchased
 * products, the order report, reviews, returns, customers, categories/manufacturers/information or
 * banners. onCreate binds only that screen's views, refills them from PrefsHelper strings saved by
 * an earlier apply, and shows the matching root layout. onClick either opens a date picker or, for
 * an apply button, builds a result Intent, saves the inputs back to preferences and finishes; each
 * sort spinner position becomes a FITLER_SORT column plus a FITLER_ORDER direction. The refresh
 * menu item empties the same views and preference keys. Spinners are saved as position numbers,
 * while the result carries option ids or texts.
 */
package com.brivaria.ocm_app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OptionSpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every apply path calls setResult(RESULT_OK, intent) and then finish(), so the filled Intent
 * reaches whichever activity started this one for a result. The toolbar's back arrow and the
 * refresh item call no setResult here. View fields belonging to screens other than the chosen one
 * stay null for the whole life of the activity, because onCreate looks them up only inside the
 * matching branch.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen selector, overwritten in onCreate by the "FILTER_FOR" extra. Every branch compares it
     * by exact string equality, so a caller must send values such as "CATEGRORIES",
     * "MANUFACURTERS" or "ORDER_REPORT " (including the trailing space) character for character.
     * If the extra is absent, getStringExtra yields null and the first equals call in onCreate
     * throws a NullPointerException.
     */
    String filterType = "";
    /**
     * Application-wide singleton. It supplies the option lists behind the id-carrying spinners
     * (orderStatusOptions, storeOptions, customerGroups) and the version number that decides
     * whether the customer approve row is shown.
     */
    AppController appController;
    Toolbar toolbar;
    /**
     * Stores each screen's last applied filter as strings under fixed keys. Text inputs are saved
     * verbatim and spinners as String.valueOf(position). onCreate reads them back with getString2
     * and treats "" as "nothing saved". Several keys are shared between screens, so applying or
     * resetting one screen also changes what another screen prefills.
     */
    PrefsHelper preferences;
    TextView titleView;
    /**
     * Root layouts, one per filter screen (categories, manufacturers and information share
     * categoryLayout). All are looked up in onCreate whatever the screen, because the visibility
     * chain at the end of onCreate touches most of them.
     */
    ConstraintLayout orderLayout, productLayout, reviewLayout;
    ConstraintLayout returnLayout, customerLayout, categoryLayout, bannerLayout, orderReportLayout;
    ConstraintLayout purchaseLayout;
    EditText orderIdInput, orderCustomerInput, orderTotalInput;
    TextView orderAddedDate, orderModifiedDate;
    Spinner orderStatusSpinner, orderSortSpinner;
    Button applyOrderButton;
    /**
     * Holds the date shown by showDatePicker, which dateSetListener then overwrites. The instance
     * lives for the whole activity, so after one pick the next picker for another field opens on
     * the date chosen last rather than on today.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Shared callback for the three date fields that go through showDatePicker (order added, order
     * modified, review added). It uses dateField to decide which TextView receives the formatted
     * date.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * dateField is set in onClick just before showDatePicker to "OrderAdded", "OrderModified" or
     * "ReviewAdd"; dateSetListener reads it to pick its target. selectedStatusId is written by the
     * order status, purchase status, report status and customer group spinners alike. It holds the
     * id text of the chosen row, or "" for position 0, and apply sends it as that screen's status
     * or group extra.
     */
    String dateField, selectedStatusId;
    EditText productNameInput, productModelInput, productPriceInput;
    EditText productQuantityInput, reviewProductInput;
    Spinner productStoreSpinner, productSortSpinner, productStatusSpinner;
    Button applyProductButton;
    /**
     * Id text of the chosen store row for the product filter, or "" when position 0 is selected.
     * It is sent as the FILTER_PROD_STORE extra, while the preference of the same name keeps the
     * spinner position instead.
     */
    String selectedStoreId;
    /**
     * Date picker helper for the return, customer, purchase and report date fields. onClick hands
     * it the TextView to fill directly, so these fields need no dateField tag and do not use
     * calendar or dateSetListener.
     */
    AppUtils datePickerHelper;
    EditText customerNameInput, customerEmailInput, customerIpInput;
    TextView customerDateAdded;
    Spinner customerGroupSpinner, customerStatusSpinner, customerSortSpinner;
    Button applyCustomerButton;
    EditText bannerNameInput, categoryNameInput;
    Spinner bannerSortSpinner, categorySortSpinner;
    Button applyBannerButton, applyCategoryButton;
    EditText reviewAuthorInput;
    TextView reviewDateView;
    Spinner reviewStatusSpinner, reviewSortSpinner;
    Button applyReviewButton;
    EditText returnIdInput, returnOrderIdInput, returnCustomerInput;
    EditText returnProductInput, returnModelInput, returnStatusIdInput;
    TextView returnAddedDate, returnModifiedDate;
    Spinner returnSortSpinner;
    Button applyReturnButton;
    /**
     * Row that wraps customerApprovedSpinner. onCreate shows it only when appController.version is
     * below 2302, but apply reads the spinner in either case.
     */
    LinearLayout customerApproveLayout;
    Spinner customerApprovedSpinner;

    /**
     * Purchased-product report inputs. The two date TextViews are filled through datePickerHelper,
     * and the status spinner shares selectedStatusId with the other id-carrying spinners.
     */
    Spinner purchaseStatusSpinner, purchaseSortSpinner;
    TextView purchaseStartDate, purchaseEndDate;
    EditText purchaseNameInput, purchaseModelInput, purchaseTotalInput, purchaseQuantityInput;
    Button applyPurchaseButton;

    /**
     * Order report inputs. The group spinner is sent as its lowercased text, the status spinner as
     * the id in selectedStatusId, and the sort spinner as a column plus a direction.
     */
    EditText reportTitleInput, reportProductInput, reportOrdersInput, reportTaxInput, reportTotalsInput;
    Spinner reportGroupSpinner, reportStatusSpinner, reportSortSpinner;
    Button applyReportButton;
    TextView reportStartDate, reportEndDate;
    /**
     * Runs in a fixed order: window and toolbar setup, reading FILTER_FOR, building the shared
     * date listener, binding and prefilling only the chosen screen's views, then a second pass
     * over the same types that toggles root layout visibility. The binding must come before the
     * visibility pass, because that pass assumes the layouts were already found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById call below, otherwise every
        // lookup returns null.
        setContentView(R.layout.activity_filter);
        // The helpers are created first because the screen branches read stored filters and option
        // lists from them while prefilling.
        preferences=new PrefsHelper(this);
        appController=AppController.getInstance();
        datePickerHelper=new AppUtils(this);

        // The light status bar flag draws dark icons, which stay readable on the white status bar
        // colour set next. setStatusBarColor exists only from API 21 (LOLLIPOP), hence the version
        // check.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(FilterActivity.this,R.color.colorWhite));
        }

        toolbar=(Toolbar)findViewById(R.id.tb_toolbar_one);
        titleView=(TextView)findViewById(R.id.tv_title);

        assert getSupportActionBar()!= null;
        // setSupportActionBar installs the toolbar as the action bar. The calls that follow
        // configure it: an up arrow drawn with the back drawable, and the built-in title hidden so
        // titleView shows the filter caption instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        titleView.setText(getString(R.string.menu_filter));
        // Read once here and relied on by every later branch, including the refresh menu and the
        // category apply, which both branch on it again.
        filterType=getIntent().getStringExtra("FILTER_FOR");
        // Looked up unconditionally, unlike the per-screen inputs, so the visibility chain at the
        // end can hide or show any of them.
        orderLayout=(ConstraintLayout)findViewById(R.id.constraint_main_order_filter);
        productLayout=(ConstraintLayout)findViewById(R.id.constraint_main_product_filter);
        reviewLayout=(ConstraintLayout)findViewById(R.id.constraint_main_reviews_filter);
        returnLayout=(ConstraintLayout)findViewById(R.id.constraint_main_order_return_filter);
        customerLayout=(ConstraintLayout)findViewById(R.id.constraint_main_customer_filter);
        categoryLayout=(ConstraintLayout)findViewById(R.id.constraint_main_category_filter);
        bannerLayout=(ConstraintLayout)findViewById(R.id.constraint_main_banner_filter);
        purchaseLayout=(ConstraintLayout)findViewById(R.id.constraint_main_Purchase_product_filter);
        orderReportLayout=(ConstraintLayout)findViewById(R.id.constraint_main_Order_Report_filter);


        // Copies the picked year, month and day into calendar, then formats it as year-month-day
        // with Locale.US so the digits stay ASCII on any device locale. DatePicker months are
        // 0-based, so month 2 with day 7 becomes "-03-07" in the output. The same calendar object
        // later seeds the next showDatePicker call.
        dateSetListener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The tag must match one of these three strings exactly. Any other tag updates
                // only calendar and leaves every TextView unchanged. The return, customer,
                // purchase and report date fields never reach this listener, because they use
                // datePickerHelper.
                if (dateField.equals("OrderAdded")) {
                    orderAddedDate.setText(format.format(calendar.getTime()));
                } else if (dateField.equals("OrderModified")) {
                    orderModifiedDate.setText(format.format(calendar.getTime()));
                } else if (dateField.equals("ReviewAdd")) {
                    reviewDateView.setText(format.format(calendar.getTime()));
                }
            }
        };
        // Order screen: it binds the inputs, wires the two date fields and the apply button to
        // onClick, and fills the status spinner from appController.orderStatusOptions.
        if(filterType.equals("ORDER")) {
            orderStatusSpinner = (Spinner) findViewById(R.id.sp_filterOrderStatus);
            orderSortSpinner = (Spinner) findViewById(R.id.sp_filterOrderOrdering);
            orderIdInput = (EditText) findViewById(R.id.et_filterOrderId);
            orderCustomerInput = (EditText) findViewById(R.id.et_filterOrderCustomer);
            orderTotalInput = (EditText) findViewById(R.id.et_filterOrderTotal);
            orderAddedDate = (TextView) findViewById(R.id.tv_filterDateByOrderAdd);
            orderAddedDate.setOnClickListener(this);
            orderModifiedDate = (TextView) findViewById(R.id.tv_filterDateByOrderMod);
            orderModifiedDate.setOnClickListener(this);
            applyOrderButton = (Button) findViewById(R.id.btn_applyOrderFilter);
            applyOrderButton.setOnClickListener(this);
            // Moves calendar to the current moment, so the first date picker on the order screen
            // opens on today.
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The adapter and listener are installed before the saved position is restored below.
            // That way the restored selection reaches onItemSelected and selectedStatusId matches
            // what the spinner shows.
            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this, appController.orderStatusOptions);
            orderStatusSpinner.setAdapter(adapter);
            orderStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder row and means "no status filter". Any other
                    // row supplies its id from the tv_id view inside the row view passed to the
                    // listener.
                    if (position == 0) {
                        selectedStatusId = "";
                    } else {
                        TextView textView = (TextView) view.findViewById(R.id.tv_id);
                        selectedStatusId = textView.getText().toString();
                    }

                }

                // Left empty, so a cleared selection keeps whatever selectedStatusId held before.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A saved position exists only after an earlier apply stored String.valueOf(position).
            // "" falls back to the placeholder row; otherwise parseInt turns, for example, "3"
            // into the fourth row. A stored value that is not digits would make parseInt throw a
            // NumberFormatException.
            if (preferences.getString2("FILER_STATUS_ID").equals("")) {
                orderStatusSpinner.setSelection(0);
            } else {
                orderStatusSpinner.setSelection(Integer.parseInt(preferences.getString2("FILER_STATUS_ID")));
            }
            // Same restore rule for the sort spinner: "" becomes 0, otherwise the stored number is
            // selected. Position 0 is the spinner's unsorted entry.
            if (preferences.getString2("FILTER_SORT_ORDER").equals("")) {
                orderSortSpinner.setSelection(0);
            } else {
                orderSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER")));
            }

            // Text fields are restored verbatim. FITLER_CUSTOMER, FITLER_DATE_ADDED and
            // FITLER_DATE_MODIFIED are also written by the return screen (and FITLER_DATE_ADDED by
            // the customer screen), so a value applied there appears here as well.
            orderIdInput.setText(preferences.getString2("FITLER_ORDER_ID"));
            orderCustomerInput.setText(preferences.getString2("FITLER_CUSTOMER"));
            orderTotalInput.setText(preferences.getString2("FITLER_TOTAL"));
            orderAddedDate.setText(preferences.getString2("FITLER_DATE_ADDED"));
            orderModifiedDate.setText(preferences.getString2("FITLER_DATE_MODIFIED"));
        }
        else if(filterType.equals("PRODUCT")){
            // Product screen: it binds the name, price, model and quantity inputs and three
            // spinners, and wires only the apply button to onClick; this screen has no date field.
            productNameInput=(EditText)findViewById(R.id.et_filterProdName);
            productPriceInput=(EditText)findViewById(R.id.et_filterProdPrice);
            productModelInput=(EditText)findViewById(R.id.et_filterProdModel);
            productQuantityInput=(EditText)findViewById(R.id.et_filterProdQty);
            productStatusSpinner=(Spinner)findViewById(R.id.sp_filterProdStatus);
            productStoreSpinner=(Spinner)findViewById(R.id.sp_filterProdStore);
            productSortSpinner=(Spinner)findViewById(R.id.sp_filterProdOrdering);
            applyProductButton=(Button)findViewById(R.id.btn_applyProductFilter);
            applyProductButton.setOnClickListener(this);


            // Text is restored from the keys the product apply writes. FILTER_PRODUCT_NAME is also
            // written and cleared by the return screen, so the two screens share that one value.
            productNameInput.setText(preferences.getString2("FILTER_PRODUCT_NAME"));
            productPriceInput.setText(preferences.getString2("FILTER_PRODUCT_PEICE"));
            productModelInput.setText(preferences.getString2("FILTER_PRODUCT_MODEL"));
            productQuantityInput.setText(preferences.getString2("FILTER_PRODUCT_QUANTITY"));
            // The status spinner is restored by position. On apply its text is compared with
            // "Select Status" to decide whether any status filter is sent at all.
            if(preferences.getString2("FILTER_PRODUCT_STATUS").equals("")){
                productStatusSpinner.setSelection(0);
            }
            else {
                productStatusSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_PRODUCT_STATUS")));
            }

            // Store rows come from appController.storeOptions. The listener below keeps
            // selectedStoreId in step with the chosen row: "" for position 0, otherwise the tv_id
            // text of that row.
            OptionSpinnerAdapter adapter=new OptionSpinnerAdapter(FilterActivity.this,appController.storeOptions);
            productStoreSpinner.setAdapter(adapter);
            productStoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 0){
                        selectedStoreId="";

                    }
                    else{
                        TextView textView=(TextView)view.findViewById(R.id.tv_id);
                        selectedStoreId=textView.getText().toString();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The saved store position is applied after the adapter and listener are in place, so
            // selectedStoreId follows the restored row rather than staying null.
            if(preferences.getString2("FILTER_PROD_STORE").equals("")){
                productStoreSpinner.setSelection(0);
            }
            else{
                productStoreSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_PROD_STORE")));
            }
            // The product sort spinner keeps its position under FILTER_SORT_PRODUCT_NAME, although
            // it covers every product sort column, not just the name.
            if(preferences.getString2("FILTER_SORT_PRODUCT_NAME").equals("")){
                productSortSpinner.setSelection(0);
            }
            else{
                productSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_PRODUCT_NAME")));
            }
        }
        else if (filterType.equals("PURCHASE_PRODUCT")) {
            // Purchased-product screen: both date TextViews and the apply button are routed to
            // onClick, where the date fields go through datePickerHelper.
            purchaseStartDate=(TextView)findViewById(R.id.et_filterpurchasedatestart);
            purchaseEndDate=(TextView)findViewById(R.id.et_filterpurchasedateend);
            purchaseStatusSpinner=(Spinner)findViewById(R.id.sp_filterpurchase_report_status);
            purchaseNameInput=(EditText)findViewById(R.id.et_filterName);
            purchaseModelInput=(EditText)findViewById(R.id.et_filterModel);
            purchaseQuantityInput=(EditText)findViewById(R.id.et_filterQutity);
            purchaseTotalInput=(EditText)findViewById(R.id.et_filtertotal);
            purchaseSortSpinner=(Spinner)findViewById(R.id.sp_filterpurch_ProdOrdering);
            applyPurchaseButton=(Button)findViewById(R.id.btn_applyPurchProductFilter);
            applyPurchaseButton.setOnClickListener(this);
            purchaseStartDate.setOnClickListener(this);
            purchaseEndDate.setOnClickListener(this);



            // Text values are restored from the keys written by the purchase apply. None of these
            // keys is shared with another screen.
            purchaseStartDate.setText(preferences.getString2("FILTER_PRODUCT_PURCHASE_DATESTART"));
            purchaseEndDate.setText(preferences.getString2("FILTER_PRODUCT_PURCHASE_DATEEND"));
            purchaseNameInput.setText(preferences.getString2("FILTER_PRODUCT_PURCHASE_NAME"));
            purchaseModelInput.setText(preferences.getString2("FILTER_PRODUCT_PURCHASE_MODEL"));
            purchaseQuantityInput.setText(preferences.getString2("FILTER_PRODUCT_PURCHASE_QUNTITY"));
            purchaseTotalInput.setText(preferences.getString2("FILTER_PRODUCT_PURCHASE_TOTAL"));
            // to set sort order spinner if any condition already applied
            if(preferences.getString2("FILTER_SORT_PRODUCT_PURCHASE_NAME").equals("")){
                // Position 0 here is the "Select" entry, which apply turns into an empty sort and
                // an empty order.
                purchaseSortSpinner.setSelection(0);
            }
            else{
                purchaseSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_PRODUCT_PURCHASE_NAME")));
            }




            // Uses the same orderStatusOptions list as the order screen. The listener writes the
            // shared selectedStatusId, which apply sends as FILTER_PRODUCT_PURCHASE_STATUS.
            OptionSpinnerAdapter adapter=new OptionSpinnerAdapter(FilterActivity.this,appController.orderStatusOptions);
            purchaseStatusSpinner.setAdapter(adapter);
            purchaseStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 0){
                        selectedStatusId="";

                    }
                    else{
                        TextView textView=(TextView)view.findViewById(R.id.tv_id);
                        selectedStatusId=textView.getText().toString();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The status position is restored after the listener exists, so selectedStatusId is
            // set from the restored row.
            if(preferences.getString2("FILTER_PRODUCT_PURCHASE_STATUS").equals("")){
                purchaseStatusSpinner.setSelection(0);
            }
            else{

                purchaseStatusSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_PRODUCT_PURCHASE_STATUS")));
            }

        }
        else if (filterType.equals("ORDER_REPORT ")) {
            // Reached only when FILTER_FOR is exactly "ORDER_REPORT " with its trailing space.
            // Both date TextViews use datePickerHelper, and the three spinners carry sort, group
            // and status.
            reportStartDate=(TextView)findViewById(R.id.et_filterdatestart);
            reportEndDate=(TextView)findViewById(R.id.et_filterdateend);
            reportProductInput=(EditText)findViewById(R.id.et_filterproduct);
            reportTotalsInput=(EditText)findViewById(R.id.et_filtertotals);
            reportOrdersInput=(EditText)findViewById(R.id.et_filterorder);
            reportTaxInput=(EditText)findViewById(R.id.et_filtertax);
            reportTitleInput=(EditText)findViewById(R.id.et_filtertitle);
            reportSortSpinner=(Spinner)findViewById(R.id.sp_filterorder_reportOrdering);
            reportGroupSpinner=(Spinner)findViewById(R.id.sp_filterorder_report_group);
            reportStatusSpinner=(Spinner)findViewById(R.id.sp_filterorder_reportOrdering_status);
            applyReportButton=(Button)findViewById(R.id.btn_applyOrder_ReporFilter);
            applyReportButton.setOnClickListener(this);
            reportStartDate.setOnClickListener(this);
            reportEndDate.setOnClickListener(this);


            // Three of these keys contain spaces: a leading space on the date start key, and
            // trailing spaces on the date end and tax keys. The same spaced strings appear in the
            // refresh reset, the result extras and the save calls. They must stay identical in all
            // four places, or a saved value would no longer be read back or cleared.
            reportStartDate.setText(preferences.getString2(" FILTER_ORDER_REPORT_DATE_START"));
            reportEndDate.setText(preferences.getString2("FILTER_ORDER_REPORT_DATE_END "));
            reportProductInput.setText(preferences.getString2("FILTER_ORDER_REPORT_PRODUCT"));
            reportTotalsInput.setText(preferences.getString2("FILTER_ORDER_REPORT_TOTAL"));
            reportOrdersInput.setText(preferences.getString2("FILTER_ORDER_REPORT_ORDERS"));
            reportTaxInput.setText(preferences.getString2("FILTER_ORDER_REPORT_TAX "));
            reportTitleInput.setText(preferences.getString2("FILTER_ORDER_REPORT_TITLE"));

            // The sort and group spinners are restored by position. The group spinner's text, not
            // its position, is what apply sends to the caller.
            if(preferences.getString2("FILTER_SORT_ORDER_REPORT_NAME").equals("")){
                reportSortSpinner.setSelection(0);
            }
            else{
                reportSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER_REPORT_NAME")));
            }
            if(preferences.getString2("FILTER_ORDER_REPORT_GRP").equals("")){
                reportGroupSpinner.setSelection(0);
            }
            else{
                reportGroupSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_ORDER_REPORT_GRP")));
            }

            // The status rows again come from orderStatusOptions, and the listener shares
            // selectedStatusId with the other screens' status spinners.
            OptionSpinnerAdapter adapter=new OptionSpinnerAdapter(FilterActivity.this,appController.orderStatusOptions);
            reportStatusSpinner.setAdapter(adapter);
            reportStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 0){
                        selectedStatusId="";

                    }
                    else{
                        TextView textView=(TextView)view.findViewById(R.id.tv_id);
                        selectedStatusId=textView.getText().toString();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Restored last, after the listener, so selectedStatusId reflects the saved row when
            // the user applies without touching the spinner.
            if(preferences.getString2("FILTER_ORDER_REPORT_STATUS").equals("")){
                reportStatusSpinner.setSelection(0);
            }
            else{

                reportStatusSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_ORDER_REPORT_STATUS")));
            }

        }
        else if(filterType.equals("REVIEWS")){
            // Review screen: its single date field uses showDatePicker with the "ReviewAdd" tag,
            // so dateSetListener writes into reviewDateView.
            reviewAuthorInput=(EditText)findViewById(R.id.et_filterReviewAuther);
            reviewProductInput=(EditText)findViewById(R.id.et_filterReviewProdName);
            reviewDateView=(TextView)findViewById(R.id.tv_filterDateByReviewAdd);
            reviewDateView.setOnClickListener(this);
            reviewStatusSpinner=(Spinner)findViewById(R.id.sp_filterReviewStatus);
            reviewSortSpinner=(Spinner)findViewById(R.id.sp_filterReviewOrdering);
            applyReviewButton=(Button)findViewById(R.id.btn_applyReviewFilter);
            applyReviewButton.setOnClickListener(this);

            reviewAuthorInput.setText(preferences.getString2("REVIEW_BY_AUTHER"));
            reviewProductInput.setText(preferences.getString2("REVIEW_FOR_PRODUCT"));
            reviewDateView.setText(preferences.getString2("REVIEW_DATE"));
            // The review status is restored by position, and apply sends that position as
            // REVIEW_STATUS unless the selected text is "Select Status".
            if(preferences.getString2("REVIEW_STATUS").equals("")){
                reviewStatusSpinner.setSelection(0);
            }
            else{
                reviewStatusSpinner.setSelection(Integer.parseInt(preferences.getString2("REVIEW_STATUS")));
            }
            if(preferences.getString2("FILTER_SORT_REVIEW").equals("")){
                reviewSortSpinner.setSelection(0);
            }
            else{
                reviewSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_REVIEW")));
            }
        }
        else if(filterType.equals("PRODUCT_RETURN")) {
            // Return screen: both date fields use datePickerHelper. The status is typed as text
            // into returnStatusIdInput instead of being chosen from a spinner.
            returnIdInput = (EditText) findViewById(R.id.et_filterOrderRetId);
            returnOrderIdInput = (EditText) findViewById(R.id.et_filterRetOrderId);
            returnCustomerInput = (EditText) findViewById(R.id.et_filterOrderRetCustomer);
            returnProductInput = (EditText) findViewById(R.id.et_filterOrderRetProduct);
            returnModelInput = (EditText) findViewById(R.id.et_filterOrderRetModel);
            returnAddedDate = (TextView) findViewById(R.id.tv_filterDateByOrderRetAdd);
            returnAddedDate.setOnClickListener(this);
            returnModifiedDate = (TextView) findViewById(R.id.tv_filterDateByOrderRetMod);
            returnModifiedDate.setOnClickListener(this);
            returnStatusIdInput = (EditText) findViewById(R.id.et_filterOrderRetStatusId);
            returnSortSpinner = (Spinner) findViewById(R.id.sp_filterOrderRetOrdering);
            applyReturnButton = (Button) findViewById(R.id.btn_applyOrderRetFilter);
            applyReturnButton.setOnClickListener(this);

            // Several keys are shared with other screens: FILTER_ORDER_ID, FITLER_CUSTOMER,
            // FILTER_PRODUCT_NAME, FITLER_DATE_ADDED and FITLER_DATE_MODIFIED. Applying or
            // resetting the order, product or customer filter therefore changes what appears here.
            returnIdInput.setText(preferences.getString2("FILTER_RETURN_ID"));
            returnOrderIdInput.setText(preferences.getString2("FILTER_ORDER_ID"));
            returnCustomerInput.setText(preferences.getString2("FITLER_CUSTOMER"));
            returnProductInput.setText(preferences.getString2("FILTER_PRODUCT_NAME"));
            returnModelInput.setText(preferences.getString2("FILTER_MODEL"));
            returnStatusIdInput.setText(preferences.getString2("FILTER_RETURN_STATUS_ID"));
            returnAddedDate.setText(preferences.getString2("FITLER_DATE_ADDED"));
            returnModifiedDate.setText(preferences.getString2("FITLER_DATE_MODIFIED"));
            // The return sort spinner has sixteen non-placeholder positions, mapped to eight
            // columns in onClick.
            if (preferences.getString2("FILTER_SORT_ORDER_RETURN").equals("")) {
                returnSortSpinner.setSelection(0);
            } else {
                returnSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER_RETURN")));
            }
        }
        else if(filterType.equals("CUSTOMER")){
            // Customer screen: the group spinner has an adapter from appController.customerGroups,
            // while the status, approved and sort spinners are only restored and read by position
            // and text.
            customerNameInput=(EditText)findViewById(R.id.et_filterCustName);
            customerEmailInput=(EditText)findViewById(R.id.et_filterCustEmail);
            customerGroupSpinner=(Spinner)findViewById(R.id.sp_filterCustGroup);

            customerApproveLayout=(LinearLayout)findViewById(R.id.ly_cust_approve);
            customerApprovedSpinner=(Spinner)findViewById(R.id.sp_filterCustapprove);

            customerIpInput=(EditText)findViewById(R.id.et_filterCustIp);
            customerDateAdded=(TextView)findViewById(R.id.tv_filterCustDateAdded);
            customerDateAdded.setOnClickListener(this);
            customerStatusSpinner=(Spinner)findViewById(R.id.sp_filterCustStatus);
            customerSortSpinner=(Spinner)findViewById(R.id.sp_filterCustOrdering);
            applyCustomerButton=(Button)findViewById(R.id.btn_applyCustFilter);
            applyCustomerButton.setOnClickListener(this);

            if(appController.version<2302){  // the approve filter is shown only below 2302
                // GONE removes the row from the layout entirely. The spinner inside it is still
                // restored here and still read on apply whichever visibility applies.
                customerApproveLayout.setVisibility(View.VISIBLE);
            }
            else{
                customerApproveLayout.setVisibility(View.GONE);
            }
            // FITLER_DATE_ADDED is shared with the order and return screens, so the customer date
            // field can show a date applied on either of them.
            customerNameInput.setText(preferences.getString2("CUSTOMER_NAME"));
            customerEmailInput.setText(preferences.getString2("CUSTOMER_EMAIL"));
            customerIpInput.setText(preferences.getString2("CUSTOMER_IP"));
            customerDateAdded.setText(preferences.getString2("FITLER_DATE_ADDED"));

            // The group spinner writes selectedStatusId, the same field the status spinners use on
            // other screens; apply sends it under the CUSTOMER_GROUP extra.
            OptionSpinnerAdapter adapter=new OptionSpinnerAdapter(FilterActivity.this,appController.customerGroups);
            customerGroupSpinner.setAdapter(adapter);
            customerGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 0){
                        selectedStatusId="";

                    }
                    else{
                        TextView textView=(TextView)view.findViewById(R.id.tv_id);
                        selectedStatusId=textView.getText().toString();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The group position is restored after the listener, so selectedStatusId holds the
            // group id of the restored row.
            if(preferences.getString2("CUSTOMER_GROUP").equals("")){
                customerGroupSpinner.setSelection(0);
            }
            else{
                customerGroupSpinner.setSelection(Integer.parseInt(preferences.getString2("CUSTOMER_GROUP")));
            }
            if(preferences.getString2("CUSTOMER_STATUS").equals("")){
                customerStatusSpinner.setSelection(0);
            }
            else{
                customerStatusSpinner.setSelection(Integer.parseInt(preferences.getString2("CUSTOMER_STATUS")));
            }

            // The approved spinner is restored even when its row is hidden, which keeps a position
            // saved under an older version in place.
            if (preferences.getString2("CUSTOMER_APPROVED").equals("")) {
                customerApprovedSpinner.setSelection(0);
            } else {
                customerApprovedSpinner.setSelection(Integer.parseInt(preferences.getString2("CUSTOMER_APPROVED")));
            }

            // Position 0 of the customer sort spinner is expected to read "Select", which apply
            // uses to send an empty order.
            if(preferences.getString2("FILTER_SORT_CUSTOMER").equals("")){
                customerSortSpinner.setSelection(0);
            }
            else{
                customerSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_CUSTOMER")));
            }

        }
        else if(filterType.equals("CATEGRORIES")||filterType.equals("MANUFACURTERS")||filterType.equals("INFORMATION")){
            // Categories, manufacturers and information share one form with a name input and a
            // sort spinner. Only the preference keys differ by type, and apply returns the same
            // FILTER_BY_NAME extra for all three.
            categoryNameInput=(EditText)findViewById(R.id.et_filterCatName);
            categorySortSpinner=(Spinner)findViewById(R.id.sp_filterCatOrdering);
            applyCategoryButton=(Button)findViewById(R.id.btn_applyCatFilter);
            applyCategoryButton.setOnClickListener(this);

            if(filterType.equals("CATEGRORIES")) {
                // FILTER_BY_CATEGORY_NAME is also read for the information type below, so the name
                // last applied on either of those two screens prefills both.
                categoryNameInput.setText(preferences.getString2("FILTER_BY_CATEGORY_NAME"));
                if (preferences.getString2("FILTER_SORT_ORDER_CATEGORY").equals("")) {
                    categorySortSpinner.setSelection(0);
                } else {
                    categorySortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER_CATEGORY")));
                }
            }
            else if(filterType.equals("MANUFACURTERS")){
                // Manufacturers keep separate name and sort keys, so they share nothing with the
                // other two list types.
                categoryNameInput.setText(preferences.getString2("FILTER_BY_MANU_NAME"));
                if (preferences.getString2("FILTER_SORT_ORDER_MANU").equals("")) {
                    categorySortSpinner.setSelection(0);
                } else {
                    categorySortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER_MANU")));
                }
            }
            else if(filterType.equals("INFORMATION")){
                // The name comes from the category key, while the sort position comes from its own
                // FILTER_SORT_ORDER_INFO key.
                categoryNameInput.setText(preferences.getString2("FILTER_BY_CATEGORY_NAME"));
                if (preferences.getString2("FILTER_SORT_ORDER_INFO").equals("")) {
                    categorySortSpinner.setSelection(0);
                } else {
                    categorySortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER_INFO")));
                }
            }


        }
        else if(filterType.equals("BANNER")){
            // Banner screen: one name input and one sort spinner, saved under banner-only keys.
            bannerNameInput=(EditText)findViewById(R.id.et_filterBannerName);
            bannerSortSpinner=(Spinner)findViewById(R.id.sp_filterBannerOrdering);
            applyBannerButton=(Button)findViewById(R.id.btn_applyBannerFilter);
            applyBannerButton.setOnClickListener(this);

            bannerNameInput.setText(preferences.getString2("FILTER_BY_BANNER_NAME"));
            if(preferences.getString2("FILTER_SORT_ORDER_BANNER").equals("")){
                bannerSortSpinner.setSelection(0);
            }
            else{
                bannerSortSpinner.setSelection(Integer.parseInt(preferences.getString2("FILTER_SORT_ORDER_BANNER")));
            }
        }

        // Second pass over the same types: it shows the chosen root layout and sets the other
        // listed layouts GONE. A type that matches no branch changes no visibility and leaves
        // every layout as the layout file defines it.
        if(filterType.equals("ORDER")){
            orderLayout.setVisibility(View.VISIBLE);
            productLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
        else if(filterType.equals("PRODUCT")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
        else if(filterType.equals("REVIEWS")){
            orderLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
        else if(filterType.equals("PRODUCT_RETURN")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
        else if(filterType.equals("CUSTOMER")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
        else if(filterType.equals("CATEGRORIES")||filterType.equals("MANUFACURTERS")||filterType.equals("INFORMATION")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
        }
        else if(filterType.equals("BANNER")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
        }
        else if (filterType.equals("PURCHASE_PRODUCT")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.VISIBLE);

        }
        else if (filterType.equals("ORDER_REPORT ")){
            orderLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            // orderReportLayout's visibility is set only in this branch; the other branches leave
            // it as the layout file defines it.
            orderReportLayout.setVisibility(View.VISIBLE);

        }

    }
    /**
     * Adds the refresh item (menu_refresh) to the toolbar; onOptionsItemSelected handles it as
     * "reset this screen's filter".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Two items are handled: the up arrow goes back through onBackPressed, and refresh empties the
     * current screen's views and preference keys without closing the activity or setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Leaves through the normal back path; no setResult call is made here.
                onBackPressed();
                break;
            case R.id.menu_refresh:
                // Each branch resets the same views that onCreate bound for that type, so only the
                // active screen's fields are touched. Spinners go back to position 0 and their
                // stored positions are cleared, so the next onCreate also shows position 0.
                if(filterType.equals("ORDER")){
                    orderStatusSpinner.setSelection(0);
                    orderSortSpinner.setSelection(0);
                    orderIdInput.setText("");
                    orderCustomerInput.setText("");
                    orderTotalInput.setText("");
                    orderAddedDate.setText("");
                    orderModifiedDate.setText("");

                    // Clearing FITLER_CUSTOMER, FITLER_DATE_ADDED and FITLER_DATE_MODIFIED also
                    // empties the return screen's matching fields, and FITLER_DATE_ADDED the
                    // customer screen's, the next time those screens open.
                    preferences.clearString("FILER_STATUS_ID");
                    preferences.clearString("FITLER_ORDER_ID");
                    preferences.clearString("FITLER_CUSTOMER");
                    preferences.clearString("FITLER_DATE_ADDED");
                    preferences.clearString("FITLER_DATE_MODIFIED");
                    preferences.clearString("FITLER_TOTAL");
                    preferences.clearString("FILTER_SORT_ORDER");
                }
                else if(filterType.equals("PRODUCT")){
                    productNameInput.setText("");
                    productModelInput.setText("");
                    productQuantityInput.setText("");
                    productPriceInput.setText("");
                    productStatusSpinner.setSelection(0);
                    productStoreSpinner.setSelection(0);
                    productSortSpinner.setSelection(0);

                    // Clearing FILTER_PRODUCT_NAME also removes the product name the return screen
                    // prefills from the same key.
                    preferences.clearString("FILTER_PRODUCT_NAME");
                    preferences.clearString("FILTER_PRODUCT_MODEL");
                    preferences.clearString("FILTER_PRODUCT_QUANTITY");
                    preferences.clearString("FILTER_PRODUCT_PEICE");
                    preferences.clearString("FILTER_PRODUCT_STATUS");
                    preferences.clearString("FILTER_PROD_STORE");
                    preferences.clearString("FILTER_SORT_PRODUCT_NAME");
                }
                else if (filterType.equals("PURCHASE_PRODUCT")){
                    purchaseEndDate.setText("");
                    purchaseStartDate.setText("");
                    purchaseNameInput.setText("");
                    purchaseModelInput.setText("");
                    purchaseQuantityInput.setText("");
                    purchaseTotalInput.setText("");
                    purchaseSortSpinner.setSelection(0);
                    purchaseStatusSpinner.setSelection(0);

                    // Every key the purchase apply writes is cleared here, so a reopened purchase
                    // filter starts empty.
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_DATESTART");
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_DATEEND");
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_STATUS");
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_NAME");
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_MODEL");
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_QUNTITY");
                    preferences.clearString("FILTER_PRODUCT_PURCHASE_TOTAL");
                    preferences.clearString("FILTER_SORT_PRODUCT_PURCHASE_NAME");

                }
                else if (filterType.equals("ORDER_REPORT ")){
                    reportStartDate.setText("");
                    reportEndDate.setText("");
                    reportOrdersInput.setText("");
                    reportTitleInput.setText("");
                    reportTaxInput.setText("");
                    reportTotalsInput.setText("");
                    reportProductInput.setText("");
                    reportSortSpinner.setSelection(0);
                    reportGroupSpinner.setSelection(0);
                    reportStatusSpinner.setSelection(0);

                    // Uses the same spaced key strings as onCreate and the apply case, so the
                    // values stored there are the ones removed.
                    preferences.clearString(" FILTER_ORDER_REPORT_DATE_START");
                    preferences.clearString("FILTER_ORDER_REPORT_DATE_END ");
                    preferences.clearString("FILTER_ORDER_REPORT_PRODUCT");
                    preferences.clearString("FILTER_ORDER_REPORT_ORDERS");
                    preferences.clearString("FILTER_ORDER_REPORT_TAX ");
                    preferences.clearString("FILTER_ORDER_REPORT_TOTAL");
                    preferences.clearString("FILTER_ORDER_REPORT_TITLE");
                    preferences.clearString("FILTER_SORT_ORDER_REPORT_NAME");
                    preferences.clearString("FILTER_ORDER_REPORT_GRP");
                    preferences.clearString("FILTER_ORDER_REPORT_STATUS");
                }
                else if(filterType.equals("REVIEWS")){
                    reviewAuthorInput.setText("");
                    reviewProductInput.setText("");
                    reviewDateView.setText("");
                    reviewStatusSpinner.setSelection(0);
                    reviewSortSpinner.setSelection(0);

                    // Resets all five review keys the review apply writes, including the date that
                    // showDatePicker filled.
                    preferences.clearString("REVIEW_BY_AUTHER");
                    preferences.clearString("REVIEW_FOR_PRODUCT");
                    preferences.clearString("REVIEW_DATE");
                    preferences.clearString("REVIEW_STATUS");
                    preferences.clearString("FILTER_SORT_REVIEW");
                }
                else if(filterType.equals("PRODUCT_RETURN")) {
                    returnIdInput.setText("");
                    returnOrderIdInput.setText("");
                    returnCustomerInput.setText("");
                    returnProductInput.setText("");
                    returnModelInput.setText("");
                    returnStatusIdInput.setText("");
                    returnAddedDate.setText("");
                    returnModifiedDate.setText("");
                    returnSortSpinner.setSelection(0);

                    // Clears keys shared with the order, product and customer screens as well as
                    // the return-only ones.
                    preferences.clearString("FILTER_RETURN_ID");
                    preferences.clearString("FILTER_ORDER_ID");
                    preferences.clearString("FITLER_CUSTOMER");
                    preferences.clearString("FILTER_PRODUCT_NAME");
                    preferences.clearString("FILTER_MODEL");
                    preferences.clearString("FILTER_RETURN_STATUS_ID");
                    preferences.clearString("FITLER_DATE_ADDED");
                    preferences.clearString("FITLER_DATE_MODIFIED");
                    preferences.clearString("FILTER_SORT_ORDER_RETURN");
                }
                else if(filterType.equals("CUSTOMER")){
                    customerNameInput.setText("");
                    customerEmailInput.setText("");
                    customerGroupSpinner.setSelection(0);
                    customerIpInput.setText("");
                    customerDateAdded.setText("");
                    customerStatusSpinner.setSelection(0);
                    customerSortSpinner.setSelection(0);
                    // The approved spinner is reset whether or not its row is visible.
                    customerApprovedSpinner.setSelection(0);

                    preferences.clearString("CUSTOMER_NAME");
                    preferences.clearString("CUSTOMER_EMAIL");
                    preferences.clearString("CUSTOMER_GROUP");
                    preferences.clearString("CUSTOMER_APPROVED");
                    preferences.clearString("CUSTOMER_IP");
                    preferences.clearString("FITLER_DATE_ADDED");
                    preferences.clearString("CUSTOMER_STATUS");
                    preferences.clearString("FILTER_SORT_CUSTOMER");
                }
                else if(filterType.equals("CATEGRORIES")) {
                    categoryNameInput.setText("");
                    categorySortSpinner.setSelection(0);

                    // The category and information types share FILTER_BY_CATEGORY_NAME, so
                    // resetting either one clears the name for both; each keeps its own sort key.
                    preferences.clearString("FILTER_BY_CATEGORY_NAME");
                    preferences.clearString("FILTER_SORT_ORDER_CATEGORY");
                }
                else if(filterType.equals("MANUFACURTERS")){
                    categoryNameInput.setText("");
                    categorySortSpinner.setSelection(0);

                    preferences.clearString("FILTER_BY_MANU_NAME");
                    preferences.clearString("FILTER_SORT_ORDER_MANU");
                }
                else if(filterType.equals("INFORMATION")){
                    categoryNameInput.setText("");
                    categorySortSpinner.setSelection(0);

                    preferences.clearString("FILTER_BY_CATEGORY_NAME");
                    preferences.clearString("FILTER_SORT_ORDER_INFO");
                }
                else if(filterType.equals("BANNER")){
                    bannerNameInput.setText("");
                    bannerSortSpinner.setSelection(0);

                    preferences.clearString("FILTER_BY_BANNER_NAME");
                    preferences.clearString("FILTER_SORT_ORDER_BANNER");
                }

        }
        // The parent implementation runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each id belongs to one screen's view, and only that screen's views have listeners, so only
     * its cases can fire. Date fields either tag dateField and call showDatePicker, or pass their
     * TextView to datePickerHelper. Apply buttons follow one pattern: read inputs, map the sort
     * position to a column and a direction, setResult, save to preferences, finish.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.tv_filterDateByOrderAdd:
                // The tag is set before the dialog opens because dateSetListener reads it only
                // when the user confirms a date.
                dateField = "OrderAdded";
                showDatePicker();

                break;
            case R.id.tv_filterDateByOrderMod:
                dateField = "OrderModified";
                showDatePicker();

                break;
            case R.id.tv_filterDateByReviewAdd:
                dateField = "ReviewAdd";
                showDatePicker();
                break;
            case R.id.tv_filterDateByOrderRetAdd:
                // The target TextView goes straight to the helper, so these fields do not use
                // calendar or dateSetListener.
                datePickerHelper.showMaxDatePicker(FilterActivity.this,returnAddedDate);
                break;
            case R.id.tv_filterDateByOrderRetMod:
                datePickerHelper.showMaxDatePicker(FilterActivity.this,returnModifiedDate);
                break;
            case R.id.tv_filterCustDateAdded:
                datePickerHelper.showMaxDatePicker(FilterActivity.this,customerDateAdded);
                break;
            case R.id.btn_applyOrderFilter:
                // Sends selectedStatusId (the option id) as FILER_STATUS_ID, while the preference
                // of the same name below stores the spinner position. The same key therefore means
                // an id in the result and a row index in storage.
                Intent intent=new Intent();
                intent.putExtra("FILER_STATUS_ID",selectedStatusId);
                intent.putExtra("FITLER_ORDER_ID",orderIdInput.getText().toString());
                intent.putExtra("FITLER_CUSTOMER",orderCustomerInput.getText().toString());
                intent.putExtra("FITLER_DATE_ADDED",orderAddedDate.getText().toString());
                intent.putExtra("FITLER_DATE_MODIFIED",orderModifiedDate.getText().toString());
                intent.putExtra("FITLER_TOTAL",orderTotalInput.getText().toString());
                // Sort rows come in pairs per column after the placeholder: positions 1–2
                // customer, 3–4 o.date_added, 5–6 o.date_modified, 7–8 o.total. For example,
                // position 6 maps to o.date_modified, and the direction block below turns the even
                // position into DESC.
                if(orderSortSpinner.getSelectedItemPosition() == 1 ||orderSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","customer");
                }
                else if(orderSortSpinner.getSelectedItemPosition() == 3 ||orderSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","o.date_added");
                }
                else if(orderSortSpinner.getSelectedItemPosition() == 5 ||orderSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","o.date_modified");
                }
                else if(orderSortSpinner.getSelectedItemPosition() == 7 ||orderSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","o.total");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // Position 0 sends an empty direction, odd positions ASC and even positions DESC.
                // Only this screen tests position 0 directly; the others compare the row text with
                // "Select".
                if(orderSortSpinner.getSelectedItemPosition() == 0){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(orderSortSpinner.getSelectedItemPosition() == 1 ||orderSortSpinner.getSelectedItemPosition() == 3 ||
                        orderSortSpinner.getSelectedItemPosition() == 5 ||orderSortSpinner.getSelectedItemPosition() == 7){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                // The result is set before finish, so the caller receives these extras together
                // with RESULT_OK.
                setResult(RESULT_OK,intent);

                // Spinners are stored as positions so onCreate can restore them with setSelection;
                // text inputs are stored as typed.
                preferences.setString("FILER_STATUS_ID",String.valueOf(orderStatusSpinner.getSelectedItemPosition()));
                preferences.setString("FITLER_ORDER_ID",orderIdInput.getText().toString());
                preferences.setString("FITLER_CUSTOMER",orderCustomerInput.getText().toString());
                preferences.setString("FITLER_DATE_ADDED",orderAddedDate.getText().toString());
                preferences.setString("FITLER_DATE_MODIFIED",orderModifiedDate.getText().toString());
                preferences.setString("FITLER_TOTAL",orderTotalInput.getText().toString());
                preferences.setString("FILTER_SORT_ORDER",String.valueOf(orderSortSpinner.getSelectedItemPosition()));
                // finish does not end the method. The lines after it still run and empty the
                // inputs of the closing activity; this does not affect the extras already placed
                // in the Intent.
                finish();
                orderIdInput.setText("");
                orderCustomerInput.setText("");
                orderTotalInput.setText("");
                orderAddedDate.setText("");
                orderModifiedDate.setText("");

                break;
            case R.id.btn_applyProductFilter:
                intent=new Intent();
                intent.putExtra("FILTER_PRODUCT_NAME",productNameInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_PEICE",productPriceInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_MODEL",productModelInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_QUANTITY",productQuantityInput.getText().toString());
                // selectedStoreId is "" for the placeholder row or the store id text otherwise.
                // The store position is saved separately below.
                intent.putExtra("FILTER_PROD_STORE",selectedStoreId);
                // The status filter is dropped only when the selected text is exactly "Select
                // Status". Any other row is sent as its position number rather than an id, so
                // position 1 goes out as "1".
                if(productStatusSpinner.getSelectedItem().toString().equals("Select Status")){
                    intent.putExtra("FILTER_PRODUCT_STATUS","");
                }
                else {
                    intent.putExtra("FILTER_PRODUCT_STATUS", String.valueOf(productStatusSpinner.getSelectedItemPosition()));

                }

                // Seven column pairs: 1–2 pd.name, 3–4 p.model, 5–6 p.quantity, 7–8 p.price, 9–10
                // rating, 11–12 p.sort_order, 13–14 p.date_added. For example, position 10 maps to
                // rating, with DESC because 10 is not in the odd list.
                if(productSortSpinner.getSelectedItemPosition() == 1 ||productSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","pd.name");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 3 ||productSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","p.model");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 5 ||productSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","p.quantity");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 7 ||productSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","p.price");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 9 ||productSortSpinner.getSelectedItemPosition() == 10){
                    intent.putExtra("FITLER_SORT","rating");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 11 ||productSortSpinner.getSelectedItemPosition() == 12){
                    intent.putExtra("FITLER_SORT","p.sort_order");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 13 ||productSortSpinner.getSelectedItemPosition() == 14){
                    intent.putExtra("FITLER_SORT","p.date_added");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // An empty order depends on the placeholder row reading exactly "Select".
                // Positions 1, 3, 5, 7, 9, 11 and 13 give ASC; any other position gives DESC.
                if(productSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(productSortSpinner.getSelectedItemPosition() == 1 ||productSortSpinner.getSelectedItemPosition() == 3 ||
                        productSortSpinner.getSelectedItemPosition() == 5 ||productSortSpinner.getSelectedItemPosition() == 7 ||
                        productSortSpinner.getSelectedItemPosition() == 9 || productSortSpinner.getSelectedItemPosition() == 11 ||
                        productSortSpinner.getSelectedItemPosition() == 13){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                setResult(RESULT_OK,intent);

                preferences.setString("FILTER_PRODUCT_NAME",productNameInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_MODEL",productModelInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_PEICE",productPriceInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_QUANTITY",productQuantityInput.getText().toString());
                // Store, status and sort are all stored as positions, whereas the result sent the
                // store id and the status position.
                preferences.setString("FILTER_PROD_STORE",String.valueOf(productStoreSpinner.getSelectedItemPosition()));
                preferences.setString("FILTER_PRODUCT_STATUS",String.valueOf(productStatusSpinner.getSelectedItemPosition()));
                preferences.setString("FILTER_SORT_PRODUCT_NAME",String.valueOf(productSortSpinner.getSelectedItemPosition()));
                finish();
                productNameInput.setText("");
                productQuantityInput.setText("");
                productModelInput.setText("");
                productPriceInput.setText("");
                break;
            case R.id.btn_applyPurchProductFilter:
                intent=new Intent();
                intent.putExtra("FILTER_PRODUCT_PURCHASE_NAME",purchaseNameInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_PURCHASE_DATESTART",purchaseStartDate.getText().toString());
                intent.putExtra("FILTER_PRODUCT_PURCHASE_DATEEND",purchaseEndDate.getText().toString());
                intent.putExtra("FILTER_PRODUCT_PURCHASE_MODEL",purchaseModelInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_PURCHASE_QUNTITY",purchaseQuantityInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_PURCHASE_TOTAL",purchaseTotalInput.getText().toString());
                // The status goes out as the option id held in selectedStatusId, or "" for the
                // placeholder.
                intent.putExtra("FILTER_PRODUCT_PURCHASE_STATUS", selectedStatusId);

                 // Four column pairs: 1–2 name, 3–4 model, 5–6 total, 7–8 quantity. For example,
                 // position 6 sends total with DESC, and position 3 sends model with ASC.
                 if(purchaseSortSpinner.getSelectedItemPosition() == 1 ||purchaseSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","name");
                }
                else if(purchaseSortSpinner.getSelectedItemPosition() == 3 ||purchaseSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","model");
                }
                else if(purchaseSortSpinner.getSelectedItemPosition() == 5 ||purchaseSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","total");
                }
                else if(purchaseSortSpinner.getSelectedItemPosition() == 7 ||purchaseSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","quantity");
                }

                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // A "Select" row gives an empty order. Odd positions 1–7 give ASC, and every other
                // position gives DESC.
                if(purchaseSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(purchaseSortSpinner.getSelectedItemPosition() == 1 ||purchaseSortSpinner.getSelectedItemPosition() == 3 ||
                        purchaseSortSpinner.getSelectedItemPosition() == 5 ||purchaseSortSpinner.getSelectedItemPosition() == 7 ){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                setResult(RESULT_OK,intent);

                preferences.setString("FILTER_PRODUCT_PURCHASE_DATESTART",purchaseStartDate.getText().toString());
                preferences.setString("FILTER_PRODUCT_PURCHASE_DATEEND",purchaseEndDate.getText().toString());
                preferences.setString("FILTER_PRODUCT_PURCHASE_NAME",purchaseNameInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_PURCHASE_MODEL",purchaseModelInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_PURCHASE_QUNTITY",purchaseQuantityInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_PURCHASE_TOTAL",purchaseTotalInput.getText().toString());
                // Saved as the status spinner's position, while the result carried the id from
                // selectedStatusId.
                preferences.setString("FILTER_PRODUCT_PURCHASE_STATUS",String.valueOf(purchaseStatusSpinner.getSelectedItemPosition()));

                preferences.setString("FILTER_SORT_PRODUCT_PURCHASE_NAME",String.valueOf(purchaseSortSpinner.getSelectedItemPosition()));
                finish();
                purchaseStartDate.setText("");
                purchaseEndDate.setText("");
                purchaseNameInput.setText("");
                purchaseModelInput.setText("");
                purchaseQuantityInput.setText("");
                purchaseTotalInput.setText("");
                break;

            case R.id.btn_applyOrder_ReporFilter:
                intent=new Intent();
                // The two date keys and the tax key contain spaces. The caller has to read these
                // extras with the identical spaced strings.
                intent.putExtra("FILTER_ORDER_REPORT_STATUS",selectedStatusId);
                intent.putExtra(" FILTER_ORDER_REPORT_DATE_START",reportStartDate.getText().toString());
                intent.putExtra("FILTER_ORDER_REPORT_DATE_END ",reportEndDate.getText().toString());
                intent.putExtra("FILTER_ORDER_REPORT_ORDERS", reportOrdersInput.getText().toString());
                intent.putExtra("FILTER_ORDER_REPORT_PRODUCT", reportProductInput.getText().toString());
                intent.putExtra("FILTER_ORDER_REPORT_TAX ",reportTaxInput.getText().toString());
                intent.putExtra("FILTER_ORDER_REPORT_TITLE",reportTitleInput.getText().toString());
                intent.putExtra("FILTER_ORDER_REPORT_TOTAL",reportTotalsInput.getText().toString());
                // The group goes out as the selected row's text lowercased with the default
                // locale, so whatever the row displays is sent in lower case. The preference
                // further down keeps the position instead.
                intent.putExtra("FILTER_ORDER_REPORT_GRP", reportGroupSpinner.getSelectedItem().toString().toLowerCase());

                // Seven column pairs: 1–2 date_start, 3–4 date_end, 5–6 orders, 7–8 products, 9–10
                // tax, 11–12 total, 13–14 title. For example, position 14 sends title with DESC.
                if(reportSortSpinner.getSelectedItemPosition() == 1 ||reportSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","date_start");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 3 ||reportSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","date_end");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 5 ||reportSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","orders");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 7 ||reportSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","products");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 9 || reportSortSpinner.getSelectedItemPosition() == 10){
                    intent.putExtra("FITLER_SORT","tax");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 11 ||reportSortSpinner.getSelectedItemPosition() == 12){
                    intent.putExtra("FITLER_SORT","total");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 13 ||reportSortSpinner.getSelectedItemPosition() == 14){
                    intent.putExtra("FITLER_SORT","title");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // A "Select" row sends an empty order. Odd positions 1 to 13 send ASC, and all
                // others DESC.
                if(reportSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(reportSortSpinner.getSelectedItemPosition() == 1 ||reportSortSpinner.getSelectedItemPosition() == 3 ||
                        reportSortSpinner.getSelectedItemPosition() == 5 ||reportSortSpinner.getSelectedItemPosition() == 7 ||
                        reportSortSpinner.getSelectedItemPosition() == 9 ||reportSortSpinner.getSelectedItemPosition() == 11 ||
                        reportSortSpinner.getSelectedItemPosition() == 13 ){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                setResult(RESULT_OK,intent);

                preferences.setString(" FILTER_ORDER_REPORT_DATE_START",reportStartDate.getText().toString());
                preferences.setString("FILTER_ORDER_REPORT_DATE_END ",reportEndDate.getText().toString());
                preferences.setString("FILTER_ORDER_REPORT_ORDERS",reportOrdersInput.getText().toString());
                preferences.setString("FILTER_ORDER_REPORT_TITLE",reportTitleInput.getText().toString());
                preferences.setString("FILTER_ORDER_REPORT_TAX ",reportTaxInput.getText().toString());
                preferences.setString("FILTER_ORDER_REPORT_TOTAL",reportTotalsInput.getText().toString());
                preferences.setString("FILTER_ORDER_REPORT_PRODUCT", reportProductInput.getText().toString());
                // Group, status and sort are stored as positions so onCreate can select the same
                // rows again.
                preferences.setString("FILTER_ORDER_REPORT_GRP",String.valueOf(reportGroupSpinner.getSelectedItemPosition()));
                preferences.setString("FILTER_ORDER_REPORT_STATUS",String.valueOf(reportStatusSpinner.getSelectedItemPosition()));
                preferences.setString("FILTER_SORT_ORDER_REPORT_NAME",String.valueOf(reportSortSpinner.getSelectedItemPosition()));
                finish();
                reportStartDate.setText("");
                reportEndDate.setText("");
                reportOrdersInput.setText("");
                reportTitleInput.setText("");
                reportTaxInput.setText("");
                reportTotalsInput.setText("");
                reportProductInput.setText("");
                break;

            // The report and purchase date fields pass their own TextView, so each picker result
            // lands in the field that was tapped.
            case R.id.et_filterdatestart:
                datePickerHelper.showMaxDatePicker(FilterActivity.this,reportStartDate);
                break;
            case R.id.et_filterdateend:
                datePickerHelper.showMaxDatePicker(FilterActivity.this,reportEndDate);
                break;
            case R.id.et_filterpurchasedatestart:
                datePickerHelper.showMaxDatePicker(FilterActivity.this,purchaseStartDate);
                break;
            case R.id.et_filterpurchasedateend:
                datePickerHelper.showMaxDatePicker(FilterActivity.this,purchaseEndDate);
                break;
            case R.id.btn_applyReviewFilter:
                intent=new Intent();
                intent.putExtra("REVIEW_BY_AUTHER",reviewAuthorInput.getText().toString());
                intent.putExtra("REVIEW_FOR_PRODUCT",reviewProductInput.getText().toString());
                intent.putExtra("REVIEW_DATE",reviewDateView.getText().toString());
                // As on the product screen, only the "Select Status" text suppresses the filter,
                // and any other row is sent as its position number.
                if(reviewStatusSpinner.getSelectedItem().toString().equals("Select Status")){
                    intent.putExtra("REVIEW_STATUS","");
                }
                else {
                    intent.putExtra("REVIEW_STATUS", String.valueOf(reviewStatusSpinner.getSelectedItemPosition()));}

                // Five column pairs: 1–2 pd.name, 3–4 r.author, 5–6 r.rating, 7–8 r.status, 9–10
                // r.date_added. For example, position 7 sends r.status with ASC.
                if(reviewSortSpinner.getSelectedItemPosition() == 1 || reviewSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","pd.name");
                }
                else if(reviewSortSpinner.getSelectedItemPosition() == 3 ||reviewSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","r.author");
                }
                else if(reviewSortSpinner.getSelectedItemPosition() == 5 ||reviewSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","r.rating");
                }
                else if(reviewSortSpinner.getSelectedItemPosition() == 7 ||reviewSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","r.status");
                }
                else if(reviewSortSpinner.getSelectedItemPosition() == 9 ||reviewSortSpinner.getSelectedItemPosition() == 10){
                    intent.putExtra("FITLER_SORT","r.date_added");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // A "Select" row gives an empty order. Odd positions 1–9 give ASC, and the rest
                // DESC.
                if(reviewSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(reviewSortSpinner.getSelectedItemPosition() == 1 ||reviewSortSpinner.getSelectedItemPosition() == 3 ||
                        reviewSortSpinner.getSelectedItemPosition() == 5 ||reviewSortSpinner.getSelectedItemPosition() == 7 ||
                        reviewSortSpinner.getSelectedItemPosition() == 9){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }

                // The result is set first and the five review values are then stored, so the next
                // onCreate restores exactly what was sent.
                setResult(RESULT_OK,intent);
                preferences.setString("REVIEW_BY_AUTHER",reviewAuthorInput.getText().toString());
                preferences.setString("REVIEW_FOR_PRODUCT",reviewProductInput.getText().toString());
                preferences.setString("REVIEW_DATE",reviewDateView.getText().toString());
                preferences.setString("REVIEW_STATUS",String.valueOf(reviewStatusSpinner.getSelectedItemPosition()));

                preferences.setString("FILTER_SORT_REVIEW",String.valueOf(reviewSortSpinner.getSelectedItemPosition()));
                finish();
                // Only the two text inputs are emptied after finish; the date and spinners are
                // left as they were on the closing screen.
                reviewAuthorInput.setText("");
                reviewProductInput.setText("");
                break;
            case R.id.btn_applyOrderRetFilter:
                intent=new Intent();
                // The return status id is sent as typed text, since this screen has no status
                // spinner.
                intent.putExtra("FILTER_RETURN_ID",returnIdInput.getText().toString());
                intent.putExtra("FILTER_ORDER_ID",returnOrderIdInput.getText().toString());
                intent.putExtra("FITLER_CUSTOMER",returnCustomerInput.getText().toString());
                intent.putExtra("FILTER_PRODUCT_NAME",returnProductInput.getText().toString());
                intent.putExtra("FILTER_MODEL",returnModelInput.getText().toString());
                intent.putExtra("FILTER_RETURN_STATUS_ID",returnStatusIdInput.getText().toString());
                intent.putExtra("FITLER_DATE_ADDED",returnAddedDate.getText().toString());
                intent.putExtra("FITLER_DATE_MODIFIED",returnModifiedDate.getText().toString());
                // Eight column pairs: 1–2 r.order_id, 3–4 r.return_id, 5–6 customer, 7–8 product,
                // 9–10 model, 11–12 status, 13–14 r.date_added, 15–16 r.date_modified. For
                // example, position 15 sends r.date_modified with ASC.
                if(returnSortSpinner.getSelectedItemPosition() == 1 ||returnSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","r.order_id");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 3 ||returnSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","r.return_id");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 5 ||returnSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","customer");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 7 ||returnSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","product");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 9 ||returnSortSpinner.getSelectedItemPosition() == 10){
                    intent.putExtra("FITLER_SORT","model");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 11 ||returnSortSpinner.getSelectedItemPosition() == 12){
                    intent.putExtra("FITLER_SORT","status");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 13 ||returnSortSpinner.getSelectedItemPosition() == 14){
                    intent.putExtra("FITLER_SORT","r.date_added");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 15 ||returnSortSpinner.getSelectedItemPosition() == 16){
                    intent.putExtra("FITLER_SORT","r.date_modified");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // A "Select" row gives an empty order. Odd positions 1 to 15 give ASC, and every
                // other position DESC.
                if(returnSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(returnSortSpinner.getSelectedItemPosition() == 1 ||returnSortSpinner.getSelectedItemPosition() == 3 ||
                        returnSortSpinner.getSelectedItemPosition() == 5 ||returnSortSpinner.getSelectedItemPosition() == 7 ||
                        returnSortSpinner.getSelectedItemPosition() == 9 || returnSortSpinner.getSelectedItemPosition() == 11
                        ||returnSortSpinner.getSelectedItemPosition() == 13 ||returnSortSpinner.getSelectedItemPosition() == 15){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                setResult(RESULT_OK,intent);
                // These saves overwrite keys the order, product and customer screens also read,
                // such as FILTER_PRODUCT_NAME and FITLER_DATE_ADDED.
                preferences.setString("FILTER_RETURN_ID",returnIdInput.getText().toString());
                preferences.setString("FILTER_ORDER_ID",returnOrderIdInput.getText().toString());
                preferences.setString("FITLER_CUSTOMER",returnCustomerInput.getText().toString());
                preferences.setString("FILTER_PRODUCT_NAME",returnProductInput.getText().toString());
                preferences.setString("FILTER_MODEL",returnModelInput.getText().toString());
                preferences.setString("FILTER_RETURN_STATUS_ID",returnStatusIdInput.getText().toString());
                preferences.setString("FITLER_DATE_ADDED",returnAddedDate.getText().toString());
                preferences.setString("FITLER_DATE_MODIFIED",returnModifiedDate.getText().toString());
                preferences.setString("FILTER_SORT_ORDER_RETURN",String.valueOf(returnSortSpinner.getSelectedItemPosition()));
                finish();
                returnIdInput.setText("");
                returnOrderIdInput.setText("");
                returnCustomerInput.setText("");
                returnProductInput.setText("");
                returnModelInput.setText("");
                returnStatusIdInput.setText("");
                returnAddedDate.setText("");
                returnModifiedDate.setText("");
                break;
            case R.id.btn_applyCustFilter:
                // The check runs only when the trimmed input is non-empty. matches needs the whole
                // text to fit: one to four dot-separated groups of one to three digits, where the
                // text may end right after a dot. So "192.168" and "10.0.0." pass, "1.2.3.4.5" and
                // "a.b" fail, and " 10" fails because of its leading space. Group values are not
                // range-checked, so "999.1" passes.
                if(!(customerIpInput.getText().toString().trim().length()==0) && !customerIpInput.getText().toString().matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")){
                    customerIpInput.setError("Please add valid IP");
                    customerIpInput.requestFocus();
                    // Leaving the switch here skips setResult and finish, so the screen stays open
                    // with the error shown on the IP field.
                    break;
                }
                intent=new Intent();
                intent.putExtra("CUSTOMER_NAME",customerNameInput.getText().toString());
                intent.putExtra("CUSTOMER_EMAIL",customerEmailInput.getText().toString());
                intent.putExtra("CUSTOMER_IP",customerIpInput.getText().toString());
                intent.putExtra("FITLER_DATE_ADDED",customerDateAdded.getText().toString());
                // selectedStatusId holds the group id here, because the customer group spinner is
                // the one that writes it on this screen.
                intent.putExtra("CUSTOMER_GROUP", selectedStatusId);
                if(customerStatusSpinner.getSelectedItem().toString().equals("Select Status")) {
                    intent.putExtra("CUSTOMER_STATUS", "");
                }
                else{
                    intent.putExtra("CUSTOMER_STATUS", String.valueOf(customerStatusSpinner.getSelectedItemPosition()));
                }

                // The approved value is sent whenever the selected text is not "Select", whether
                // or not its row is visible.
                if (customerApprovedSpinner.getSelectedItem().toString().equals("Select")) {
                    intent.putExtra("CUSTOMER_APPROVED", "");
                } else {
                    intent.putExtra("CUSTOMER_APPROVED", String.valueOf(customerApprovedSpinner.getSelectedItemPosition()));
                }


                // Six column pairs: 1–2 name, 3–4 c.email, 5–6 customer_group, 7–8 c.status, 9–10
                // c.ip, 11–12 c.date_added. For example, position 9 sends c.ip with ASC.
                if(customerSortSpinner.getSelectedItemPosition() == 1 ||customerSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","name");
                }
                else if(customerSortSpinner.getSelectedItemPosition() == 3 ||customerSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","c.email");
                }
                else if(customerSortSpinner.getSelectedItemPosition() == 5 ||customerSortSpinner.getSelectedItemPosition() == 6){
                    intent.putExtra("FITLER_SORT","customer_group");
                }
                else if(customerSortSpinner.getSelectedItemPosition() == 7 ||customerSortSpinner.getSelectedItemPosition() == 8){
                    intent.putExtra("FITLER_SORT","c.status");
                }
                else if(customerSortSpinner.getSelectedItemPosition() == 9 ||customerSortSpinner.getSelectedItemPosition() == 10){
                    intent.putExtra("FITLER_SORT","c.ip");
                }
                else if(customerSortSpinner.getSelectedItemPosition() == 11 ||customerSortSpinner.getSelectedItemPosition() == 12){
                    intent.putExtra("FITLER_SORT","c.date_added");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                // A "Select" row sends an empty order. Odd positions 1–11 send ASC, and the rest
                // DESC.
                if(customerSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(customerSortSpinner.getSelectedItemPosition() == 1 ||customerSortSpinner.getSelectedItemPosition() == 3 ||
                        customerSortSpinner.getSelectedItemPosition() == 5 ||customerSortSpinner.getSelectedItemPosition() == 7 ||
                        customerSortSpinner.getSelectedItemPosition() == 9 || customerSortSpinner.getSelectedItemPosition() == 11){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                setResult(RESULT_OK,intent);
                preferences.setString("CUSTOMER_NAME",customerNameInput.getText().toString());
                preferences.setString("CUSTOMER_EMAIL",customerEmailInput.getText().toString());

                // The group is saved as a position, while the result sent the group id taken from
                // selectedStatusId.
                preferences.setString("CUSTOMER_GROUP", String.valueOf(customerGroupSpinner.getSelectedItemPosition()));

                preferences.setString("CUSTOMER_APPROVED", String.valueOf(customerApprovedSpinner.getSelectedItemPosition()));

                preferences.setString("CUSTOMER_IP",customerIpInput.getText().toString());
                preferences.setString("FITLER_DATE_ADDED",customerDateAdded.getText().toString());
                preferences.setString("CUSTOMER_STATUS",String.valueOf(customerStatusSpinner.getSelectedItemPosition()));
                preferences.setString("FILTER_SORT_CUSTOMER",String.valueOf(customerSortSpinner.getSelectedItemPosition()));
                finish();
                customerNameInput.setText("");
                customerEmailInput.setText("");
                customerIpInput.setText("");
                customerDateAdded.setText("");
                break;
            case R.id.btn_applyCatFilter:
                intent=new Intent();
                // All three list types return the name under the same FILTER_BY_NAME extra; only
                // the preference keys below depend on filterType.
                intent.putExtra("FILTER_BY_NAME",categoryNameInput.getText().toString());
                // Two column pairs: 1–2 name, 3–4 sort_order. For example, position 4 sends
                // sort_order, and DESC because only 1 and 3 give ASC below.
                if(categorySortSpinner.getSelectedItemPosition() == 1 ||categorySortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","name");
                }
                else if(categorySortSpinner.getSelectedItemPosition() == 3 ||categorySortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","sort_order");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                if(categorySortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(categorySortSpinner.getSelectedItemPosition() == 1 ||categorySortSpinner.getSelectedItemPosition() == 3
                        ){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }
                // To save the filter condition here.
                if(filterType.equals("CATEGRORIES")) {
                    // Category and information both write FILTER_BY_CATEGORY_NAME, so the last
                    // name applied on either screen prefills both.
                    preferences.setString("FILTER_BY_CATEGORY_NAME", categoryNameInput.getText().toString());
                    preferences.setString("FILTER_SORT_ORDER_CATEGORY", String.valueOf(categorySortSpinner.getSelectedItemPosition()));
                }
                else if(filterType.equals("MANUFACURTERS")){
                    preferences.setString("FILTER_BY_MANU_NAME", categoryNameInput.getText().toString());
                    preferences.setString("FILTER_SORT_ORDER_MANU",String.valueOf(categorySortSpinner.getSelectedItemPosition()));
                }
                else if(filterType.equals("INFORMATION")){
                    preferences.setString("FILTER_BY_CATEGORY_NAME",categoryNameInput.getText().toString());
                    preferences.setString("FILTER_SORT_ORDER_INFO",String.valueOf(categorySortSpinner.getSelectedItemPosition()));
                }
                // Here the preferences are written before setResult and finish, unlike the other
                // screens; the extras sent are the same either way.
                setResult(RESULT_OK,intent);
                finish();

                break;
            case R.id.btn_applyBannerFilter:
                intent=new Intent();
                // Banners return their name under the same FILTER_BY_NAME extra that the category
                // form uses.
                intent.putExtra("FILTER_BY_NAME",bannerNameInput.getText().toString());
                // Two column pairs: 1–2 name, 3–4 status. Positions 1 and 4 send ASC and all other
                // non-"Select" rows DESC, so position 2 gives name DESC and position 3 gives
                // status DESC.
                if(bannerSortSpinner.getSelectedItemPosition() == 1 ||bannerSortSpinner.getSelectedItemPosition() == 2){
                    intent.putExtra("FITLER_SORT","name");
                }
                else if(bannerSortSpinner.getSelectedItemPosition() == 3 ||bannerSortSpinner.getSelectedItemPosition() == 4){
                    intent.putExtra("FITLER_SORT","status");
                }
                else {
                    intent.putExtra("FITLER_SORT","");
                }
                if(bannerSortSpinner.getSelectedItem().toString().equals("Select")){
                    intent.putExtra("FITLER_ORDER","");
                }
                else if(bannerSortSpinner.getSelectedItemPosition() == 1 || bannerSortSpinner.getSelectedItemPosition() == 4
                        ){
                    intent.putExtra("FITLER_ORDER","ASC");
                }
                else {
                    intent.putExtra("FITLER_ORDER","DESC");
                }

                setResult(RESULT_OK,intent);
                // The banner name and sort position are stored under banner-only keys, so no other
                // screen reads them.
                preferences.setString("FILTER_BY_BANNER_NAME",bannerNameInput.getText().toString());
                preferences.setString("FILTER_SORT_ORDER_BANNER",String.valueOf(bannerSortSpinner.getSelectedItemPosition()));
                finish();

                break;
        }
    }
    /**
     * Opens the shared date dialog on calendar's current date. The result arrives through
     * dateSetListener, which fills whichever field dateField names.
     */
    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The upper bound is the moment the dialog opens, so days after today cannot be chosen in
        // the picker.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}
