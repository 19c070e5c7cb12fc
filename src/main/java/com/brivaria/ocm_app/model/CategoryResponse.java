/*
 * Gson shape of a category reply. Description and seo_url are typed Object, so Gson keeps whatever
 * JSON type arrives and callers must check it.
 */
package com.brivaria.ocm_app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryResponse {

    @Expose
    @SerializedName(value = "category_info")
    public CategoryInfo categoryInfo;

    public static final class CategoryInfo {
        @Expose
        @SerializedName(value = "category_description")
        public Object description;

        @Expose
        @SerializedName(value = "seo_url")
        public Object seoUrl;
    }
}
