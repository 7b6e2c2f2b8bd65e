// Stand-in for the maker's helper library: a small working replacement, a map that keeps insertion order.
package com.privenex.taflib.types;

import java.util.LinkedHashMap;

public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {
}
