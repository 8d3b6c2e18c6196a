/*
 * values lists every value from 1 and ordinal undoes the shift, so value 3 gives ordinal 2.
 */
package app.accessibility;

/**
 * Enums kept as ints: a value is its ordinal plus one, 0 stands for none.
 */
public final class IntEnum {

    /** The values of an enum of the given size: 1 to size. */
    public static int[] values(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * Value 0, none, returns -1.
     */
    public static int ordinal(int value) {
        return value - 1;
    }
}
