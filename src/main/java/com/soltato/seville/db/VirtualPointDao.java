/*
 * Declares a search for virtual points whose title matches the given terms.
 */
package com.soltato.seville.db;

import java.util.List;

public interface VirtualPointDao {

    List<VirtualPoint> searchByTitle(String[] title);

}
