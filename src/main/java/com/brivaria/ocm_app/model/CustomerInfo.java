package com.brivaria.ocm_app.model;

/**
 * Plain holder with no Gson annotations; every field is null until set.
 */
public final class CustomerInfo {
    public String firstName;
    public String lastName;
    public String telephone;
    public String email;
    public String company;
}
