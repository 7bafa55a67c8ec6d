/*
 * Mutable box for one byte, starting at zero, shared by reference.
 */
package com.cyroren.nodraw3d.bean;

/**
 * Byte value 封装
 */

public final class ByteHolder {
    public byte value;

    public ByteHolder() {
        this.value = 0;
    }
}
