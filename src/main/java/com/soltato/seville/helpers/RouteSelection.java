package com.soltato.seville.helpers;

import com.soltato.seville.myobjects.Route;

/**
 * One mutable instance shared by callers; from, to and routeEnd stay set until someone
 * overwrites them.
 */
public final class RouteSelection {
    public static final class RouteEnd {
        public static final int FROM = 0x01;
        public static final int TO = 0x02;
        private static final int[] values = {
                FROM,
                TO
        };

        protected RouteEnd() {
        }
    }

    public enum TravelMode {
        Car, Foot
    }

    public Route from = null;
    public Route to = null;
    public int routeEnd = 0;

    private static RouteSelection instance = null;

    /* Singleton */
    private RouteSelection() {
    }

    /**
     * Lazy creation without synchronization, so concurrent first calls from different threads
     * could each build an instance.
     */
    public static RouteSelection getInstance() {
        if (instance == null)
            instance = new RouteSelection();
        return instance;
    }
}
