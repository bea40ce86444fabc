/*
 * Integer helpers for division, remainder, backward wrapping and row-major indexes.
 */
package com.selvarel.core;

public final class IndexMath {
    public static int divide(int value, int divisor) {
        return value / divisor;
    }

    public static int remainder(int value, int divisor) {
        return value % divisor;
    }

    public static int previousIndex(int index, int size) {
        // Wraps backward: index 0 with size 5 gives 4, and index 3 gives 2.
        return (index + size - 1) % size;
    }

    public static int linearIndex(int row, int col, int width) {
        return (row * width) + col;
    }
}
