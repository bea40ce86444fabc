/*
 * Runs a 16-round Feistel transform over four chars packed into two ints, writes the result back
 * into the array and also returns it.
 */
package com.selvarel.core;

public final class FeistelCharCipher {
    /**
     * keys needs at least 18 entries, the last two used for output whitening. For decryption the
     * array is reversed in place and then restored, so it is changed while the call runs.
     */
    public static int[] encryptChars(char[] message, int[] keys, boolean encrypt) {
        // Chars are unsigned 16-bit values, so adding the low char equals OR-ing it under the
        // shifted high one.
        int left = (message[0] << 16) + message[1];
        int right = (message[2] << 16) + message[3];
        if (!encrypt) {
            reverseKeyOrder(keys);
        }
        for (int r = 0; r < 16; r++) {
            int mixed = left ^ keys[r];
            int sbox = sboxRound(mixed);
            left = right ^ sbox;
            right = mixed;
        }
        int mixed = left ^ keys[16];
        int sbox = right ^ keys[17];
        message[0] = (char) (sbox >>> 16);
        message[1] = (char) (sbox);
        message[2] = (char) (mixed >>> 16);
        message[3] = (char) (mixed);
        if (!encrypt) {
            reverseKeyOrder(keys);
        }
        // The returned pair holds the same two words just stored into message.
        return new int[] { sbox, mixed };
    }

    private static void reverseKeyOrder(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int tmp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = tmp;
        }
    }

    private static int sboxRound(int value) {
        int[][] sBoxes = SBoxTables.INSTANCE.sBoxes;
        // Four byte-indexed table lookups combined as ((S0 + S1) ^ S2) + S3, with int overflow
        // wrapping.
        return ((sBoxes[0][(value >>> 24)] + sBoxes[1][(value >>> 16) & 0xff]) ^
                sBoxes[2][(value >>> 8) & 0xff]) + sBoxes[3][value & 0xff];
    }
}
