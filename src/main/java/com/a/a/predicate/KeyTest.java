package com.a.a.predicate;

/**
 * A <i>filter</i> test typed by a key class.
 * 
 * @param <KType>
 *            the class for the key
 */
public interface KeyTest<KType> {
    /**
     * Runs this test.
     * 
     * @return the result of this test.
     */
    boolean test();
}
