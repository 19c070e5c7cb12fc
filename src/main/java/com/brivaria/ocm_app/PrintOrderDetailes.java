/*
 * Shows one order's invoice page from the store in a WebView and can send it to the system print
 * service. onCreate reads the order id, sets up the toolbar and calls loadInvoice. Without a
 * network, loadInvoice offers a retry; with one, loadInvoicePage builds the invoice URL from the
 * stored base URL, token and user id. Its WebViewClient loads requests on the store's own origin
 * through OkHttp, adding the stored cookie, and leaves every other request to the WebView. The
 * print menu item turns the loaded page into a print job.
 */
package com.brivaria.ocm_app;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PrintOrderDetailes extends BaseActivity {

    ConstraintLayout rootLayout;
    Toolbar toolbar;
    TextView title;
    PrefsHelper prefs;
    String requestTag = "string_req";
    WebView webView;
    /**
     * Parsed from the string extra "id"; a missing or non-numeric value makes Integer.parseInt
     * throw during onCreate.
     */
    int orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_order_detailes);

        prefs= new PrefsHelper(this);
        orderId=Integer.parseInt(getIntent().getStringExtra("id"));
        webView = (WebView) findViewById(R.id.webview);
        rootLayout = (ConstraintLayout) findViewById(R.id.constraint_main);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        }
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        title = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //To show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        title.setText("Print");

        loadInvoice();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Prints whatever the WebView shows at that moment, so a page still loading prints in
            // part.
            case  R.id.menu_printer:
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("MyDocument");
                String jobName = getString(R.string.app_name) + " Print Test";
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
                // Returns true here so that the super call below is skipped for the print item.
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a network it shows a grey snackbar whose RETRY action runs this method again;
     * otherwise it loads the invoice page.
     */
    final void loadInvoice() {
        if (!AppUtils.isNetworkAvailable(this)) {
            final Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override public void onClick(View view) {
                    loadInvoice();
                }
            });

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            loadInvoicePage();
        }
    }

    private void loadInvoicePage()
    {
        String base_url = prefs.getString2(AppUtils.baseUrlKey);
        // Adds the slash the route needs, so a base ending in /store becomes /store/ and the page
        // is /store/index.php.
        if (!base_url.endsWith("/"))
            base_url = base_url + "/";
        // Parsed once and captured by the client below as the origin each request is checked
        // against.
        final Uri baseUri = Uri.parse(base_url);
        Map<String, String> header = new HashMap<String, String>();
        header.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        webView.getSettings().setBuiltInZoomControls(true);
        // The order id, token and user id all travel as query parameters of the invoice URL.
        webView.loadUrl(base_url+"index.php?route=module/oc_mapp/orderInvoice&order_id="+orderId+"&token="+prefs.getString2(AppUtils.tokenKey)+"&user_id="+prefs.getString2(AppUtils.userIdKey));
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                prefs.showLoader(); }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                prefs.hideLoader();; }
            // loads every request to the store itself so that the session cookie is sent along
            @Override
            public WebResourceResponse shouldInterceptRequest (final WebView view, String url) {
                // Returning null hands null URLs and other origins back to the WebView's own
                // loading, without the cookie.
                if (url == null || !isSameOrigin(baseUri, Uri.parse(url.trim()))) {
                    return null;
                }
                try {
                    // Each intercepted request gets its own new OkHttpClient.
                    OkHttpClient httpClient = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(url.trim())
                            .addHeader("cookie", prefs.getString2(AppUtils.userCookieKey))
                            .build();

                    // A blocking call; the WebView calls shouldInterceptRequest on a background
                    // thread, not the main one.
                    Response response = httpClient.newCall(request).execute();
                    // The MIME type and charset are those of the response's content type.
                    return new WebResourceResponse(
                            response.body().contentType().type() + "/" + response.body().contentType().subtype(),
                            String.valueOf(response.body().contentType().charset(java.nio.charset.StandardCharsets.UTF_8)),
                            response.body().byteStream()
                    );
                } catch (IOException e) {
                    // After an I/O error the WebView loads the resource itself, without the added
                    // cookie.
                    return null;
                }
            }
        });

    }

    /**
     * Hosts and schemes are compared ignoring case, ports exactly; Uri.getPort gives -1 when none
     * is written, so a host with :443 does not match the same host without it. A base with no host
     * or scheme matches nothing.
     */
    private static boolean isSameOrigin(Uri base, Uri target) {
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

}
