/*
 * Gson shape of a menu reply: a success flag and a list of entries, each with a name and access
 * and edit numbers.
 */
package com.brivaria.ocm_app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuResponse {

    @Expose
    @SerializedName(value = "success")
    public Boolean success;

    @Expose
    @SerializedName(value = "menu")
    public List<MenuItem2> menu = null;

    public final class MenuItem2 {
        @Expose
        @SerializedName(value = "name")
        public String name;

        /**
         * Both access and edit are nullable Integers, so an absent key leaves null rather than
         * zero and must be checked before unboxing.
         */
        @Expose
        @SerializedName(value = "access")
        public Integer access;

        @Expose
        @SerializedName(value = "edit")
        public Integer edit;
    }
}
