package com.a.a.predicate;

/**
 * A predicate applied to a single long key or value.
 */
public interface LongKeyPredicate {
    /**
     * Applies this predicate to a passed value or key.
     *
     * @param keyOrValue
     *            The long value to be checked with this predicate.
     * @return <code>true</code> to indicate that <i>keyOrValue</i> matches
     *         this predicate.
     */
    boolean test(long keyOrValue);
}
