package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), key,
 * value and its string representation.
 *
 */
public final class IntLongCursor {
    /**
     * The current key and value's index in the container this cursor belongs
     * to.
     */
    public int index;

    /**
     * The current key.
     */
    public int key;

    /**
     * The current value.
     */
    public long value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // Prints the index, key and value together, so a cursor's state can be read in a log.
        return "[cursor, index: " + index + ", key: " + key + ", value: "
                + value + "]";
    }
}
