/*
 * Plain public String fields, none converted or checked, so status and dates keep whatever format
 * the server used.
 */
package com.brivaria.ocm_app.model;

/**
 * One row of the customer list, all values as the server sends them.
 */
public final class CustomerModel {
    public String customerId;
    public String name;
    public String email;
    public String customerGroup;
    public String status;
    public String approved;
    public String ip;
    public String dateAdded;
}
