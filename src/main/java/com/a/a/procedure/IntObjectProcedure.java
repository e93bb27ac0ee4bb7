package com.a.a.procedure;

/**
 * A procedure for a (int, Object) pair.
 */
public interface IntObjectProcedure<VType> {
    /**
     * Applies this functor to a pair of (int, Object) values.
     *
     * @param k The int key.
     * @param v The Object value.
     */
    void apply(int k, VType v);
}
