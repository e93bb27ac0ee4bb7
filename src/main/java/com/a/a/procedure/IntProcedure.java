package com.a.a.procedure;

/**
 * A procedure for a single int value.
 */
public interface IntProcedure {
    /**
     * Applies this functor to a single int value.
     *
     * @param value The int value.
     */
    void apply(int value);
}
