/*
 * Runs the admin sign-in screen for the store currently held in preferences, showing either the
 * users saved for that store in the local database or a form for a username and password.
 * Submitting the form posts the credentials to the store's base URL. A successful reply writes
 * token, user id, cookies and the raw reply into preferences, may add or refresh a database row,
 * and then opens the screen named by the "from" extra or the dashboard. Tapping a saved user
 * either reuses that user's stored session directly or, when the launching intent marks the token
 * invalid, fills the form and replays the login.
 */
package com.brivaria.ocm_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.UserListAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.callbacks.IndexCallback;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.model.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the three buttons and its own IndexCallback, so the
 * user list adapter reports taps and removals back through onSelected and onRemoved.
 */
public class AdminLoginActivity extends BaseActivity implements View.OnClickListener, IndexCallback {

    Toolbar toolbar;
    TextView titleText;
    RecyclerView userRecyclerView;
    TextView addUserButton,storeUrlText;
    LinearLayout addUserLayout;
    DatabaseHelper userDb;
    UserListAdapter userAdapter;

    EditText userNameInput;
    EditText passwordInput;
    CheckBox rememberCheckBox;
    Button loginButton;
    PrefsHelper prefs;

    ProgressDialog progressDialog;
    TextView goBackText;
    ConstraintLayout mainLayout;
    CircleImageView storeIcon;
    /**
     * Replaced in onCreate by the rows for the current store id; every position the adapter
     * reports is used as an index into this list.
     */
    List<UserInfo> savedUsers = new ArrayList<>();
    /**
     * Stays -1 until a saved user is tapped; the expired-session row update after login runs only
     * when this holds a valid index into savedUsers.
     */
    int selectedPosition = -1;
    String requestTag = "string_req";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);

        prefs = new PrefsHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Called before any login request, since sendLoginRequest obtains its client through
        // ApiClient.getClient.
        ApiClient.init();

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // setStatusBarColor exists only from API 21, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorWhite));
        }

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = findViewById(R.id.tv_title);
        userRecyclerView = findViewById(R.id.rv_user);
        addUserLayout = findViewById(R.id.ly_add_user);

        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleText.setText(getString(R.string.admin_login_title));

        mainLayout = findViewById(R.id.constraint_main);

        storeIcon = findViewById(R.id.civ_storeIcon);
        // The store icon is kept in preferences as a string and turned into a bitmap by
        // AppUtils.decodeBase64Bitmap before display.
        Bitmap iconBitmap = AppUtils.decodeBase64Bitmap(prefs.getString2(AppUtils.storeIconKey));
        storeIcon.setImageBitmap(iconBitmap);

        goBackText = findViewById(R.id.txt_goback);
        storeUrlText = findViewById(R.id.tv_storeUrl);
        storeUrlText.setText(prefs.getString2(AppUtils.baseUrlKey));
        userNameInput = findViewById(R.id.et_adminUserName);
        passwordInput = findViewById(R.id.et_adminPassword);
        userRecyclerView = findViewById(R.id.rv_user);
        addUserLayout = findViewById(R.id.ly_add_user);
        rememberCheckBox = findViewById(R.id.chk_remember);
        addUserButton = findViewById(R.id.btn_add_user);
        loginButton = findViewById(R.id.btn_login);

        addUserButton.setOnClickListener(this);
        goBackText.setOnClickListener(this);
        loginButton.setOnClickListener(this);


        userDb = new DatabaseHelper(this);
        // Only users whose row matches the store id now in preferences are listed, so switching
        // stores changes which saved logins appear.
        savedUsers = userDb.getUsersByStore(prefs.getString2(AppUtils.storeIdKey));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        userRecyclerView.setLayoutManager(layoutManager);
        userAdapter = new UserListAdapter(this, savedUsers, this);
        userRecyclerView.setAdapter(userAdapter);

        // With saved users the list is shown and the form hidden. With none, the form is the only
        // view, and both the add-user and go-back controls are hidden because there is no list to
        // return to.
        if (savedUsers.size() > 0) {
            addUserLayout.setVisibility(View.GONE);
            userRecyclerView.setVisibility(View.VISIBLE);
            addUserButton.setVisibility(View.VISIBLE);
            goBackText.setVisibility(View.VISIBLE);
        } else {
            addUserLayout.setVisibility(View.VISIBLE);
            userRecyclerView.setVisibility(View.GONE);
            addUserButton.setVisibility(View.GONE);
            goBackText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Go-back is left visible so the form can be closed again and the list restored.
            case R.id.btn_add_user:
                addUserLayout.setVisibility(View.VISIBLE);
                userRecyclerView.setVisibility(View.GONE);
                addUserButton.setVisibility(View.GONE);
                break;

            case R.id.btn_login:
                // The username is checked before the password, so only the first empty field is
                // reported. A value made only of spaces counts as filled in.
                if (userNameInput.getText().toString().isEmpty() || userNameInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Enter Valid User Name", Toast.LENGTH_LONG).show();
                } else if (passwordInput.getText().toString().isEmpty() || passwordInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Enter Valid Password",Toast.LENGTH_LONG).show();
                } else {
                    attemptLogin();
                }
                break;

            case R.id.txt_goback:
                addUserLayout.setVisibility(View.GONE);
                userRecyclerView.setVisibility(View.VISIBLE);
                addUserButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    final void attemptLogin() {
        // When offline, no request is sent; the RETRY action calls attemptLogin again, so
        // connectivity is checked afresh on each retry.
        if (!AppUtils.isNetworkAvailable(this)) {
            final Snackbar msnackbar =
                    Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    attemptLogin();
                                }
                            });
            View snackbar1 = msnackbar.getView();
            snackbar1.setBackgroundColor(getResources().getColor(R.color.colorGray));

            msnackbar.show();
            msnackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar1.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            sendLoginRequest();
        }
    }

    private void sendLoginRequest() {
        // The dialog was made non-cancelable in onCreate, and both onResponse and onFailure
        // dismiss it, so the screen is unlocked whichever way the call ends.
        progressDialog.show();

        HashMap<String , String> map = new HashMap<String, String>() ;
        map.put("username", userNameInput.getText().toString());
        map.put("password", passwordInput.getText().toString());
        // The client is built from the base URL in preferences, so the request goes to whichever
        // store is selected. enqueue returns at once, and Retrofit delivers the callbacks on the
        // main thread, which lets them touch views.
        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).login(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> httpResponse) {
                progressDialog.dismiss();
                try {
                    // For a non-2xx status, body() is null. That response ends in the catch below,
                    // with only a printed stack trace and no message to the user.
                    String response = httpResponse.body().string();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        // getString turns a JSON boolean into text, so both {"success":true} and
                        // {"success":"true"} pass the check below; any other value skips the whole
                        // success branch silently.
                        String isSuccess = jsonObject.getString("success");
                        if (isSuccess != null && isSuccess.equals("true")) {
                            // A missing "token" or "user_id" throws JSONException into the catch.
                            // If user_id is the one missing, the token has already been saved to
                            // preferences by then.
                            String token = jsonObject.getString("token");
                            prefs.setString(AppUtils.tokenKey,token);
                            String userId = jsonObject.getString("user_id");
                            prefs.setString(AppUtils.userIdKey,userId);
                            // Defaults to "" so a saved or updated row always gets a cookie value.
                            // The cookie preference itself is left unchanged when the reply has no
                            // "cookies" key.
                            String cookies = "";
                            if(jsonObject.has("cookies")) {
                                cookies = jsonObject.getString("cookies");
                                prefs.setString(AppUtils.userCookieKey,cookies);
                            }

                            if(rememberCheckBox.isChecked()) {
                                // The full reply JSON is stored with the user. onSelected later
                                // copies that user's permission value into the menu permission
                                // preference, matching what a fresh login writes at the end of
                                // this branch.
                                userDb.addUser(new UserInfo(userNameInput.getText().toString(),
                                        passwordInput.getText().toString(),
                                        prefs.getString2(AppUtils.storeIdKey),
                                        prefs.getString2(AppUtils.tokenKey),
                                        prefs.getString2(AppUtils.userIdKey),
                                        response,cookies));
                            }

                            // Expired session: refresh the stored entry of the selected user
                            if(!getIntent().getBooleanExtra("tokenvalid",true)){
                                // Example: launched with tokenvalid=false, the user taps row 2.
                                // onSelected sets selectedPosition to 2 and clicks login, and on
                                // success the row for savedUsers.get(2).userId is rewritten with
                                // the new token. Typed-in logins leave selectedPosition at -1 and
                                // skip this step. When "remember" is also checked, the add above
                                // runs as well.
                                if(selectedPosition >= 0 && savedUsers.size() > selectedPosition)
                                userDb.updateUser(new UserInfo(savedUsers.get(selectedPosition).userId,
                                        userNameInput.getText().toString(),
                                        passwordInput.getText().toString(),
                                        prefs.getString2(AppUtils.storeIdKey),
                                        prefs.getString2(AppUtils.tokenKey),
                                        prefs.getString2(AppUtils.userIdKey),
                                        response,cookies));
                            }

                            // "from" names the screen that sent the user here. Its "id" extra is
                            // forwarded under the key each target screen reads, and an unknown
                            // value falls back to the dashboard.
                            String from = getIntent().getStringExtra("from");

                            if (from != null){
                                switch (from){
                                    case "OrderDetailsActivity":
                                        Intent intent = new Intent(AdminLoginActivity.this, OrderDetailsActivity.class);
                                        intent.putExtra("ID", getIntent().getStringExtra("id"));
                                        // CLEAR_TOP removes the activities stacked above an
                                        // existing instance of the target, including this one, so
                                        // going back does not return to the login.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                        break;

                                    case "OrderReturnDetailsActivity":
                                        Intent return_intent = new Intent(AdminLoginActivity.this, OrderReturnDetailsActivity.class);
                                        return_intent.putExtra("RETURN_ORDER_ID", getIntent().getStringExtra("id"));
                                        return_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(return_intent);
                                        finish();
                                        break;

                                    case "CustomerViewActivity":
                                        Intent customer_intent = new Intent(AdminLoginActivity.this, CustomerViewActivity.class);
                                        customer_intent.putExtra("CUSTOMER_ID", getIntent().getStringExtra("id"));
                                        customer_intent.putExtra("CUSTOMER_NAME", getIntent().getStringExtra("name"));
                                        customer_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(customer_intent);
                                        finish();
                                        break;

                                    default:
                                        Intent dashboard_intent = new Intent(AdminLoginActivity.this, DashboardActivity.class);
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so
                                        // pressing back on the dashboard cannot reach this screen.
                                        dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(dashboard_intent);
                                        finish();
                                }
                            }else {
                                Intent dashboard_intent = new Intent(AdminLoginActivity.this, DashboardActivity.class);
                                dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(dashboard_intent);
                                finish();
                            }
                            // This still runs after finish(), which only schedules the close. The
                            // new activity is created after this callback returns, so it sees the
                            // stored permissions.
                            prefs.setString(AppUtils.menuPermissionKey,response);
                        }

                    } else if (jsonObject.has("error")) {
                        // A reply with neither "success" nor "error" produces no message; only the
                        // dialog is dismissed.
                        Toast.makeText(AdminLoginActivity.this, jsonObject.getString("error"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable th) {
                progressDialog.dismiss();
                // Reached when no HTTP response arrives, for example an unreachable or malformed
                // store URL or a network error.
                Toast.makeText(AdminLoginActivity.this, "Something getting wrong please check store details you entered...!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final void onSelected(int position) {

        // Remembered so that a re-login triggered below can update this user's database row.
        selectedPosition = position;

        userNameInput.setText(savedUsers.get(position).userName);
        passwordInput.setText(savedUsers.get(position).password);
        // The extra defaults to true, so only an explicit false forces a fresh login. Otherwise
        // the stored session, including the row's store id, is copied into preferences and the
        // dashboard opens without contacting the server.
        if(getIntent().getBooleanExtra("tokenvalid",true)){
            prefs.setString(AppUtils.tokenKey , savedUsers.get(position).userToken);
            prefs.setString(AppUtils.userIdKey , savedUsers.get(position).userMainUserId);
            prefs.setString(AppUtils.userCookieKey , savedUsers.get(position).userCookie);
            prefs.setString(AppUtils.menuPermissionKey , savedUsers.get(position).permission);
            prefs.setString(AppUtils.storeIdKey , savedUsers.get(position).storeId);

            Intent dashboard_intent = new Intent(AdminLoginActivity.this, DashboardActivity.class);
            dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboard_intent);
            finish();
        }else {
            // performClick goes through onClick, so the filled-in fields still pass the empty
            // checks before attemptLogin runs.
            loginButton.performClick();
        }

    }

    @Override
    public final void onRemoved(int position) {
        // Only the in-memory list changes here; this method makes no database call.
        savedUsers.remove(position);
    }

    @Override
    public void onBackPressed() {
        // hasback defaults to true. A caller passing false gets StoreListActivity in a fresh task
        // instead of a normal back step, so back never leaves the user with no screen to return
        // to.
        if (getIntent().getBooleanExtra("hasback",true)) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, StoreListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
}
