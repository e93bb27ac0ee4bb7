package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), value
 * and its string representation.
 *
 */
public final class ObjectCursor<KType> {
    /**
     * Position of the current value, as defined by the container that fills this cursor.
     */
    public int index;

    /**
     * The current value; it may be null if the container holds null.
     */
    public KType value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // A null value prints as "null" because string concatenation converts it.
        return "[cursor, index: " + index + ", value: " + value + "]";
    }
}
