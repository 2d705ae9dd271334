/*
 * Joins bytes as signed decimals with a separator. For example, {1, -2} with "," gives "1,-2".
 * Null or empty input gives an empty string.
 */
package com.lorritra.library.utility;

public class ByteHelper {

    public static String toString10(byte[] buffer, String split) {
        if (buffer == null || buffer.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            sb.append(b);
            sb.append(split);
        }
        // Removes the trailing separator.
        sb.setLength(sb.length() - split.length());
        return sb.toString();
    }
}
