/*
 * Declares queries that return points filtered by uid or by category id.
 */
package com.soltato.seville.db;

import java.util.List;

public interface PointDao {

    List<Point> getPointsByUid(int uid);

    List<Point> getPointsByCategory(String categoryId);

}
