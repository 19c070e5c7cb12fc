/*
 * An empty interface: implementing it requires no methods and adds no behaviour.
 */
package com.kbeanie.multipicker.api.callbacks;

public interface PickerCallback {
}
