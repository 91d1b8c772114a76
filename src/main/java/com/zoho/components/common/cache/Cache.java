/*
 * Keyed object store contract; add takes a time-to-live in seconds.
 */
package com.zoho.components.common.cache;

public interface Cache {
    void add(String key, Object value, long ttlSec);
    void remove(String key);
    Object get(String key);
    void clear();
    long size();
}
