/*
 * Gson shape of a product reply. product_info carries the product's codes, stock, price,
 * dimensions and status as Strings, plus lists of special prices, quantity discounts, category and
 * store ids, and extra images. Specials and discounts share customer group, priority, price and
 * date range fields, and discounts add a minimum quantity. ProductSpecial and ProductDiscount are
 * static nested classes, while ProductImage is an inner class tied to an enclosing
 * ProductResponse.
 */
package com.brivaria.ocm_app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductResponse {
    @Expose
    @SerializedName(value = "product_info")
    public ProductInfo productInfo;

    public static final class ProductInfo {
        @Expose
        @SerializedName(value = "model")
        public String model;

        @Expose
        @SerializedName(value = "sku")
        public String sku;

        @Expose
        @SerializedName(value = "upc")
        public String upc;

        @Expose
        @SerializedName(value = "ean")
        public String ean;

        @Expose
        @SerializedName(value = "jan")
        public String jan;

        @Expose
        @SerializedName(value = "isbn")
        public String isbn;

        @Expose
        @SerializedName(value = "mpn")
        public String mpn;

        @Expose
        @SerializedName(value = "location")
        public String location;

        /**
         * Stock count as text; parse it before comparing it with minimum or with an order
         * quantity.
         */
        @Expose
        @SerializedName(value = "quantity")
        public String quantity;

        /**
         * Price as text, so parse it before doing arithmetic or comparing it with special or
         * discount prices.
         */
        @Expose
        @SerializedName(value = "price")
        public String price;

        /**
         * The date stays the raw JSON String; parse it before comparing it with the date ranges of
         * specials and discounts.
         */
        @Expose
        @SerializedName(value = "date_available")
        public String dateAvailable;

        /**
         * The subtract flag and stock_status_id are kept as text, so compare them as Strings or
         * parse them first.
         */
        @Expose
        @SerializedName(value = "subtract")
        public String subtract;

        @Expose
        @SerializedName(value = "stock_status_id")
        public String stockStatusId;

        @Expose
        @SerializedName(value = "minimum")
        public String minimum;

        /**
         * keyword is typed Object, so Gson yields a String, a number, a list or a map depending on
         * the JSON, and callers must check the type.
         */
        @Expose
        @SerializedName(value = "keyword")
        public Object keyword;

        @Expose
        @SerializedName(value = "manufacturer")
        public String manufacturer;

        @Expose
        @SerializedName(value = "weight")
        public String weight;

        @Expose
        @SerializedName(value = "dimensions")
        public String dimensions;

        @Expose
        @SerializedName(value = "image_large")
        public String imageLarge;

        /**
         * description is typed Object for the same reason as keyword; check its runtime type
         * before casting.
         */
        @Expose
        @SerializedName(value = "description")
        public Object description;

        @Expose
        @SerializedName(value = "status")
        public String status;

        /**
         * Absent list keys leave these fields null rather than empty, so check for null before
         * iterating.
         */
        @Expose
        @SerializedName(value = "special")
        public List<ProductSpecial> specials;

        @Expose
        @SerializedName(value = "discount")
        public List<ProductDiscount> discounts;

        /**
         * Categories and stores are bare id or name Strings, not nested objects.
         */
        @Expose
        @SerializedName(value = "category")
        public List<String> categories;

        @Expose
        @SerializedName(value = "additional_images")
        public List<ProductImage> additionalImages;

        @Expose
        @SerializedName(value = "stores")
        public List<String> stores;

    }

    public static final class ProductSpecial {
        @Expose
        @SerializedName(value = "customer_group_id")
        public String customerGroupId;

        @Expose
        @SerializedName(value = "customer_group_name")
        public String customerGroupName;

        /**
         * Priority is text, so sorting on it compares characters; for example, "10" sorts before
         * "2" unless it is parsed first.
         */
        @Expose
        @SerializedName(value = "priority")
        public String priority;

        @Expose
        @SerializedName(value = "price")
        public String price;

        @Expose
        @SerializedName(value = "date_start")
        public String dateStart;

        /**
         * An empty or missing end date is kept as given; this class applies no open-ended rule.
         */
        @Expose
        @SerializedName(value = "date_end")
        public String dateEnd;
    }

    public static final class ProductDiscount {
        @Expose
        @SerializedName(value = "customer_group_id")
        public String customerGroupId;

        @Expose
        @SerializedName(value = "customer_group_name")
        public String customerGroupName;

        /**
         * Quantity is the minimum amount a discount applies to, kept as text like the other
         * fields.
         */
        @Expose
        @SerializedName(value = "quantity")
        public String quantity;

        @Expose
        @SerializedName(value = "priority")
        public String priority;

        @Expose
        @SerializedName(value = "price")
        public String price;

        @Expose
        @SerializedName(value = "date_start")
        public String dateStart;

        @Expose
        @SerializedName(value = "date_end")
        public String dateEnd;
    }

    /**
     * As an inner class, ProductImage needs an enclosing ProductResponse to be built outside Gson.
     */
    public final class ProductImage {

        @Expose
        @SerializedName(value = "image")
        public String image;

        @Expose
        @SerializedName(value = "image_large")
        public String imageLarge;
    }
}
