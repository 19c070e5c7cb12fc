package com.brivaria.ocm_app.model;

/**
 * All card fields are Strings, so leading zeros in the number or CVV survive.
 */
public final class PaymentInfo {
    public String cardNumber;
    public String holder;
    public String expiry;
    public String cvv;
}
