/*
 * Gson shape of a plain reply. Because success is a primitive boolean, a missing key reads as
 * false.
 */
package com.brivaria.ocm_app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MessageResponse {
    @Expose
    @SerializedName(value = "success")
    public boolean success;

    @Expose
    @SerializedName(value = "message")
    public String message;

    @Expose
    @SerializedName(value = "error")
    public String error;
}
