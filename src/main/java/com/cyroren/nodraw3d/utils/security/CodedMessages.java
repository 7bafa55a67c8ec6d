/*
 * Returns a fixed message that is built at runtime from character codes rather than stored as a
 * literal.
 */
package com.cyroren.nodraw3d.utils.security;

public final class CodedMessages {
    public static String getMessage(){
        return fromCharCodes(65, 112, 112, 32, 105, 110, 105, 116, 32, 101, 114, 114, 111, 114, 44, 32, 99, 111, 100, 101, 32, 45, 49, 46);
    }

    private static String fromCharCodes(int... charCodes){
        StringBuilder builder = new StringBuilder();
        for(int i : charCodes){
            // Each int is narrowed to a char, keeping its low 16 bits.
            builder.append((char)i);
        }
        return builder.toString();
    }
}
