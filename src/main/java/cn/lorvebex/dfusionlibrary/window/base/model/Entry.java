/*
 * Mutable key-value pair whose public fields are set by its constructor.
 */
package cn.lorvebex.dfusionlibrary.window.base.model;

/**
 * 键值对
 */
public class Entry<K, V> {

    public K key;
    public V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
