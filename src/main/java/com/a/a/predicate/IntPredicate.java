package com.a.a.predicate;

/**
 * A predicate applied to a single int key or value.
 */
public interface IntPredicate {
    /**
     * Applies this predicate to a passed value or key.
     *
     * @param keyOrValue
     *            The int value to be checked with this predicate.
     * @return  <code>true</code> to indicate that <i>keyOrValue</i> matches
     *          this predicate.
     */
    boolean apply(int keyOrValue);
}
