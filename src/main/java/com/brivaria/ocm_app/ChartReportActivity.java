/*
 * Shows one of six server reports as a bar chart: sales, order counts, returns, shipping, order
 * status or registered customers. A tap on a category sets chartType and restores that type's
 * saved filter, then bindViews clears the shared lists and calls the matching load method. That
 * method posts the session token, user id and filter group, with the saved cookie as a header. Its
 * Retrofit callback fills entries, xLabels, stackLabels and currency, then renderChart builds the
 * chart from those fields. The filter menu passes the last raw answer to FilterForChartReport, and
 * its result stores a new filter and reloads, so the lists must be cleared before each load and
 * read only after the callback fills them.
 */
package com.brivaria.ocm_app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.snackbar.Snackbar;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Inherits replaceContent and setTitleRes, which onCreate uses to place this screen's layout and
 * title.
 */
public class ChartReportActivity extends DrawerDashboardActivity {

    /**
     * Holds only the most recently built bar; the full set of bars lives in entries.
     */
    BarEntry currentEntry;
    PrefsHelper sessionHelper;
    LinearLayout saleReportLayout, orderCountLayout, reportReturnLayout, shippingReportLayout, orderStatusLayout, registerCustomerLayout;
    BarChart barChart;
    BarData barData;
    View rootView;
    CardView buttonCard;
    /**
     * This holds the display label for each bar, indexed by the bar's x position. Each answer
     * gets a new array with one slot per point it lists, so a range of any length fits and no
     * label of an earlier chart is kept.
     */
    String[] stackLabels = new String[50];
    /**
     * Emptied by bindViews and replaced by renderChart with a list holding the one data set it
     * builds.
     */
    ArrayList dataSets = new ArrayList<>();
    /**
     * Display text for each bar, indexed by the bar's x position; the x-axis formatter in
     * renderChart reads it.
     */
    ArrayList xLabels = new ArrayList<>();
    ArrayList entries = new ArrayList<>();
    /**
     * Receives each bar's index alongside xLabels, so both lists grow together for every point
     * added.
     */
    ArrayList xValues = new ArrayList<>();
    TextView chartNameText;
    /**
     * filterGroup is the key sent as filter_group, and filterLabel is the matching display text
     * shown in the no-data message. chartType picks the loader and responseJson keeps the last raw
     * answer, which is null until an answer arrives.
     */
    String filterGroup = "last_week", filterLabel = "Last Week", chartType = "sales", responseJson;
    /**
     * Remembers the filter chosen for each chart type, so switching away and back restores that
     * chart's last filter rather than the one used by the chart shown before.
     */
    HashMap<String, String> filterGroups = new HashMap<>();
    HashMap<String, String> filterLabels = new HashMap<>();

    String requestTag = "string_req";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_chart_report, null, false);
        replaceContent(rootView);
        sessionHelper = new PrefsHelper(this);
        setTitleRes(R.string.drawer_chart_report);

        buttonCard = rootView.findViewById(R.id.ly_button);
        barChart = rootView.findViewById(R.id.chart);
        chartNameText = findViewById(R.id.txt_chart_name);


        saleReportLayout = findViewById(R.id.ly_sale_report);
        saleReportLayout.setOnClickListener(categoryClickListener);
        orderCountLayout = findViewById(R.id.ly_order_count);
        orderCountLayout.setOnClickListener(categoryClickListener);
        reportReturnLayout = findViewById(R.id.ly_report_return);
        reportReturnLayout.setOnClickListener(categoryClickListener);
        shippingReportLayout = findViewById(R.id.ly_shipping_report);
        shippingReportLayout.setOnClickListener(categoryClickListener);
        orderStatusLayout = findViewById(R.id.ly_order_status);
        orderStatusLayout.setOnClickListener(categoryClickListener);
        registerCustomerLayout = findViewById(R.id.ly_register_customer);
        registerCustomerLayout.setOnClickListener(categoryClickListener);


        // Every type starts at last_week, matching the field defaults, so a chart opened for the
        // first time asks for last week's data.
        filterGroups.put("sales", "last_week");
        filterGroups.put("order_count", "last_week");
        filterGroups.put("report_return", "last_week");
        filterGroups.put("shipping", "last_week");
        filterGroups.put("order_status", "last_week");
        filterGroups.put("register_customer", "last_week");

        filterLabels.put("sales", "Last Week");
        filterLabels.put("order_count", "Last Week");
        filterLabels.put("report_return", "Last Week");
        filterLabels.put("shipping", "Last Week");
        filterLabels.put("order_status", "Last Week");
        filterLabels.put("register_customer", "Last Week");

        // The first load uses the default chartType "sales".
        bindViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter screen is opened only once an answer is held, because it receives the raw
        // response and the current group. Request code 9 is the one onActivityResult checks for.
        if (item.getItemId() == R.id.menu_filter) {
            if (responseJson != null)
                startActivityForResult(new Intent(this, FilterForChartReport.class)
                        .putExtra("data", responseJson)
                        .putExtra("filter", filterGroup)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 9
                );
            else {
                // Shown while no answer is held, for example right after a category tap and before
                // its request completes.
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared by the six category layouts. Clearing responseJson first keeps the filter menu from
     * sending the previous chart's data while the new one loads. An unlisted view id leaves
     * chartType as it was.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            responseJson = null;
            switch (v.getId()) {
                case R.id.ly_sale_report:
                    chartNameText.setText(R.string.drawer_sales_report_price);
                    chartType = "sales";
                    break;
                case R.id.ly_order_count:
                    chartNameText.setText(R.string.drawer_order_count);
                    chartType = "order_count";
                    break;
                case R.id.ly_report_return:
                    chartNameText.setText(R.string.drawer_return_report);
                    chartType = "report_return";
                    break;
                case R.id.ly_shipping_report:
                    chartNameText.setText(R.string.drawer_shipping);
                    chartType = "shipping";
                    break;
                case R.id.ly_order_status:
                    chartNameText.setText(R.string.drawer_order_status);
                    chartType = "order_status";
                    break;
                case R.id.ly_register_customer:
                    chartNameText.setText(R.string.drawer_register_customer);
                    chartType = "register_customer";
                    break;

            }
            // Restores the filter last used for the chosen chart; both maps hold an entry for
            // every chart type set below.
            filterGroup = filterGroups.get(chartType);
            filterLabel = filterLabels.get(chartType);
            bindViews();
        }
    };

    /**
     * Loads the current chart, or offers a retry when offline.
     */
    final void bindViews() {
        boolean isConnected = AppUtils.isNetworkAvailable(this);
        // When there is no network, nothing is cleared and the chart keeps whatever it last
        // showed.
        if (!isConnected) {
            Snackbar snack = Snackbar.make(rootView,
                    getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry runs the same check again, so it only loads once a connection
                            // exists.
                            bindViews();
                        }
                    });
            View sbView = snack.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorGray));
            snack.show();
            snack.setActionTextColor(Color.YELLOW);
            TextView tv = sbView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        } else {
            // The load methods append to these lists, so without clearing them the new chart's
            // bars would be added after the previous chart's.
            dataSets.clear();
            entries.clear();
            xValues.clear();
            xLabels.clear();
            // Reset so a money chart's axis uses only the currency read from its own answer.
            currency = "";

            // A chartType outside these six cases starts no request.
            switch (chartType) {
                case "sales":
                    loadSalesChart();
                    break;
                case "order_count":
                    loadOrderCountChart();
                    break;
                case "report_return":
                    loadReturnChart();
                    break;
                case "shipping":
                    loadShippingChart();
                    break;
                case "order_status":
                    loadOrderStatusChart();
                    break;
                case "register_customer":
                    loadCustomerChart();
                    break;
            }
        }
    }

    /**
     * The "##" pattern prints no fraction digits, so an axis value of 1234.56 is shown as 1235
     * after the currency text.
     */
    final DecimalFormat valueFormat = new DecimalFormat("##");
    String currency = "";

    /**
     * Requests order totals per period and turns each period's total into one bar labelled with
     * its currency.
     */
    private void loadSalesChart() {
        sessionHelper.showLoader();
        HashMap<String, String> form = new HashMap<>();
        form.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        form.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        form.put("filter_group", filterGroup);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        // On Android, Retrofit runs these callbacks on the main thread, which lets them update the
        // chart and views directly.
        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).fetchOrders(form, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sessionHelper.hideLoader();
                try {
                    // For an unsuccessful HTTP status Retrofit gives a null body. The resulting
                    // exception lands in the catch block, and renderChart then finds no entries
                    // and shows the no-data text.
                    responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (!jsonObject.isNull("orders")) {
                        JSONObject productsObject = jsonObject.getJSONObject("orders");
                        // Bars are placed in the order the key iterator returns the periods, with
                        // x = 0, 1, 2 and so on.
                        Iterator<String> dateName = productsObject.keys();
                        int index = 0;
                        stackLabels = new String[productsObject.length()];
                        while (dateName.hasNext()) {
                            String name1 = dateName.next();
                            JSONObject products2 = productsObject.getJSONObject(name1);
                            // Commas are removed only for parsing: a total of "1,234.50" becomes
                            // "1234.50", giving a bar of height 1234.5.
                            String val = products2.getString("total").trim().replace(",", "");
                            xValues.add(index);
                            xLabels.add(name1);
                            // Overwritten on each period, so the axes use the currency of the last
                            // period read.
                            currency = products2.getString("currency");
                            currentEntry = new BarEntry(index, Float.valueOf(val));
                            entries.add(currentEntry);
                            // The value label keeps the unparsed text with its commas, so the bar
                            // above reads as the currency followed by "1,234.50".
                            stackLabels[index] = currency + products2.getString("total").trim();
                            index++;
                        }
                    } else {
                        // With no "orders" object the lists stay empty, so the renderChart call
                        // below also shows the no-data text for this filter.
                        barChart.setData(null);
                        barChart.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, after a missing key and after a parse error, drawing
                // whatever bars were collected before any failure.
                renderChart(R.string.drawer_sales_report_price);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // The lists were emptied for this request, so the chart, while still the one
                // chosen, shows its no-data text in place of the previous chart's bars.
                sessionHelper.hideLoader();
                if (chartType.equals("sales")) renderChart(R.string.drawer_sales_report_price);
            }
        });
    }


    /**
     * Same request as the sales chart, but each bar is the period's "orders" count and carries no
     * currency.
     */
    private void loadOrderCountChart() {
        sessionHelper.showLoader();
        HashMap<String, String> form = new HashMap<>();
        form.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        form.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        form.put("filter_group", filterGroup);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        // Uses the same fetchOrders endpoint as sales and differs only in the field read from each
        // period.
        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).fetchOrders(form, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sessionHelper.hideLoader();
                try {
                    responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (!jsonObject.isNull("orders")) {
                        JSONObject productsObject = jsonObject.getJSONObject("orders");
                        Iterator<String> dateName = productsObject.keys();
                        int index = 0;
                        stackLabels = new String[productsObject.length()];
                        while (dateName.hasNext()) {
                            String name1 = dateName.next();
                            JSONObject products2 = productsObject.getJSONObject(name1);
                            // Thousands separators are stripped for parsing, as in the money
                            // charts. If any value fails to parse, the loop ends in the catch
                            // block, and the bars collected before it are still rendered by
                            // renderChart.
                            String val = products2.getString("orders").trim().replace(",", "");
                            xValues.add(index);
                            xLabels.add(name1);
                            currentEntry = new BarEntry(index, Float.valueOf(val));
                            entries.add(currentEntry);
                            stackLabels[index] = products2.getString("orders").trim();
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderChart(R.string.drawer_order_count);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                sessionHelper.hideLoader();
                if (chartType.equals("order_count")) renderChart(R.string.drawer_order_count);
            }
        });
    }

    /**
     * Builds one bar per period from the "returns" count found under the answer's "returns"
     * object.
     */
    private void loadReturnChart() {
        sessionHelper.showLoader();
        HashMap<String, String> form = new HashMap<>();
        form.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        form.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        form.put("filter_group", filterGroup);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        // A missing or null "returns" object leaves the lists empty, which renderChart shows as no
        // data.
        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).fetchReturns(form, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sessionHelper.hideLoader();
                try {
                    responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (!jsonObject.isNull("returns")) {
                        JSONObject productsObject = jsonObject.getJSONObject("returns");
                        Iterator<String> dateName = productsObject.keys();
                        int index = 0;
                        stackLabels = new String[productsObject.length()];
                        while (dateName.hasNext()) {
                            String name1 = dateName.next();
                            JSONObject products2 = productsObject.getJSONObject(name1);
                            String val = products2.getString("returns").trim().replace(",", "");
                            xValues.add(index);
                            xLabels.add(name1);
                            currentEntry = new BarEntry(index, Float.valueOf(val));
                            entries.add(currentEntry);
                            stackLabels[index] = products2.getString("returns").trim();
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderChart(R.string.drawer_return_report);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                sessionHelper.hideLoader();
                if (chartType.equals("report_return")) renderChart(R.string.drawer_return_report);
            }
        });
    }


    /**
     * Builds one bar per order status whose count is above zero, labelled with the status name.
     */
    private void loadOrderStatusChart() {
        sessionHelper.showLoader();
        HashMap<String, String> form = new HashMap<>();
        form.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        form.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        form.put("filter_group", filterGroup);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        // Here the answer maps each status name straight to an integer, with no nested object per
        // key.
        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).fetchOrderStatus(form, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sessionHelper.hideLoader();
                try {
                    responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (!jsonObject.isNull("orders")) {
                        JSONObject productsObject = jsonObject.getJSONObject("orders");
                        Iterator<String> dateName = productsObject.keys();
                        int index = 0;
                        // The array is sized by the number of statuses, but index counts only
                        // non-zero ones. Trailing slots stay null and are never read, because no
                        // bar's x reaches them.
                        stackLabels = new String[productsObject.length()];
                        while (dateName.hasNext()) {
                            String name1 = dateName.next();
                            // getInt throws when a value is not a number, which ends the loop in
                            // the catch block.
                            int count = productsObject.getInt(name1);
                            // statuses without orders are left out of the chart
                            if (count != 0) {
                                xValues.add(index);
                                xLabels.add(name1);
                                currentEntry = new BarEntry(index, count);
                                entries.add(currentEntry);
                                stackLabels[index] = String.valueOf(count);
                                index++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderChart(R.string.drawer_order_status);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                sessionHelper.hideLoader();
                if (chartType.equals("order_status")) renderChart(R.string.drawer_order_status);
            }
        });
    }


    /**
     * Builds money bars for shipping from the "returns" object, reading "total" and "currency"
     * from each period as the sales chart does.
     */
    private void loadShippingChart() {
        sessionHelper.showLoader();
        HashMap<String, String> form = new HashMap<>();
        form.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        form.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        form.put("filter_group", filterGroup);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        // Parsing and labelling match loadSalesChart; only the endpoint differs.
        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).fetchShippingReturns(form, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sessionHelper.hideLoader();
                try {
                    responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (!jsonObject.isNull("returns")) {
                        JSONObject productsObject = jsonObject.getJSONObject("returns");
                        Iterator<String> dateName = productsObject.keys();
                        int index = 0;
                        stackLabels = new String[productsObject.length()];
                        while (dateName.hasNext()) {
                            String name1 = dateName.next();
                            JSONObject products2 = productsObject.getJSONObject(name1);
                            String val = products2.getString("total").trim().replace(",", "");
                            xValues.add(index);
                            xLabels.add(name1);
                            currency = products2.getString("currency");
                            currentEntry = new BarEntry(index, Float.valueOf(val));
                            entries.add(currentEntry);
                            stackLabels[index] = currency + products2.getString("total").trim();
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderChart(R.string.drawer_shipping);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                sessionHelper.hideLoader();
                if (chartType.equals("shipping")) renderChart(R.string.drawer_shipping);
            }
        });
    }

    /**
     * Builds one bar per period from the number of registered customers.
     */
    private void loadCustomerChart() {
        sessionHelper.showLoader();
        HashMap<String, String> form = new HashMap<>();
        form.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        form.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        form.put("filter_group", filterGroup);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).fetchCustomers(form, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sessionHelper.hideLoader();
                try {
                    responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (!jsonObject.isNull("customers")) {
                        JSONObject productsObject = jsonObject.getJSONObject("customers");
                        Iterator<String> dateName = productsObject.keys();
                        int index = 0;
                        stackLabels = new String[productsObject.length()];
                        while (dateName.hasNext()) {
                            String name1 = dateName.next();
                            // The count sits directly under the period key as text; Float.valueOf
                            // throws on non-numeric text, which stops the loop.
                            String val = productsObject.getString(name1);
                            xValues.add(index);
                            xLabels.add(name1);
                            currentEntry = new BarEntry(index, Float.valueOf(val));
                            entries.add(currentEntry);
                            stackLabels[index] = val;
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderChart(R.string.drawer_register_customer);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                sessionHelper.hideLoader();
                if (chartType.equals("register_customer")) renderChart(R.string.drawer_register_customer);
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the chart when the activity comes back into view.
        barChart.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers from the filter screen opened with request code 9 and confirmed with
        // RESULT_OK change the filter; a cancelled screen leaves everything as it was.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                filterGroup = data.getStringExtra("filter_by");
                filterLabel = data.getStringExtra("value");
                // Stored under the current chart type, so only this chart keeps the new filter.
                filterGroups.put(chartType, filterGroup);
                filterLabels.put(chartType, filterLabel);
                bindViews();
            }
        }
    }

    //Renders the collected entries as a bar chart, or a no-data message when there are none
    private void renderChart(final int titleRes) {
        // Any loader that added at least one bar leads to a drawn chart; otherwise the no-data
        // branch runs.
        if (entries.size() != 0) {
            BarDataSet set = new BarDataSet(entries, getString(titleRes));
            set.setColor(Color.rgb(0, 82, 159));
            set.setDrawValues(true);
            set.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Bar values show the prepared text rather than the float, so a money bar
                    // keeps its currency and original formatting. The x position is the slot index
                    // the loader used.
                    return stackLabels[(int) entry.getX()];
                }
            });
            set.setStackLabels(stackLabels);

            // Starts both value axes at zero so bar heights compare from a common base.
            barChart.getAxisLeft().setAxisMinimum(0f);
            barChart.getAxisRight().setAxisMinimum(0f);

            List<IBarDataSet> barChartList = new ArrayList<>();
            barChartList.add(set);

            // The field is replaced rather than refilled, so it holds exactly the one set drawn
            // here.
            this.dataSets = new ArrayList<>();
            this.dataSets.add(set);

            barChart.disableScroll();
            barData = new BarData(barChartList);
            // Past ten bars each bar uses half the slot width, leaving gaps between them.
            if (barData.getEntryCount() > 10)
                barData.setBarWidth(0.5f);
            barChart.setData(barData);
            // Past four bars the x labels are tilted by 25 degrees to limit overlap between the
            // date or status names; otherwise they stay level.
            if (barChart.getBarData().getEntryCount() > 4)
                barChart.getXAxis().setLabelRotationAngle(-25f);
            else
                barChart.getXAxis().setLabelRotationAngle(0f);
            barChart.setScaleEnabled(false);
            barChart.getXAxis().setDrawGridLines(false);
            barChart.getAxisRight().setEnabled(false);
            barChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
            barChart.getDescription().setEnabled(false);


            // Keeps axis labels on whole steps, so fractional positions do not repeat a bar's
            // label after the (int) cast.
            barChart.getXAxis().setGranularityEnabled(true);
            barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    try {
                        // A position with no matching label throws, and the raw number is shown in
                        // its place.
                        return xLabels.get((int) value).toString();
                    } catch (Exception exception) {
                        return String.valueOf(value);
                    }
                }

                @Override
                public int getDecimalDigits() {
                    return 1;
                }
            });

            barChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Money charts show the currency followed by a whole number. Count charts show
                    // the float text, so 3 appears as "3.0".
                    if (titleRes == R.string.drawer_sales_report_price)
                        return currency + valueFormat.format(value);
                    else if (titleRes == R.string.drawer_order_count)
                        return String.valueOf(value);
                    else if (titleRes == R.string.drawer_return_report)
                        return String.valueOf(value);
                    else if (titleRes == R.string.drawer_shipping)
                        return currency + valueFormat.format(value);

                    else if (titleRes == R.string.drawer_order_status)
                        return String.valueOf(value);
                    else if (titleRes == R.string.drawer_register_customer)
                        return String.valueOf(value);
                    else
                        return null;
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            });

            // Uses the same title-to-format mapping as the left axis.
            barChart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (titleRes == R.string.drawer_sales_report_price)
                        return currency + valueFormat.format(value);
                    else if (titleRes == R.string.drawer_order_count)
                        return String.valueOf(value);
                    else if (titleRes == R.string.drawer_return_report)
                        return String.valueOf(value);
                    else if (titleRes == R.string.drawer_shipping)
                        return currency + valueFormat.format(value);
                    else if (titleRes == R.string.drawer_order_status)
                        return String.valueOf(value);
                    else if (titleRes == R.string.drawer_register_customer)
                        return String.valueOf(value);
                    else
                        return null;
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            });

            // Animates both axes over 2000 ms each time new data is set.
            barChart.animateXY(2000, 2000);
            barChart.setExtraOffsets(0f, 20f, 0f, 0f);
            barChart.invalidate();

        } else {
            // With a Sales title and the default filter this reads "No chart available of <title>
            // - Last Week". setData(null) removes the previous chart's bars, so only this text is
            // drawn.
            barChart.setNoDataText("No chart available of " + getString(titleRes) + " - " + filterLabel);
            barChart.setScaleEnabled(false);
            barChart.setNoDataTextColor(getResources().getColor(R.color.colorProcess));
            barChart.setData(null);
            barChart.animateXY(2000, 2000);
            barChart.invalidate();
        }
    }
}
