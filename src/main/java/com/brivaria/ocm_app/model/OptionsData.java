/*
 * Serializable page metadata with two String-to-String maps. The maps are declared as HashMap,
 * which is Serializable.
 */
package com.brivaria.ocm_app.model;

import java.io.Serializable;
import java.util.HashMap;

public final class OptionsData implements Serializable {
    public HashMap<String, String> labels;
    public HashMap<String, String> attributes;

    public String title;
    public String url;
    public String description;
    public String keyword;
    public String imageUrl;
}
