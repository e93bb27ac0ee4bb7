/*
 * A Mapbox Marker subclass that only passes its construction options to the Marker constructor.
 */
package com.soltato.seville.myobjects;

import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.Marker;

public class NewMarker extends Marker {

    //
    // Constructor
    //

    public NewMarker(BaseMarkerOptions baseMarkerOptions) {
        super(baseMarkerOptions);
    }

}
