/*
 * Groups static helpers for bitmap and Base64 conversion, network checks, clipboard copy and
 * date-string reformatting, plus instance date pickers and a set of string key constants. The
 * static methods keep no state and need no instance. The two pickers share one Calendar and one
 * listener field per instance. Each show call first rebuilds the listener for the target TextView,
 * then opens a dialog seeded from that Calendar. A picked date is written back into the Calendar,
 * so the next dialog from the same instance opens on it.
 */
package com.brivaria.ocm_app.Helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AppUtils {
    public static Bitmap decodeBitmap(byte[] bitmapData){
        // BitmapFactory returns null rather than throwing when the bytes are not a decodable
        // image, so callers must check the result.
        return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
    }

    public static String encodeBitmapToBase64(Bitmap finalBitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks; decodeBase64Bitmap decodes with the
        // same flag, which accepts them.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static Bitmap decodeBase64Bitmap(String encodedBitmap){
        // Base64.decode throws IllegalArgumentException on malformed text, while valid Base64 that
        // isn't an image gives a null bitmap from the next line.
        byte[] decodedString = Base64.decode(encodedBitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false; a network that is still connecting also gives false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    Activity activity;




    /**
     * Stores the activity; the picker methods below use the Activity passed to each call instead.
     */
    public AppUtils(Activity activity){
        this.activity = activity;
    }

    public AppUtils(){

    }
    /**
     * Per-instance calendar that starts at the current date and time; onDateSet overwrites its
     * year, month and day, so a second dialog from the same instance opens on the last picked
     * date.
     */
    Calendar calendar = Calendar.getInstance();

    public final void showMaxDatePicker(Activity activity, TextView view){
        // Must run before the dialog is built, because the DatePickerDialog constructor captures
        // the current dateSetListener; rebuilding it here sends the picked date to this call's
        // view.
        createDateSetListener(view);
        DatePickerDialog picker = new DatePickerDialog(activity, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps selection at the current moment, so only today or earlier can be chosen.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public final void showMinDatePicker(Activity activity, TextView view){
        createDateSetListener(view);
        DatePickerDialog picker = new  DatePickerDialog(activity, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Same as showMaxDatePicker but with a lower bound, so only today or later can be chosen.
        picker.getDatePicker().setMinDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * Replaced on every picker call; a dialog already built keeps the listener it was given, so
     * each dialog writes to its own view.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;

    private void createDateSetListener(final TextView view){
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps the digits ASCII whatever the device locale; monthOfYear is
                // zero-based like Calendar.MONTH, so no adjustment is needed and a monthOfYear of
                // 0 prints as 01.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                view.setText(sdf.format(calendar.getTime()));

            }
        };
    }


    /**
     * The input uses 24-hour HH. The output uses h:mm with "am"/"pm" forced to lower case,
     * replacing the locale's own strings. Text that doesn't match the input pattern is returned as
     * given.
     */
    public static String formatDateTime(String dateTime) {
        // Define the input and output date-time formats
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        // The a field prints the am/pm marker; with the symbols below, a time of 14:05:00 comes
        // out as 2:05 pm while the date part stays dd/MM/yyyy.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault());

        // TO CHANGE AM PM
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Index 0 is used for morning times and index 1 for afternoon, so the order must stay am
        // then pm.
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        outputFormat.setDateFormatSymbols(symbols);

        Date date = null;
        try {
            date = inputFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A failed parse leaves date null, and the caller gets the input back instead of an error.
        return date == null ? dateTime : outputFormat.format(date);
    }

    /**
     * Leading zeros are dropped, so "05/01" becomes "5/1". Text that isn't day/month/year is
     * returned as given.
     */
    public static String formatDate(String date) {
        SimpleDateFormat inputdateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());

        Date date1 = null;
        try {
            date1 = inputdateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date1 == null ? date : outputDateFormat.format(date1);
    }

    public static void copyToClipboard(String label, String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData.Item item = new ClipData.Item(text);
        // Declares the clip as plain text holding a single item.
        ClipData clip = new ClipData(label, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        clipboard.setPrimaryClip(clip);
        // The toast reads as the label followed by " copied", so the label should name what was
        // copied.
        Toast.makeText(context, label + " copied", Toast.LENGTH_SHORT).show();
    }

    public static String joinIntegers(ArrayList<Integer> list) {
        // Numbers are appended with no separator, so [1, 23] and [12, 3] both give "123"; an empty
        // list gives an empty string.
        String result = "";
        for (int number : list) {
            result += String.valueOf(number);
        }
        return result;
    }

    public static String formatTimestamp(Long timestamp) {//milliseconds to dd_MM_yyyy_hh_mm_ss
        // Uses the device's default time zone and locale; hh is the 12-hour clock and the pattern
        // has no am/pm marker, so 13:05:09 prints its time part as 01_05_09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss");
        // timestamp is unboxed to long here, so it must not be null.
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    /**
     * Key names for stored values; the fields are not final, so every reader and writer sees
     * whatever value was last assigned.
     */
    public static String tokenKey = "TOKEN";
    public static String userIdKey = "USER_ID";
    public static String userCookieKey = "USER_COOKIE";
    public static String menuPermissionKey = "MENU_PERMISSION";
    public static String storeNameKey = "STORE_NAME";
    public static String storeIdKey = "STORE_ID";
    public static String baseUrlKey = "BASE_URL";
    public static String storeIconKey = "STORE_ICON";
    public static String productIdKey = "PRODUCT_ID";
    public static String oderIdKey = "ODER_ID";
    public static String categoryIdKey = "CATEGORY_ID";
    public static String categoryNameKey = "CATEGORY_NAME";
    public static String themeKey = "THEME";
    public static String isLockSetKey = "IS_LOCK_SET";
    public static String lockDigitKey = "LOCK_DIGIT";
    public static String lockPatternKey = "LOCK_PATTERN";
    public static String lockCodeKey = "LOCK_CODE";
    public static String lockStyleKey = "LOCK_STYLE";
    public static String firebaseTokenKey = "FIREBASE_TOKEN";
    public static String enableWidgetKey = "enableWidget";
    public static String widgetStoreNameKey = "widget_store_name";
    public static String widgetStoreIconKey = "widget_store_icon";
    public static String widgetStoreIdKey = "widget_store_id";
    public static String widgetStoreUidKey = "widget_store_uid";
    public static String widgetListKey = "widget_list";
    public static String widgetCurrentResponseKey = "widget_current_response";
    public static String widgetIsLoadingApiKey = "widget_isLoadingApi";

    /**
     * Mirrors the widget keys above with a 2 suffix; every name differs from its first-set
     * counterpart, so the two sets never share a stored value.
     */
    public static String enableWidget2Key = "enableWidget2";
    public static String widgetStoreName2Key = "widget_store_name2";
    public static String widgetStoreIcon2Key = "widget_store_icon2";
    public static String widgetStoreId2Key = "widget_store_id2";
    public static String widgetStoreUid2Key = "widget_store_uid2";
    public static String widgetList2Key = "widget_list2";
    public static String widgetCurrentResponse2Key = "widget_current_response2";
    public static String widgetIsLoadingApi2Key = "widget_isLoadingApi2";

    public static int maxCount = 10;
}
