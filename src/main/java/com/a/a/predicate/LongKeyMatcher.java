package com.a.a.predicate;

/**
 * A <i>filter</i> applied to a single long key or value.
 */
public interface LongKeyMatcher {
    /**
     * Predicate applied to a single key or value.
     *
     * @return <code>true</code> if the key or value matches.
     */
    boolean test(long keyOrValue);
}
