/*
 * Map from each key to a list of values kept in insertion order. add appends and removeOne takes
 * the earliest value for a key. A list emptied by removeOne is dropped from the map, so getKeys
 * never lists a key whose list was emptied that way.
 */
package presentation.gui.custom_views.view_manager.adapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HashList<K, V> {

    private final HashMap<K, ArrayList<V>> hashMap = new HashMap<>();

    public void add(K key, V value){
        ArrayList<V> list = hashMap.get(key);
        if(list == null){
            list = new ArrayList<>();
            hashMap.put(key, list);
        }
        list.add(value);
    }

    public V removeOne(K key){
        ArrayList<V> list = hashMap.get(key);
        if(list == null) return null;
        // The list cannot be empty here, because removeOne drops a key as soon as its list empties
        // and add never stores an empty one.
        V value = list.remove(0);

        if(list.isEmpty())
            hashMap.remove(key);

        return value;
    }

    public V getOne(K key){
        ArrayList<V> list = hashMap.get(key);
        if(list == null) return null;

        return list.get(0);
    }

    public ArrayList<V> getAll(K key){
        ArrayList<V> list = hashMap.get(key);
        if(list == null) return null;
        // A copy, so the caller may change it without touching the stored list; getAllOriginal
        // returns the live list instead.
        return new ArrayList<>(list);
    }

    public ArrayList<V> getAllOriginal(K key){
        return hashMap.get(key);
    }

    public Set<K> getKeys() {
        // The map's live key view, so it changes as values are added and removed.
        return hashMap.keySet();
    }
}
