/*
 * Serializable Gson shape of a currency reply, holding a success flag and a nested currency
 * record. The fields marked @Expose map to the named keys. The unannotated status, date, base,
 * source, version and lastUpdated map by their Java names under a default Gson, and are skipped
 * when Gson excludes fields that lack @Expose.
 */
package com.brivaria.ocm_app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CurrencyResponse implements Serializable {

    public String status;

    @Expose
    @SerializedName(value = "success")
    public Boolean success;

    public String date;
    public String base;
    public String source;
    public String version;
    public String lastUpdated;

    @Expose
    @SerializedName(value = "currency")
    public CurrencyInfo currency;

    /**
     * value and decimal_place arrive as Strings, so parse them before any rate arithmetic or
     * rounding.
     */
    public static final class CurrencyInfo implements Serializable {
        @Expose
        @SerializedName(value = "title")
        public String title;

        @Expose
        @SerializedName(value = "code")
        public String code;

        @Expose
        @SerializedName(value = "symbol_left")
        public String symbolLeft;

        @Expose
        @SerializedName(value = "symbol_right")
        public String symbolRight;

        @Expose
        @SerializedName(value = "decimal_place")
        public String decimalPlace;

        @Expose
        @SerializedName(value = "value")
        public String value;

        @Expose
        @SerializedName(value = "status")
        public String status;
    }
}
