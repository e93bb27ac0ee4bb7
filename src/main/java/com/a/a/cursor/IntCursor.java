package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), value
 * and its string representation.
 *
 */
public final class IntCursor {
    /**
     * Position of the current value inside the container, with a meaning that depends on the
     * container; it is not always a dense list index.
     */
    public int index;

    /**
     * The current value at the {@link #index} in the container.
     */
    public int value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // Gives a debugging view of the index and value only; the text format is not meant to be
        // parsed.
        return "[cursor, index: " + index + ", value: " + value + "]";
    }
}
