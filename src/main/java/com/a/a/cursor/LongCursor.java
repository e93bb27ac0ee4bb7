package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), value
 * and its string representation.
 *
 */
public final class LongCursor {
    /**
     * Position of the current value, as defined by the container that fills this cursor.
     */
    public int index;

    /**
     * The current value at the index.
     */
    public long value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // Prints only the index and the value, for debugging.
        return "[cursor, index: " + index + ", value: " + value + "]";
    }
}
