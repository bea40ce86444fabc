/*
 * Reverses 16 TEA-style rounds on two 16-bit chars in place, using four char keys.
 */
package com.selvarel.core;

public final class TeaCharCipher {
    public static void teaDecrypt(char[] value, char keyA, char keyB, char keyC, char keyD) {
        // sum starts at its final value and steps down each round. Char arithmetic wraps at 16
        // bits.
        char sum = 0xE370;
        for (int i = 0; i < 16; i++) {
            value[1] = (char) (value[1] - ((value[0] + sum) ^ ((value[0] << 4) + keyC) ^
                    ((value[0] >>> 5) + keyD)));
            value[0] = (char) (value[0] - ((value[1] + sum) ^ ((value[1] << 4) + keyA) ^
                    ((value[1] >>> 5) + keyB)));
            sum -= 0x9E37;
        }
    }
}
