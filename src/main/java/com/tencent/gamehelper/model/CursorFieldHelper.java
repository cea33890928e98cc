/*
 * Converts between a DBItem's reflected fields and SQLite storage: type picks a column type for a
 * Java class, setter reads a Cursor column into a field, and getter writes a field into
 * ContentValues. Booleans go in as 1 or 0 and come back true for any nonzero value, so a round
 * trip keeps them. A class that type maps to null is skipped both ways: getter adds no key and
 * setter leaves the field alone. Both branch on the class passed when they were made, not on the
 * field itself.
 */
package com.tencent.gamehelper.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Maps a DBItem field's Java type to its SQLite column type, and copies a field's value between
 * the item and a Cursor or ContentValues.
 */
class CursorFieldHelper {

    /**
     * Each instance branches on the class given to setter, so it can serve any field of that
     * class.
     */
    interface Setter {
        /** Reads column {@code index} of the cursor into the field. */
        void invoke(Field field, Object item, Cursor cursor, int index);
    }

    interface Getter {
        /** Puts the field's value into the values under the field's name. */
        void invoke(Field field, Object item, ContentValues values);
    }

    /** INTEGER, TEXT, REAL or BLOB; null for a type that has no column. */
    static String type(Class<?> cls) {
        // Boolean and byte share INTEGER with whole numbers, and boxed and primitive types map
        // alike.
        if (cls == long.class || cls == Long.class || cls == int.class || cls == Integer.class
                || cls == short.class || cls == Short.class || cls == byte.class || cls == Byte.class
                || cls == boolean.class || cls == Boolean.class) {
            return "INTEGER";
        }
        if (cls == String.class) {
            return "TEXT";
        }
        if (cls == float.class || cls == Float.class || cls == double.class || cls == Double.class) {
            return "REAL";
        }
        if (cls == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    static Setter setter(final Class<?> cls) {
        return new Setter() {
            @Override
            public void invoke(Field field, Object item, Cursor cursor, int index) {
                try {
                    Object value;
                    if (cursor.isNull(index)) {
                        // A NULL column cannot go into a primitive field, so the field keeps its
                        // current value, such as 0 on a new item.
                        if (cls.isPrimitive()) {
                            return;
                        }
                        value = null;
                    } else if (cls == long.class || cls == Long.class) {
                        value = cursor.getLong(index);
                    } else if (cls == int.class || cls == Integer.class) {
                        value = cursor.getInt(index);
                    } else if (cls == short.class || cls == Short.class) {
                        value = cursor.getShort(index);
                    } else if (cls == byte.class || cls == Byte.class) {
                        // Cursor has no byte getter, so the int is narrowed: 300 would become 44.
                        value = (byte) cursor.getInt(index);
                    } else if (cls == boolean.class || cls == Boolean.class) {
                        // Any nonzero value reads as true, matching the 1 or 0 that the getter
                        // writes.
                        value = cursor.getInt(index) != 0;
                    } else if (cls == String.class) {
                        value = cursor.getString(index);
                    } else if (cls == float.class || cls == Float.class) {
                        value = cursor.getFloat(index);
                    } else if (cls == double.class || cls == Double.class) {
                        value = cursor.getDouble(index);
                    } else if (cls == byte[].class) {
                        value = cursor.getBlob(index);
                    } else {
                        // A type with no column leaves the field untouched.
                        return;
                    }
                    // Field.set unboxes wrappers for primitive fields, so a boxed Long fits a long
                    // field.
                    field.set(item, value);
                } catch (IllegalAccessException e) {
                    // An access failure is only logged, and the field stays as it was.
                    e.printStackTrace();
                }
            }
        };
    }

    static Getter getter(final Class<?> cls) {
        return new Getter() {
            @Override
            public void invoke(Field field, Object item, ContentValues values) {
                try {
                    String name = field.getName();
                    // A primitive field comes back boxed, which the instanceof chain below relies
                    // on.
                    Object value = field.get(item);
                    // This follows the same rule as type: a class with no column adds no key to
                    // the values.
                    if (type(cls) == null) {
                        return;
                    }
                    if (value == null) {
                        values.putNull(name);
                    } else if (value instanceof Long) {
                        // Each cast picks the matching ContentValues.put overload, because none
                        // takes Object.
                        values.put(name, (Long) value);
                    } else if (value instanceof Integer) {
                        values.put(name, (Integer) value);
                    } else if (value instanceof Short) {
                        values.put(name, (Short) value);
                    } else if (value instanceof Byte) {
                        values.put(name, (Byte) value);
                    } else if (value instanceof Boolean) {
                        // Stored as 1 or 0 for the INTEGER column instead of through the Boolean
                        // overload.
                        values.put(name, ((Boolean) value) ? 1 : 0);
                    } else if (value instanceof String) {
                        values.put(name, (String) value);
                    } else if (value instanceof Float) {
                        values.put(name, (Float) value);
                    } else if (value instanceof Double) {
                        values.put(name, (Double) value);
                    } else if (value instanceof byte[]) {
                        values.put(name, (byte[]) value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
