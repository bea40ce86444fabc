package com.calvazo.mhbsdk.api;

/**
 * Internal helper class for decoding obfuscated strings.
 */
public final class StringDecoder {
    private static int counter = 1;
    private static char[] keyChars = new char[]{};
    private static long keyMask = -2626441874353788853L;
    public static String labelOne = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(26, 23, '\u0000').intern()).toString();
    public static String labelTwo = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(49, 23, '\u0000').intern()).toString();
    public static String labelThree = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(72, 23, '\u0000').intern()).toString();
    public static String labelSix;
    public static String labelSeven;
    public static String labelEight;
    public static String labelNine;
    // Hidden URLs: declared blank, never decoded here.
    public static String labelFour;
    public static String labelFile;
    private static int stateSlot;

    static {
        decodeChars(0, 26, '\u0000').intern();
        decodeChars(95, 23, '\uca75').intern();
        decodeChars(0, 26, '\u0000').intern();
        decodeChars(118, 23, '\u0000').intern();
        labelSix = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(141, 23, '\u2efb').intern()).toString();
        labelSeven = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(164, 23, '\u5a0c').intern()).toString();
        labelEight = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(187, 23, '\u695d').intern()).toString();
        labelNine = new StringBuilder().append(decodeChars(0, 26, '\u0000').intern()).append(decodeChars(210, 23, '\u0000').intern()).toString();
        int i = counter + 81;
        stateSlot = i % 128;
        int i1 = i % 2;
    }

    // Builds a string of the given length from the key table, starting at the given offset.
    private static String decodeChars(int start, int length, char initialChar) {
        int count = (2 % 2);
        int i = stateSlot + 83;
        counter = i % 128;
        int parity = i % 2;
        char[] cArr = new char[length];
        int i2 = 0;
        while (i2 < length) {
            int i3 = stateSlot + 89;
            counter = i3 % 128;
            if (i3 % 2 == 0) {
                cArr[i2] = (char) (int) (keyChars[start + i2] / (i2 * keyMask) | initialChar);
                i2 += 41;
                continue;
            }
            cArr[i2] = (char) (int) (keyChars[start + i2] ^ i2 * keyMask ^ initialChar);
            i2++;
        }
        return new String(cArr);
    }
}
