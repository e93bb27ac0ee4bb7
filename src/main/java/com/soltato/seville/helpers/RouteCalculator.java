/*
 * Computes a route between two Route points with the GraphHopper instance in graphHopper, which
 * the caller must assign before calling calculateRoute.
 */
package com.soltato.seville.helpers;

import android.content.Context;
import android.util.Log;

import com.soltato.seville.myobjects.Route;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;

public final class RouteCalculator
{
    public GraphHopper graphHopper;
    public Context context;

    public RouteCalculator(Context context)
    {
        this.context = context;
    }

    public final GHResponse calculateRoute(Route from, Route to, String vehicle)
    {
        GHResponse ghResponse = null;

        new StringBuilder("calculating path ...").append(from.lat).append(", ").append(from.lng).append(",").append(to.lat).append(",").append(to.lng);

        try
        {
            // Uses bidirectional A* for the given vehicle profile, and the hint below asks for
            // turn instructions in the response.
            GHRequest req = new GHRequest(from.lat, from.lng, to.lat, to.lng)
                    .setVehicle(vehicle)
                    .setAlgorithm("astarbi");

            req.getHints().put("instructions", "true");
            ghResponse = this.graphHopper.route(req);
        }
        catch (IllegalStateException e)
        {
            Log.e("GraphUtil", "Error: " + e.getLocalizedMessage());
        }
        catch (NullPointerException e)
        {
            Log.e("GraphUtil", "Error: " + e.getLocalizedMessage());
        }
        catch (RuntimeException e)
        {
            Log.e("GraphUtil", "Error: " + e.getLocalizedMessage());
        }

        // Null when any RuntimeException was caught, including a null graphHopper; otherwise the
        // response, which may still hold routing errors of its own.
        return ghResponse;
    }
}
