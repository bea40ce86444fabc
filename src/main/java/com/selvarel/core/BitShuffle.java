/*
 * Reorders chars into a new array steered by the low bits of a long.
 */
package com.selvarel.core;

public final class BitShuffle {
    public static char[] permute(long value, char[] source) {
        int length = source.length;
        char[] shuffled = new char[length];
        int lowIndex = 0;
        int highIndex = 4;
        int i = 0;
        // Set bits send a char to the first four slots until they are full; the rest fill from slot 4 on.
        while (i < source.length) {
            // Example with length 6 and value 0b101: chars 0 and 2 fill slots 0 and 1, and chars 1
            // and 3 go to slots 4 and 5. highIndex then reaches length, so chars 4 and 5 take
            // slots 2 and 3.
            if (((value >>> i) & 1L) == 1L && lowIndex < 4 || highIndex >= length) {
                shuffled[lowIndex++] = source[i];
            } else {
                shuffled[highIndex++] = source[i];
            }
            i++;
        }
        return shuffled;
    }
}
