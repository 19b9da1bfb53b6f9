package com.taltanix.util;

/**
 * A key and value pair, such as a stored field value with its display text.
 */
public class MyEntry<K, V> {
    public final K key;
    public final V value;

    public MyEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
