package com.kbeanie.multipicker.a.a;

/**
 * This interface declares no methods, so it acts only as a type.
 */
public interface a_2 {
}
