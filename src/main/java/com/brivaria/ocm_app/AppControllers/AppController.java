/*
 * Keeps process-wide state for the app in one Application object. Other screens read and write its
 * many public fields directly through getInstance(), which returns the object that onCreate
 * stored. onCreate also sets up preferences and ACRA crash reporting, which the class annotation
 * configures to show a toast from a string resource. It then registers activity lifecycle
 * callbacks that count started activities. The step from zero to one sends a "FOREGROUND"
 * broadcast, which BaseActivity uses to show the lock screen, and the step back to zero hides the
 * soft keyboard.
 */
package com.brivaria.ocm_app.AppControllers;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.CurrencyResponse;
import com.brivaria.ocm_app.model.StoreResponse;
import com.brivaria.ocm_app.model.TokenInfo;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;

@ReportsCrashes(
        mailTo = "crashes@support.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)

public class AppController extends Application {
    public static final String TAG = "AppController";
    private static AppController instance;
    PrefsHelper prefHelper;
    /**
     * Data shared between screens. Apart from startedActivityCount, nothing in this class sets
     * these fields, so each one holds whatever another class last assigned, or null or an empty
     * list until then.
     */
    public String productName;
    public String apiKey;
    public String orderComment;
    public String userName;
    public String password;
    public String customerId;
    public String storeName;
    public String currency;
    public String locale;
    public int requestTimeout = 2200;
    public List<StoreResponse.StoreInfo> stores = new ArrayList<>();
    public JSONArray brandsJson;
    public JSONArray ordersJson;
    public JSONArray invoicesJson;
    public JSONArray clientsJson;
    public JSONArray productsJson;
    public JSONArray categoriesJson;
    public List<TokenInfo> orderStatusOptions = new ArrayList<>();
    public List<TokenInfo> wishItems = new ArrayList<>();
    public List<TokenInfo> storeOptions = new ArrayList<>();
    public List<TokenInfo> favoriteItems = new ArrayList<>();
    public List<CurrencyResponse> currencies;
    public String phone;
    public String email;
    public String address;
    public String city;
    public String country;
    public String zipCode;
    public ChosenImage pickedImage;
    /**
     * Number of activities between onStart and onStop. Only the callbacks registered in onCreate
     * change it, and they run on the main thread.
     */
    public int startedActivityCount = 0;
    public String appVersion;
    public String deviceModel;
    public String deviceId;
    public String osVersion;
    public int pageWidth;
    public int pageHeight;
    public int pageCount;
    /**
     * The shop's version number (oc_version of the dashboard), 2200 until it is known.
     */
    public int version = 2200;
    public String productJson;
    public String categoryJson;
    public List<TokenInfo> customerGroups = new ArrayList<>();
    public List<TokenInfo> stockStatuses = new ArrayList<>();
    // The order that OrderDetailsActivity hands its tabs
    public String orderId;
    public String invoiceNo;
    public String orderDate;
    public String paymentMethod;
    public String shippingMethod;
    public String customerName;
    public String customerGroup;
    public String customerEmail;
    public String customerContact;
    public String rewardPoints;
    public String affiliate;
    public String paymentAddress;
    public String shippingAddress;
    public String orderStatusId;
    public JSONArray products;
    public JSONArray totals;
    public JSONArray orderStatuses;
    // The pages that Order_report hands its report tabs
    public JSONArray orderReportArray;
    public JSONArray shippingReportArray;
    public JSONArray returnReportArray;
    public int orderReportTotalPages;
    public int shippingReportTotalPages;
    public int returnReportTotalPages;

    /**
     * Returns null until onCreate has run, and afterwards this same object.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getInstance() already returns this object while the rest of
        // onCreate runs.
        instance = this;
        prefHelper = new PrefsHelper(this);
        // ACRA takes its settings from the @ReportsCrashes annotation on this class.
        ACRA.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starting activity B from A starts B before A stops, so the count goes 1, 2, 1
                // and never reaches zero in between. Only leaving the app brings it down to 0.
                startedActivityCount++;
                if (startedActivityCount == 1){
                    // The app has come into the foreground
                    sendBroadcast(new Intent("FOREGROUND"));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // When the last activity stops, the keyboard is hidden from that activity's
                // focused view. With no focused view, getCurrentFocus() returns null, and the
                // resulting exception is caught here so the callback never throws.
                if (startedActivityCount == 0){
                    // The app has entered the background
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
