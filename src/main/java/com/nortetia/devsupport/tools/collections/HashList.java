package com.nortetia.devsupport.tools.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Коллекция "ключ-значение". Свойство этой коллекции в том, что в одному ключу можно поместить множество значений.
 * @param <K> - значение ключа коллекции
 * @param <V> - значение коллекци
 *
 */
public class HashList<K, V> {
    /**
     * A key is present only with a non-empty list; removeOne drops the key when its list empties.
     */
    private final HashMap<K, ArrayList<V>> hashMap;

    public HashList() {
        this.hashMap = new HashMap<>();
    }

    /**
     * Добавление в коллекцию нового значение и соответствующего ему ключа
     * @param key - ключ
     * @param value - значение
     */
    public void add(K key, V value) {
        ArrayList<V> values = hashMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            hashMap.put(key, values);
        }
        values.add(value);
    }

    /**
     * Удаляет одно значение по ключу, если такое есть
     * @param key - ключ, по которому ищется заначение
     * @return первое значение по ключу
     */
    public V removeOne(K key) {
        ArrayList<V> values = hashMap.get(key);
        if (values == null) return null;
        // Values come out in insertion order, first added first.
        V value = values.remove(0);
        if (values.isEmpty()) {
            hashMap.remove(key);
        }
        return value;
    }

    public V getOne(K key) {
        ArrayList<V> values = hashMap.get(key);
        if (values == null) return null;
        // Stored lists are never empty, so index 0 exists.
        return values.get(0);
    }

    public ArrayList<V> getAll(K key) {
        ArrayList<V> values = hashMap.get(key);
        if (values == null) return null;
        // Returns a copy; changing it does not affect the collection.
        return new ArrayList<>(values);
    }

    public ArrayList<V> getAllOriginal(K key) {
        // Returns the live list. Emptying it directly leaves an empty list under the key.
        return hashMap.get(key);
    }

    public Set<K> getKeys() {
        return hashMap.keySet();
    }
}
