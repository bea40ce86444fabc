/*
 * Same round structure as the char cipher, but on two ints, with the caller supplying the round
 * count, tables and output array.
 */
package com.selvarel.core;

public final class FeistelRounds {
    /**
     * The whitening keys always come from the last two array positions, whatever rounds is. With
     * 16 rounds and 18 keys they are keys[16] and keys[17]. out needs two slots.
     */
    public static void feistelBlock(int left, int right, boolean encrypt, int rounds, int[] keys,
                                    int[][] sBoxes, int[] out) {
        // The inverse direction runs with the round keys in reverse order.
        if (!encrypt) {
            reverseKeys(keys);
        }
        for (int r = 0; r < rounds; r++) {
            int mixed = left ^ keys[r];
            int sbox = ((sBoxes[0][(mixed >>> 24)] + sBoxes[1][(mixed >>> 16) & 0xff]) ^
                    sBoxes[2][(mixed >>> 8) & 0xff]) + sBoxes[3][mixed & 0xff];
            left = right ^ sbox;
            right = mixed;
        }

        int mixed = left ^ keys[keys.length - 2];
        int sbox = right ^ keys[keys.length - 1];

        // The reversal is undone before returning, so keys ends as it was passed in.
        if (!encrypt) {
            reverseKeys(keys);
        }

        out[0] = sbox;
        out[1] = mixed;
    }

    private static void reverseKeys(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int tmp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = tmp;
        }
    }
}
