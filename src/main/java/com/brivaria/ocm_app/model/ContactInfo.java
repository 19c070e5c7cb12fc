/*
 * Plain holder of a postal address's text parts, all public Strings.
 */
package com.brivaria.ocm_app.model;

public final class ContactInfo {
    public String street;
    public String postcode;
    public String country;
    public String city;
    public String region;
}
