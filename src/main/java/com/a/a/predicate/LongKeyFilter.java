package com.a.a.predicate;

/**
 * A <i>filter</i> applied to a single long key or value.
 */
public interface LongKeyFilter {
    /**
     * Predicate applied to a single key or value.
     * 
     * @param keyOrValue The key or value to be filtered.
     * @return <code>true</code> if the key or value passes this filter.
     */
    boolean test(long keyOrValue);
}
