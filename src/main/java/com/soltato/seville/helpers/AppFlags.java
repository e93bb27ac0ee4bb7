/*
 * Holds one process-wide mutable flag, true at start.
 */
package com.soltato.seville.helpers;

public final class AppFlags
{
    public static boolean useFirstKey = true;
}
