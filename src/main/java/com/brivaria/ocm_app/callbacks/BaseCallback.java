package com.brivaria.ocm_app.callbacks;

/**
 * Marker for a screen that hosts the banner pages; it declares nothing.
 */
public interface BaseCallback {
}
