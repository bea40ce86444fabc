/*
 * Holds S-box tables as rows of ints on one shared instance, read through INSTANCE.
 */
package com.selvarel.core;

/**
 * S-box data read by FeistelCharCipher. The cipher tables are hidden: they stay blank here, like
 * the other emptied tables of the decoders.
 */
public final class SBoxTables {
    public static final SBoxTables INSTANCE = new SBoxTables();

    public final int[][] sBoxes = {};
}
