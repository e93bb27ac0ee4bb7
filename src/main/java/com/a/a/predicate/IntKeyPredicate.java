package com.a.a.predicate;

/**
 * A predicate applied to a single int key.
 */
public interface IntKeyPredicate<KType> {
    /**
     * Predicate applied to a single key.
     * @return <code>true</code> if the key matches this predicate.
     */
    boolean test(int key);
}
