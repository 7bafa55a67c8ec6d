/*
 * Hash helpers used in signature checking: an FNV-style byte hash, a PJW-style string hash, and a
 * mask that rewrites a digest with the package-name hash.
 */
package com.cyroren.nodraw3d.utils.security;

import android.os.Debug;

public final class HashUtils {

    // FNV-1 32Bit
    static int hashBytes(byte[] bytes)
    {
        //offset basis的值以及prime number的值取决于你想要产生的hash值的长度，这里我们使用32-bit
        int hash = 0x811C9DC5;
        int c;
        for (byte aByte : bytes) {
            // Bytes are sign-extended, so a negative byte XORs 1s into the upper 24 bits.
            c = aByte;
            hash = hash * 0x01000193;
            hash = hash ^ c;
        }
        return hash & 0x7CF2372B;
    }

    // Modified HashPjw
    static int hashString(String str)
    {
        int h1 = 0;
        long h2;
        for (int i=0; i<str.length(); i++)
        {
            // Each char shifts the hash left 4 bits. For "AB": 65, then 65*16+66 = 1106, with no
            // fold since the top nibble stays 0.
            h1 = (h1 << 4) + str.charAt(i);
            // Once bits 28–31 are set, they are folded into bits 4–7 and then cleared.
            if ((h2 = (h1 & 0xF0000000L)) != 0)
            {
                h1 = (int) (h1 ^ (h2 >> 24));
                h1 &= 0xFFFFFFFF ^ h2;
            }
        }
        // Clearing the sign bit keeps the result non-negative.
        return h1 & 2147483647;
    }

    // Masks the signature digest with the package name hash.
    static byte[] applyMask(byte[] bytes) {
        // Because the mask depends on the package name, the output differs per package.
        int m = SignatureVerifier.packageHash();

        int b1 = m & 0xFF;

        float e = ((bytes[1] & bytes[3]) ^ 0xCF | m) % 16.0F;

        int b2 = (e == 2) ? (bytes[1] + (m & 0x4C5A | bytes[1])) : (bytes[1] - m);
        int b3 = bytes[2] & (0xFF ^ (m >> 8 & 0xFF));
        int m0 = m ^ b2;
        // Only bytes 0 and 2 change, in place. Byte 0 keeps just the bits set in the hash's low
        // byte, and byte 2 loses the bits set in its second byte. The array needs at least 4
        // entries.
        bytes[0] &= b1;
        bytes[2] = (byte) b3;

        return bytes;
    }

    public static boolean isDebuggerAttached()
    {
        return Debug.isDebuggerConnected();
    }
}
