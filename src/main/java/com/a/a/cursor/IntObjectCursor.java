package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), key,
 * value and its string representation.
 *
 */
public final class IntObjectCursor<VType> {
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
    public VType value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // The value is appended by its own toString, so a null value prints as "null".
        return "[cursor, index: " + index + ", key: " + key + ", value: "
                + value + "]";
    }
}
