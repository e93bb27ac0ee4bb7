package com.a.a.predicate;

/**
 * A <i>filter</i> test typed by a value class.
 * 
 * @param <VType> the class for the value
 * 
 */
public interface ValueTest<VType> {
    /**
     * Runs this test.
     * 
     * @return the result of this test.
     */
    boolean test();
}
