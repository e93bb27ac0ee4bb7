package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), key,
 * value and its string representation.
 *
 */
public final class LongLongCursor {
    /**
     * The current key and value's index in the container this cursor belongs
     * to.
     */
    public int index;

    /**
     * The current key.
     */
    public long key;

    /**
     * The current value.
     */
    public long value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // Prints the index, the key and the value in one bracketed line, for logs.
        return "[cursor, index: " + index + ", key: " + key + ", value: "
                + value + "]";
    }
}
