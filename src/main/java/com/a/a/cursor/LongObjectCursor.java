package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), key,
 * value and its string representation.
 *
 */
public final class LongObjectCursor<VType> {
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
    public VType value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // A null value prints as "null" because string concatenation converts it.
        return "[cursor, index: " + index + ", key: " + key + ", value: "
                + value + "]";
    }
}
