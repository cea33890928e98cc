// Stand-in for Tinker's SparseBoolArray (hot-patch library utility): an int-to-boolean map whose
// get throws when the key was never put. Backed by android.util.SparseBooleanArray.
package com.tencent.tinker.android.utils;

import android.util.SparseBooleanArray;

public class SparseBoolArray {
    private final SparseBooleanArray values = new SparseBooleanArray();

    public boolean get(int key) throws KeyNotFoundException {
        int index = values.indexOfKey(key);
        if (index < 0) {
            throw new KeyNotFoundException("no value for key " + key);
        }
        return values.valueAt(index);
    }

    public void put(int key, boolean value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }

    public static class KeyNotFoundException extends Exception {
        public KeyNotFoundException(String message) {
            super(message);
        }
    }
}
