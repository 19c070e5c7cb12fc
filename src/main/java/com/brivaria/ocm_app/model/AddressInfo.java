/*
 * Serializable holder of one contact's id, name, email, phone and note.
 */
package com.brivaria.ocm_app.model;

import java.io.Serializable;

public final class AddressInfo implements Serializable {
    public String id;
    public String name;
    public String email;
    public String phone;
    public String note;
}
