// Stand-in for the maker's helper library: a small working replacement, a list of weak references
// whose iteration passes over collected items.
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakArrayList<T> implements Iterable<T> {
    private final List<WeakReference<T>> mItems = new ArrayList<>();

    public synchronized void addUnique(T item) {
        for (T existing : this) {
            if (existing == item) return;
        }
        mItems.add(new WeakReference<>(item));
    }

    public synchronized void remove(T item) {
        Iterator<WeakReference<T>> iter = mItems.iterator();
        while (iter.hasNext()) {
            if (iter.next().get() == item) iter.remove();
        }
    }

    public synchronized void clear() {
        mItems.clear();
    }

    // Iterates over a copy, so a caller may add or remove meanwhile.
    @Override
    public synchronized Iterator<T> iterator() {
        List<T> live = new ArrayList<>();
        for (WeakReference<T> ref : mItems) {
            T item = ref.get();
            if (null != item) live.add(item);
        }
        return live.iterator();
    }
}
