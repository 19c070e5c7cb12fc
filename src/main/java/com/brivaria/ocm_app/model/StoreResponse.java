/*
 * Gson shape for store entries. The outer class holds no fields, only the nested StoreInfo.
 */
package com.brivaria.ocm_app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class StoreResponse {

    public static final class StoreInfo {
        @Expose
        @SerializedName(value = "name")
        public String name;

        @Expose
        @SerializedName(value = "url")
        public String url;

        @Expose
        @SerializedName(value = "store_id")
        public String storeId;

        /**
         * Because default is a Java keyword, the JSON key maps to isDefault. It is an Integer, so
         * an absent key gives null.
         */
        @Expose
        @SerializedName(value = "default")
        public Integer isDefault;
    }
}
