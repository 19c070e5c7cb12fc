/*
 * Only the adapter position is passed; the host must look the row up in its own list.
 */
package com.brivaria.ocm_app.callbacks;

/**
 * A row of the saved users list was chosen or removed.
 */
public interface IndexCallback {
    void onSelected(int position);

    void onRemoved(int position);
}
