/*
 * Runs SHA-1 compression in counter mode. digest packs the seed into a 64-byte block. finish then
 * adds a 64-bit block counter, a padding marker and the bit length, compresses the block and emits
 * the 20-byte chaining state. It bumps the counter and repeats until the output is full, and each
 * pass chains onto the state the previous pass left. Each call to digest builds a new instance, so
 * no state carries between calls.
 */
package com.calvazo.mhbsdk.security;

/**
 * SHA-1 based generator that derives 32 output bytes from a seed.
 */
public final class Sha1Hasher {

    /**
     * Last 20-byte output block; bufferPos counts how much of it has been used, so 20 means
     * nothing is left to hand out.
     */
    private transient byte[] digestBuffer;
    private transient int bufferPos;
    /**
     * 0 before seeding, 1 once the seed is absorbed, and 2 once output has been produced.
     */
    private transient int stateFlag;

    private transient long totalBytes;
    private transient long blockCount;

    /**
     * Words 0-4 copy the seeded state. Words 5-20 hold a second block when the counter and padding
     * spill past one block. Words 21-36 hold the first block while that second one is compressed.
     */
    private transient int[] savedState;
    /**
     * Words 0-15 are the current block, 16-79 its expanded schedule, 81 the byte count within the
     * block, and 82-86 the five chaining words.
     */
    private transient int[] workBlock;
    /**
     * Padding marker placed right after the counter, indexed by how many seed bytes already sit in
     * the counter's first word.
     */
    private static final int[] PAD_MASKS = {0x80000000, 0x00800000, 0x00008000, 0x00000080};
    /**
     * With SHIFT_LOW, SHIFT_UP and KEEP_MASKS, it splits the 64-bit counter across three words
     * when the counter starts b bytes into a word; index 0 is unused because case 0 writes whole
     * words.
     */
    private static final int[] SHIFT_HIGH = {0, 40, 48, 56};
    private static final int[] SHIFT_LOW = {0, 8, 16, 24};
    private static final int[] SHIFT_UP = {0, 24, 16, 8};
    private static final int[] KEEP_MASKS = {0xFFFFFFFF, 0x00FFFFFF, 0x0000FFFF, 0x000000FF};

    private Sha1Hasher() {
        workBlock = new int[87];
        workBlock[82] = 0x67452301;
        workBlock[83] = 0xEFCDAB89;
        workBlock[84] = 0x98BADCFE;
        workBlock[85] = 0x10325476;
        workBlock[86] = 0xC3D2E1F0;

        totalBytes = 0;
        savedState = new int[37];

        digestBuffer = new byte[20];
        bufferPos = digestBuffer.length;
        blockCount = 0L;
        stateFlag = 0;
    }

    /**
     * A null seed throws; an empty seed skips absorbing, so only the counter and padding are
     * hashed.
     */
    public static byte[] digest(final byte[] seed) {
        Sha1Hasher hasher = new Sha1Hasher();

        if (seed == null) {
            throw new NullPointerException("seed == null");
        }

        if (hasher.stateFlag == 2) {
            System.arraycopy(hasher.savedState, 0,
                    hasher.workBlock, 82, 5);
        }
        hasher.stateFlag = 1;

        if (seed.length != 0) {
            // absorb takes the index of the last byte, not the length.
            absorb(hasher.workBlock, seed, seed.length - 1);
            hasher.totalBytes += seed.length;
        }

        // Always 32 bytes, which takes two passes: the first gives 20 bytes and the second 12 of
        // its 20.
        byte[] result = new byte[32];
        hasher.finish(result);

        return result;
    }

    private void finish(byte[] buf) {

        int numBits;
        int bufOffs = 0;

        final int idx;
        final int bits;

        int result;

        // Word where the counter starts; a 5-byte seed gives (5+7)>>2 = 3, and an empty seed uses
        // word 0.
        if ((workBlock[81] == 0)) {
            idx = 0;
        } else {
            idx = (workBlock[81] + 7) >> 2;
        }

        if (stateFlag == 0) {
            throw new IllegalStateException("No seed supplied!");
        }

        if (stateFlag == 1) {
            System.arraycopy(workBlock, 82, savedState, 0, 5);
            int i = idx + 3;

            for (; i < 18; i++) {
                workBlock[i] = 0;
            }

            // The extra 64 bits cover the 8-byte counter, so a 5-byte seed gives 5*8+64 = 104.
            long totalBits = (totalBytes << 3) + 64L;
            // The length goes into words 14 and 15 of either this block or the spare block in
            // savedState.
            if (workBlock[81] < 48) {
                workBlock[14] = (int) (totalBits >>> 32);
                workBlock[15] = (int) totalBits;
            } else {
                savedState[19] = (int) (totalBits >>> 32);
                savedState[20] = (int) totalBits;
            }
            bufferPos = digestBuffer.length;
        }

        stateFlag = 2;

        if ((digestBuffer.length - bufferPos) < buf.length) {
            result = digestBuffer.length - bufferPos;
        } else {
            result = buf.length;
        }

        if (result > 0) {
            System.arraycopy(digestBuffer, bufferPos, buf, bufOffs, result);
            bufOffs += result;
            bufferPos += result;
        }

        if (bufOffs < buf.length) {
            bits = workBlock[81] & 3;
            do {
                switch (bits) {
                    case 0:
                        workBlock[idx] = (int) (blockCount >>> 32);
                        workBlock[idx + 1] = (int) blockCount;
                        workBlock[idx + 2] = PAD_MASKS[0];
                        break;
                    default:
                        numBits = idx;
                        workBlock[numBits] |= (int) ((blockCount >>> SHIFT_HIGH[bits]) & KEEP_MASKS[bits]);

                        workBlock[idx + 1] = (int) (blockCount >>> SHIFT_LOW[bits]);
                        workBlock[idx + 2] = (int) ((blockCount << SHIFT_UP[bits]) | PAD_MASKS[bits]);
                        break;
                }

                if (workBlock[81] > 48) {
                    // Words 16 and 17 would be overwritten by the schedule, so they are copied to
                    // the spare block first.
                    savedState[5] = workBlock[16];
                    savedState[6] = workBlock[17];
                }

                transform(workBlock);
                if (workBlock[81] > 48) {
                    // Compresses the spare block too, then restores the seed block so that the
                    // next pass changes only the counter.
                    System.arraycopy(workBlock, 0, savedState, 21, 16);
                    System.arraycopy(savedState, 5, workBlock, 0, 16);
                    transform(workBlock);
                    System.arraycopy(savedState, 21, workBlock, 0, 16);
                }
                blockCount++;

                result = 0;
                for (int i = 0; i < 5; i++) {
                    numBits = workBlock[82 + i];
                    digestBuffer[result++] = (byte) (numBits >>> 24);
                    digestBuffer[result++] = (byte) (numBits >>> 16);
                    digestBuffer[result++] = (byte) (numBits >>> 8);
                    digestBuffer[result++] = (byte) numBits;
                }
                bufferPos = 0;
                result = buf.length - bufOffs;

                if (digestBuffer.length < result) {
                    result = digestBuffer.length;
                }
                if (result <= 0) {
                    continue;
                }

                System.arraycopy(digestBuffer, 0, buf, bufOffs, result);
                bufOffs += result;
                bufferPos += result;
            } while (bufOffs < buf.length);
        }
    }

    /**
     * SHA-1 compression of words 0-15. It expands them into 80 schedule words with a one-bit left
     * rotate and runs four 20-step rounds, using choose, parity, majority and parity with their
     * own constants. It then adds the result into words 82-86.
     */
    private static void transform(final int[] privateObject) {

        int a = privateObject[82];
        int b = privateObject[83];
        int c = privateObject[84];
        int d = privateObject[85];
        int e = privateObject[86];

        int idx = 16;
        int numBits;

        for (; idx < 80; idx++) {
            numBits = privateObject[idx - 3] ^ privateObject[idx - 8] ^ privateObject[idx - 14] ^ privateObject[idx - 16];
            privateObject[idx] = (numBits << 1) | (numBits >>> 31);
        }

        for (idx = 0; idx < 20; idx++) {
            numBits = (e + privateObject[idx]) + 1518500249 + ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d));
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = numBits;
        }

        while (idx < 40) {
            numBits = (e + privateObject[idx]) + 1859775393 + ((a << 5) | (a >>> 27)) + (b ^ c ^ d);
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = numBits;
            idx++;
        }

        while (idx < 60) {
            numBits = (e + privateObject[idx]) - 1894007588 + ((a << 5) | (a >>> 27)) + ((c | d) & b | c & d);
            e = d;
            d = c;

            c = ((b << 30) | (b >>> 2));
            b = a;
            a = numBits;
            ++idx;
        }

        while (idx < 80) {
            numBits = (e + privateObject[idx]) - 899497514 + ((a << 5) | (a >>> 27)) + (b ^ c ^ d);
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = numBits;
            ++idx;
        }

        privateObject[82] += a;
        privateObject[83] += b;
        privateObject[84] += c;
        privateObject[85] += d;
        privateObject[86] += e;
    }

    /**
     * Packs bytes 0 to bytesLength of obj big-endian into block words, starting at the count in
     * word 81, and compresses whenever 16 words fill; the new count is kept mod 64. For example, 5
     * bytes from count 0 fill word 0 with bytes 0-3 and put byte 4 at the top of word 1, leaving
     * the count at 5.
     */
    private static void absorb(final int[] privateObject, byte[] obj, int bytesLength) {

        int i;
        int byteShift = privateObject[81];
        int position = byteShift >> 2;

        int bytesPadded = byteShift & 3;
        int offset = 0;

        privateObject[81] = (byteShift + bytesLength + 1) & 63;

        if (bytesPadded != 0) {
            i = bytesPadded;

            for (; bytesLength >= offset && i < 4; offset++) {
                privateObject[position] |= (obj[offset] & 0xFF) << ((3 - i) << 3);
                i++;
            }

            if (i == 4) {
                position++;
                if (position == 16) {
                    transform(privateObject);
                    position = 0;
                }
            }
            if (bytesLength < offset) {
                return;
            }
        }

        byteShift = (bytesLength - offset) + 1;
        byteShift >>= 2;

        for (i = 0; i < byteShift; i++) {
            privateObject[position] = (obj[offset] & 0xFF) << 24 | (obj[offset + 1] & 0xFF) << 16 | (obj[offset + 2] & 0xFF) << 8 | obj[offset + 3] & 0xFF;

            offset += 4;
            position++;

            if (position >= 16) {
                transform(privateObject);
                position = 0;
            }
        }

        bytesLength -= offset;
        bytesLength++;

        // Writes the last one to three bytes into a fresh word, high byte first.
        if (bytesLength != 0) {
            bytesPadded = (obj[offset] & 0xFF) << 24;
            if (bytesLength != 1) {
                bytesPadded |= (obj[offset + 1] & 0xFF) << 16;
                if (bytesLength != 2) {
                    bytesPadded |= (obj[offset + 2] & 0xFF) << 8;
                }
            }
            privateObject[position] = bytesPadded;
        }
    }
}
