/*
 * Wraps a 16-bit value and converts it to and from two little-endian bytes. Equality and hashing
 * use only that int value.
 */
package com.tencent.gamehelper.utils;

public final class UnsignedShort implements Cloneable {

    private int value;

    public UnsignedShort(byte array[]) {
        this(array, 0);
    }

    public UnsignedShort(byte array[], int off) {
        // The shift binds more tightly than the mask, so the high byte comes from off+1; for
        // example, bytes {0x34, 0x12} give 0x1234.
        value = 0x0ff00 & (array[(off + 1)]) << 8L;
        value += 0x000ff & array[(off + 0)];
    }

    /**
     * The int is stored as given, and toBytes keeps only its low 16 bits.
     */
    public UnsignedShort(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof UnsignedShort))
            return false;
        return (value == ((UnsignedShort) o).getValue());
    }

    public byte[] toBytes() {
        byte array[] = new byte[2];
        array[0] = ((byte) (value & 0xFFL));
        array[1] = ((byte) ((value & 0xFF00L) >> 8));
        return array;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
