package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate interface, which ACRA 4.9.2 loads to read the process
 * name and which Android 15's framework no longer holds.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
