/*
 * Plain key and value text pair with public fields.
 */
package com.brivaria.ocm_app.model;

public final class TokenInfo {
    public String key;
    public String value;
}
