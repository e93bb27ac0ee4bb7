package com.a.a.cursor;

/**
 * An agnostic cursor returning index of the entry (container-specific), key,
 * value and its string representation.
 *
 */
public final class ObjectIntCursor<KType> {
    /**
     * The current key and value's index in the container this cursor belongs
     * to.
     */
    public int index;

    /**
     * The current key.
     */
    public KType key;

    /**
     * The current value.
     */
    public int value;

    /**
     * Cursor's string representation.
     */
    @Override
    public final String toString() {
        // A null key prints as "null"; the int value always prints as a number.
        return "[cursor, index: " + index + ", key: " + key + ", value: "
                + value + "]";
    }
}
