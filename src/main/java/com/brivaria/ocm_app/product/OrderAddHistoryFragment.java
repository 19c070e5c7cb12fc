/*
 * Lets the user add one status-history entry to the order held in AppController. The status
 * spinner is filled from AppController's order statuses, and the user also sets a notify flag, an
 * override flag and a comment; these are posted with the saved token, user id and cookie.
 * onCreateView builds the spinner and preselects the order's current status. A click on the add
 * button turns the checkboxes into "1"/"0" strings and passes a network check before submitHistory
 * sends the request. On a reply whose success is "true", the form is reset, the activity result is
 * set to RESULT_OK and the ViewPager moves one page back.
 */
package com.brivaria.ocm_app.product;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OptionSpinnerAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.TokenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderAddHistoryFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    AppController appController;
    PrefsHelper prefs;

    Spinner statusSpinner;
    CheckBox notifyCheckBox;
    CheckBox overrideCheckBox;
    EditText commentEditText;
    Button addButton;

    ConstraintLayout mainLayout;
    ProgressBar progressBar2;
    String requestTag = "string_req";
    /**
     * Position in the status list whose id matches the order's current status; it stays 0 when
     * none matches, so the first status is preselected.
     */
    int selectedStatusIndex;
    /**
     * Set only by the spinner listener, from the selected row's id text, and sent as
     * order_status_id.
     */
    String selectedStatusId;
    /**
     * Holds "1" or "0" and is written by onClick just before each submission, as overrideValue is.
     */
    String notifyValue;
    String overrideValue;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_order_add_history, container, false);
        appController = AppController.getInstance();
        prefs = new PrefsHelper(getActivity());

        mainLayout = view.findViewById(R.id.constraint_main);
        progressBar2 = view.findViewById(R.id.pb_progress);
        statusSpinner = view.findViewById(R.id.sp_orOrderStatus);
        notifyCheckBox = view.findViewById(R.id.chk_orNotify);
        overrideCheckBox = view.findViewById(R.id.chk_orIsOverride);
        commentEditText = view.findViewById(R.id.et_orComment);
        addButton = view.findViewById(R.id.btn_addOrderStatusHistory);

        addButton.setOnClickListener(this);

        // The override checkbox's parent row is hidden when AppController's version is 1564 or
        // lower; the box then stays unchecked, so override is sent as "0".
        if(AppController.getInstance().version <= 1564)
        {
            ((View)overrideCheckBox.getParent()).setVisibility(View.GONE);
        }

        // Each entry must carry order_status_id and name strings. A missing key or a non-numeric
        // id throws into the catch below, which skips the adapter and listener setup and leaves
        // the spinner empty.
        final JSONArray statusArray = appController.orderStatuses;

        final List<TokenInfo> statuses = new ArrayList<>();
        try {
            for (int i = 0; i < statusArray.length(); i++) {

                final TokenInfo item = new TokenInfo();
                item.key = statusArray.getJSONObject(i).getString("order_status_id");
                item.value = statusArray.getJSONObject(i).getString("name");
                statuses.add(item);
                // Ids are compared as integers, so "05" and "5" match. Example: with ids 1, 2, 5
                // and orderStatusId "5", selectedStatusIndex becomes 2; if several match, the last
                // one wins.
                if (Integer.parseInt(appController.orderStatusId) == Integer.parseInt(statusArray.getJSONObject(i).getString("order_status_id"))) {
                    selectedStatusIndex = i;
                }
            }

            final OptionSpinnerAdapter dataAdapter;

            dataAdapter = new OptionSpinnerAdapter(getActivity(), statuses);
            statusSpinner.setAdapter(dataAdapter);

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The id is read from the row's tv_id text, not from the statuses list, so
                    // it depends on the adapter filling tv_id. When selectedItemView is null, the
                    // previously chosen id is kept.
                    if (selectedItemView != null) {
                        TextView statusId = selectedItemView.findViewById(R.id.tv_id);
                        selectedStatusId = statusId.getText().toString();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // The listener set just above is what turns this initial selection into
            // selectedStatusId, so the current status is sent even if the user never touches the
            // spinner.
            statusSpinner.setSelection(selectedStatusIndex);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Only passes the hint on; this fragment loads nothing when it becomes visible.
     */
    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(final View v) {
        // The flags are fixed here, at click time, while the comment and status are read later in
        // submitHistory. A snackbar retry therefore sends the flags from this click together with
        // whatever comment and status are current at the retry.
        if (v.getId() == R.id.btn_addOrderStatusHistory) {
            if(overrideCheckBox.isChecked()) {
                overrideValue = "1";
            } else {
                overrideValue = "0";
            }
            if(notifyCheckBox.isChecked())
            {
                notifyValue = "1";
            }
            else {
                notifyValue = "0";
            }
            checkNetworkAndSubmit();
        }
    }

    /**
     * Without a connection it shows a long snackbar whose RETRY action calls this method again, so
     * each retry repeats the check; nothing is sent and the button stays enabled meanwhile.
     */
    void checkNetworkAndSubmit() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkNetworkAndSubmit();
                        }
                    });

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        } else {
            submitHistory();
        }
    }

    private void submitHistory() {

        progressBar2.setVisibility(View.VISIBLE);
        // The button stays disabled until one of the two callbacks runs, so a second tap cannot
        // queue a duplicate entry while the first request is pending.
        addButton.setEnabled(false);

        final Map<String, String> headers = new HashMap<>();
        // The stored cookie goes in a header, while the token and user id go in the form
        // parameters; all three come from PrefsHelper under AppUtils keys.
        headers.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        final HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
        params.put("order_id", appController.orderId);
        params.put("order_status_id", selectedStatusId);
        params.put("notify", notifyValue);
        params.put("override", overrideValue);
        params.put("comment", commentEditText.getText().toString());

        // The base URL is read from prefs on every call, and the request is queued asynchronously;
        // the callbacks below update the views.
        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).addOrderHistory(params, headers).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                addButton.setEnabled(true);
                progressBar2.setVisibility(View.GONE);
                try {
                    // A null body throws here and ends in the catch, which only prints the trace;
                    // the progress bar and button have already been reset above.
                    String resp = response.body().string();
                    final JSONObject jObj = new JSONObject(resp);
                    // Only a success value whose text is "true" counts. Any other value, or a
                    // reply with no success key, shows the reply's error text instead.
                    if (jObj.has("success")) {
                        if (jObj.getString("success").equals("true")) {

                            final String message = jObj.getString("message");

                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            commentEditText.setText("");
                            notifyCheckBox.setChecked(false);
                            overrideCheckBox.setChecked(false);

                            // Marks the hosting activity's result as RESULT_OK once an entry has
                            // been added.
                            getActivity().setResult(Activity.RESULT_OK);

                            // Moves one page back. A view pager with id vp_OrderDetails must exist
                            // in the hosting activity; otherwise the call throws into the catch
                            // and the page stays.
                            ViewPager mViewPager = getActivity().findViewById(R.id.vp_OrderDetails);
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

                        } else {
                            final String message = jObj.getString("error");

                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        final String message = jObj.getString("error");

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable error) {
                // On a transport failure no message is shown; only the progress bar and the button
                // are reset.
                addButton.setEnabled(true);
                progressBar2.setVisibility(View.GONE);
            }
        });
    }
}
