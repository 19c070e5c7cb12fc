/*
 * Shows one currency's details in a form and, when allowed, sends edits back to the server. On
 * creation it reads the currency id, display name and list position from the launching intent,
 * locks every input when the stored "currency_edit" value is "false", wires the status spinner,
 * then checks connectivity and fetches the record. The fetch callback fills the inputs and picks
 * the spinner row from the returned status; the spinner listener turns the chosen row back into
 * the status string the save request sends. A successful save hands the currency id back to the
 * caller with RESULT_OK and closes the screen. Each request takes its token, user id, cookie and
 * base URL from PrefsHelper.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.CurrencyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyDetailsActivity extends BaseActivity
{
    /**
     * Form inputs for the currency fields; each is filled from the fetch response and read back as
     * a request parameter on save.
     */
    EditText titleInput, codeInput, leftSymbolInput, rightSymbolInput, decimalInput, valueInput;
    ProgressBar progressBar;
    Toolbar toolbar;
    TextView titleView;
    ConstraintLayout mainLayout;
    Spinner statusSpinner;
    PrefsHelper session; // To get the session
    /**
     * Index of this currency in the shared currencies list, parsed from the "POSITION" extra and
     * used after a successful save to update that entry.
     */
    int position;

    String requestTag = "string_req";

    AppController appController;
    /**
     * status holds "1" or "0" as set by the spinner listener and stays null until the spinner
     * reports a selection.
     */
    String currencyId,currencyName, status;
    /**
     * Holds the same list reference as AppController, so an entry changed here is changed in that
     * list too.
     */
    List<CurrencyResponse> currencies;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_currency_details);

        //To get the session
        session = new PrefsHelper(this);

        // Get Application Instance
        appController = AppController.getInstance();

        // Get the ID of the current currency
        currencyId = getIntent().getStringExtra("ID");

        currencyName = getIntent().getStringExtra("NAME");

        // Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so
        // the launching screen must pass the position as a string such as "3".
        position = Integer.parseInt(getIntent().getStringExtra("POSITION"));

        currencies = appController.currencies;


        // Light status bar with a white background
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // setStatusBarColor exists only from Lollipop (API 21) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }


        // Now the main toolbar
        toolbar =  findViewById(R.id.tb_toolbar_one);
        titleView = findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;   //null check
        // Installs the toolbar as the action bar so the up arrow and the menu items below attach
        // to it.
        setSupportActionBar(toolbar);           // Replacing supportActionBar with our toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // To show back button
        // The built-in title is hidden; the currency name goes into the custom title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back)); // Change the Back Button Icon
        titleView.setText(currencyName);

        mainLayout = findViewById(R.id.constraint_main);
        progressBar = findViewById(R.id.pb_progress);

        titleInput = findViewById(R.id.et_CurrencyTitle);
        codeInput = findViewById(R.id.et_CurrencyCode);
        leftSymbolInput = findViewById(R.id.et_CurrencyLeftSymbol);
        rightSymbolInput = findViewById(R.id.et_CurrencyRightSymbol);
        decimalInput = findViewById(R.id.et_CurrencyDecimal);
        valueInput = findViewById(R.id.et_CurrencyValue);
        statusSpinner = findViewById(R.id.sp_CurrecyStatus);


        // Inputs are locked only when the stored value is exactly "false". Each EditText is both
        // disabled and made unfocusable so it takes neither typing nor keyboard focus.
        if(session.getString2("currency_edit").equals("false"))
        {
            titleInput.setEnabled(false);
            titleInput.setFocusable(false);

            codeInput.setEnabled(false);
            codeInput.setFocusable(false);

            leftSymbolInput.setEnabled(false);
            leftSymbolInput.setFocusable(false);

            rightSymbolInput.setEnabled(false);
            rightSymbolInput.setFocusable(false);

            decimalInput.setEnabled(false);
            decimalInput.setFocusable(false);

            valueInput.setEnabled(false);
            valueInput.setFocusable(false);

            statusSpinner.setEnabled(false);
        }


        // Spinner click listener
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Maps the spinner row to the API status: row 0 gives "1", any other row gives "0".
            // The position parameter here shadows the field of the same name.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                if(position == 0)
                    status = "1";
                else
                    status = "0";

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


        //Load all the data
        checkConnectionAndLoad();
    }

    /**
     * The save item appears only when the stored value is exactly "true".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Save menu only when editing is allowed
        if(session.getString2("currency_edit").equals("true"))
            getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow acts like the system back button.
            onBackPressed();
        }
        else if (item.getItemId() == R.id.menu_save)
        {
            // The bar stays visible until one of the callbacks below hides it.
            progressBar.setVisibility(View.VISIBLE);

            // The cookie header plus token and user id parameters identify the session; form
            // values are sent as the strings typed, with no checks before sending.
            Map<String,String> headers = new HashMap<>();
            headers.put("cookie", session.getString2(AppUtils.userCookieKey));
            HashMap<String,String> params = new HashMap<>();
            params.put("token",session.getString2(AppUtils.tokenKey));
            params.put("user_id",session.getString2(AppUtils.userIdKey));
            params.put("currency_id",currencyId);
            params.put("title",titleInput.getText().toString());
            params.put("code",codeInput.getText().toString());
            params.put("symbol_left",leftSymbolInput.getText().toString());
            params.put("symbol_right",rightSymbolInput.getText().toString());
            params.put("decimal_place",decimalInput.getText().toString());
            params.put("value",valueInput.getText().toString());
            // Sends whatever status the spinner listener last set.
            params.put("status",status);

            // Retrofit's enqueue runs the call in the background and delivers these callbacks on
            // the main thread, so views can be touched directly.
            ApiClient.getClient(session.getString2(AppUtils.baseUrlKey)).updateCurrency(params,headers).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    progressBar.setVisibility(View.GONE);

                    try
                    {

                        // body() is null for unsuccessful HTTP responses; the resulting exception
                        // lands in the catch below and is only printed.
                        String jsonResponse = response.body().string();
                        JSONObject object = new JSONObject(jsonResponse);
                        // The reply is expected as JSON: "success" equal to "true" shows the
                        // "message" text; any other case shows "error". A missing key throws
                        // JSONException, also caught below.
                        if(object.has("success"))
                        {
                            if(object.getString("success").equals("true"))
                            {
                                // Writes the sent status string into the base field of the shared
                                // list entry at this currency's position.
                                currencies.get(position).base = status;

                                String message = object.getString("message");
                                Toast.makeText(CurrencyDetailsActivity
                                .this,message,Toast.LENGTH_LONG).show();
                                // The result intent carries the currency id back to the activity
                                // that started this one for a result.
                                Intent i = new Intent();
                                i.putExtra("currency_id", currencyId);
                                setResult(RESULT_OK, i);
                                finish();
                            }
                            else
                            {
                                String message = object.getString("error");
                                Toast.makeText(CurrencyDetailsActivity
                                .this,message,Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            String message = object.getString("error");
                            Toast.makeText(CurrencyDetailsActivity.this,message,Toast.LENGTH_LONG).show();
                        }
                    }
                    catch(Exception exe){exe.printStackTrace();}

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only hides the bar; no message is shown.
                    progressBar.setVisibility(View.GONE);
                }
            });

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a connection, the snackbar's RETRY action calls this method again, so the check
     * repeats on each tap until a connection is found and the fetch starts.
     */
    final void checkConnectionAndLoad()
    {
        if (!AppUtils.isNetworkAvailable(this))
        {
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view) {
                            checkConnectionAndLoad();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));   // change the background color
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);         // All these are done just for customization purpose
            return;
        }

        fetchCurrencyDetails();
    }




    /**
     * Requests the record with the same token, user id and cookie scheme as saving. Inputs are
     * filled only when a body is present and success is true; a false or missing flag leaves them
     * empty with no message.
     */
    private void fetchCurrencyDetails()
    {

        progressBar.setVisibility(View.VISIBLE);

        // First Parameters
        HashMap<String,String> params = new HashMap<>();
        params.put("token",session.getString2(AppUtils.tokenKey));
        params.put("user_id",session.getString2(AppUtils.userIdKey));
        params.put("currency_id",currencyId);

        Map<String,String> headers = new HashMap<>();
        headers.put("cookie", session.getString2(AppUtils.userCookieKey));

        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey)).getCurrencyDetails(params,headers).enqueue(new Callback<CurrencyResponse>() {
            @Override
            public void onResponse(Call<CurrencyResponse> call, Response<CurrencyResponse> response) {
                progressBar.setVisibility(View.GONE);
                try
                {
                    if(response.body() != null)
                    {
                        if(response.body().success != null)
                        {
                            if(response.body().success == true)
                            {
                                titleInput.setText(response.body().currency.title);
                                codeInput.setText(response.body().currency.code);
                                leftSymbolInput.setText(response.body().currency.symbolLeft);
                                rightSymbolInput.setText(response.body().currency.symbolRight);
                                decimalInput.setText(response.body().currency.decimalPlace);
                                valueInput.setText(response.body().currency.value);

                                // Status "1" selects row 0 and anything else row 1; when the
                                // spinner reports that row, the listener sets status again, e.g.
                                // "1" becomes row 0 and back to "1", while "2" becomes row 1 and
                                // then "0".
                                if(response.body().currency.status.equals("1"))
                                    statusSpinner.setSelection(0);
                                else
                                    statusSpinner.setSelection(1);
                            }
                        }
                    }
                }
                catch(Exception exe)
                {
                    // Any exception while filling the form, such as a null currency or status,
                    // shows a generic toast.
                    Toast.makeText(CurrencyDetailsActivity.this,"Something went wrong",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CurrencyResponse> call, Throwable t) {
                // As with saving, a failed fetch only hides the bar and leaves the inputs empty.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


}
