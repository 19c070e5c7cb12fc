/*
 * Caches one Retrofit and hands out OpenCartApi implementations from it. It rebuilds only when
 * asked for a different base URL, and init forces the next call to rebuild.
 */
package com.brivaria.ocm_app.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OpenCartApi for the store in use, built again when another store's URL is asked for.
 */
public final class ApiClient {
    private static Retrofit retrofit;

    public static synchronized OpenCartApi getClient(String baseUrl) {
        // The saved store URL may lack the trailing slash that the routes are appended to.
        if (!baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        // The URL is compared after the slash is added, so a URL with or without its final slash
        // counts as the same store.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(OpenCartApi.class);
    }

    /**
     * Drops the cached client, so the next call builds it for the store now chosen.
     */
    public static synchronized void init() {
        retrofit = null;
    }
}
