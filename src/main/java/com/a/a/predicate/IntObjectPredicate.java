package com.a.a.predicate;

/**
 * A predicate applied to a pair of (int, Object) values.
 */
public interface IntObjectPredicate<VType> {
    /**
     * Applies this functor to a pair of (int, Object) values.
     *
     * @param k The int key.
     * @param v The Object value.
     * @return   the result of this predicate for the pair.
     */
    boolean apply(int k, VType v);
}
