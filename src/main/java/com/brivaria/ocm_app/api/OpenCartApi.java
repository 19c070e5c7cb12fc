/*
 * Declares every call the app makes to the shop server as a Retrofit method. ApiClient.getClient
 * builds the implementation against the chosen store's base URL, and screens enqueue the returned
 * Call and handle the answer on the main thread. Each route is a relative path with its action in
 * the query string, so it is resolved against the base URL. Methods typed Call<ResponseBody> hand
 * back the raw body for the caller to parse as JSON. The others are decoded by Gson into the named
 * model before the callback runs. login alone has no header map, so it goes out without the cookie
 * header.
 */
package com.brivaria.ocm_app.api;

import com.brivaria.ocm_app.model.CurrencyResponse;
import com.brivaria.ocm_app.model.MessageResponse;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The shop's admin module: one POST per action at index.php?route=module/oc_mapp/<action>. Forms carry
 * the token and user_id, the header map the session cookie.
 */
public interface OpenCartApi {
    // Session
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/login")
    Call<ResponseBody> login(@FieldMap Map<String, String> fields);

    // Dashboard and widgets
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getDashboard")
    Call<ResponseBody> getDashboard(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Like every Call<ResponseBody> method here, a non-2xx status still reaches onResponse, with
     * body() null and the server's text in errorBody().
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getLatestOrder")
    Call<ResponseBody> getLatestOrder(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * The raw body can be read only once, because string() consumes and closes it; a caller that
     * needs the text twice must keep the String.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchWidgetData")
    Call<ResponseBody> fetchWidgetData(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Retrofit form-encodes the values of the field map, so callers pass them plain; text that is
     * already encoded would be encoded a second time.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getRecentActivities")
    Call<ResponseBody> getRecentActivities(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Orders
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getOrders")
    Call<ResponseBody> getOrders(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * A Call is single-use and enqueueing it twice throws, so a retry must call this method again
     * for a fresh Call.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getOrderDetails")
    Call<ResponseBody> getOrderDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Retrofit does not accept a null key or value in a FieldMap or HeaderMap, so a missing
     * preference or extra put into either map makes the call fail before reaching the server, and
     * onFailure runs.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getOrderHistories")
    Call<ResponseBody> getOrderHistories(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Each HeaderMap key is sent as a header name. The session cookie travels this way because the
     * client ApiClient builds uses OkHttp's default of no cookie handling.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/addOrderHistory")
    Call<ResponseBody> addOrderHistory(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Returns
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getReturns")
    Call<ResponseBody> getReturns(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getReturnDetails")
    Call<ResponseBody> getReturnDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/editReturn")
    Call<ResponseBody> editReturn(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Decoded by Gson into MessageResponse; a body that is not JSON of that shape ends in
     * onFailure, not onResponse.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/addReturnHistory")
    Call<MessageResponse> addReturnHistory(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Customers
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getCustomerDetails")
    Call<ResponseBody> getCustomerDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * The path is relative and carries a query. Joined to a base URL without its final slash, the
     * URL's last segment would be replaced rather than extended, which is why ApiClient adds the
     * slash.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getCustomers")
    Call<ResponseBody> getCustomers(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/updateCustomerStatus")
    Call<ResponseBody> updateCustomerStatus(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Reports and charts
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getOrderReport")
    Call<ResponseBody> getOrderReport(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getProductViewReport")
    Call<ResponseBody> getProductViewReport(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/productPurchaseReport")
    Call<ResponseBody> productPurchaseReport(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchOrders")
    Call<ResponseBody> fetchOrders(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchReturns")
    Call<ResponseBody> fetchReturns(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchOrderStatus")
    Call<ResponseBody> fetchOrderStatus(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchShippingReturns")
    Call<ResponseBody> fetchShippingReturns(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchCustomers")
    Call<ResponseBody> fetchCustomers(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Products
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getProducts")
    Call<ResponseBody> getProducts(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getProductDetails")
    Call<ResponseBody> getProductDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * A form post like the getters, but its answer is decoded into MessageResponse rather than
     * returned raw.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/updateProduct")
    Call<MessageResponse> updateProduct(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Categories
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getCategories")
    Call<ResponseBody> getCategories(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getCategoryDetails")
    Call<ResponseBody> getCategoryDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Multipart rather than a form: each map entry becomes a part named by its key and carries its
     * RequestBody's own media type, so text values such as the token must also be wrapped as
     * RequestBody parts.
     */
    @Multipart
    @POST("index.php?route=module/oc_mapp/saveCategory")
    Call<MessageResponse> saveCategory(@PartMap Map<String, RequestBody> parts, @HeaderMap Map<String, String> headers);

    // Manufacturers and information pages
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getManufacturers")
    Call<ResponseBody> getManufacturers(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/fetchInformations")
    Call<ResponseBody> fetchInformations(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getInformation")
    Call<ResponseBody> getInformation(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/editInformation")
    Call<ResponseBody> editInformation(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Banners
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getBanners")
    Call<ResponseBody> getBanners(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/addBanner")
    Call<MessageResponse> addBanner(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/updateBanner")
    Call<MessageResponse> updateBanner(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/deleteBanner")
    Call<MessageResponse> deleteBanner(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getBannerDetails")
    Call<ResponseBody> getBannerDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * Multipart like saveCategory, while deleteBannerImage below is a plain form post, so its
     * values are Strings, not RequestBody parts.
     */
    @Multipart
    @POST("index.php?route=module/oc_mapp/addBannerImage")
    Call<MessageResponse> addBannerImage(@PartMap Map<String, RequestBody> parts, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("index.php?route=module/oc_mapp/editBannerImage")
    Call<MessageResponse> editBannerImage(@PartMap Map<String, RequestBody> parts, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/deleteBannerImage")
    Call<MessageResponse> deleteBannerImage(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Currencies
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getCurrencies")
    Call<ResponseBody> getCurrencies(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/refreshCurrencies")
    Call<ResponseBody> refreshCurrencies(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    /**
     * The only route decoded into CurrencyResponse; updateCurrency's answer stays raw, so the two
     * answers are read by different code.
     */
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getCurrencyDetails")
    Call<CurrencyResponse> getCurrencyDetails(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/updateCurrency")
    Call<ResponseBody> updateCurrency(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    // Reviews
    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/getReviews")
    Call<ResponseBody> getReviews(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("index.php?route=module/oc_mapp/changeReviewStatus")
    Call<ResponseBody> changeReviewStatus(@FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);
}
