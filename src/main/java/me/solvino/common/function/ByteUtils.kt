/*
 * Writers fill a buffer exactly the type's width and return its backing array. toInt reads at
 * offset; the other readers read from index 0, ignoring extra trailing bytes and throwing
 * BufferUnderflowException when too few remain.
 */
package me.solvino.common.function

import java.nio.ByteBuffer

/** Big-endian conversions between primitives and their bytes (a boolean is one byte, 1 or 0). */
object ByteUtils {
    /**
     * For example, toBytes(1) gives 00 00 00 01, the most significant byte first.
     */
    @JvmStatic fun toBytes(v: Int): ByteArray = ByteBuffer.allocate(4).putInt(v).array()
    @JvmStatic fun toBytes(v: Long): ByteArray = ByteBuffer.allocate(8).putLong(v).array()
    @JvmStatic fun toBytes(v: Short): ByteArray = ByteBuffer.allocate(2).putShort(v).array()
    @JvmStatic fun toBytes(v: Float): ByteArray = ByteBuffer.allocate(4).putFloat(v).array()
    @JvmStatic fun toBytes(v: Double): ByteArray = ByteBuffer.allocate(8).putDouble(v).array()
    @JvmStatic fun toBytes(v: Boolean): ByteArray = byteArrayOf(if (v) 1 else 0)

    /** Reads the int stored at offset. */
    @JvmStatic @JvmOverloads fun toInt(b: ByteArray, offset: Int = 0): Int = ByteBuffer.wrap(b, offset, 4).int
    @JvmStatic fun toLong(b: ByteArray): Long = ByteBuffer.wrap(b).long
    @JvmStatic fun toShort(b: ByteArray): Short = ByteBuffer.wrap(b).short
    @JvmStatic fun toFloat(b: ByteArray): Float = ByteBuffer.wrap(b).float
    @JvmStatic fun toDouble(b: ByteArray): Double = ByteBuffer.wrap(b).double
    /**
     * Any non-zero byte, such as 2 or -1, reads as true.
     */
    @JvmStatic fun toBoolean(b: Byte): Boolean = b.toInt() != 0
}
