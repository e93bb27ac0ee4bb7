/*
 * Route planning panel with from and to buttons, walk and car toggles, and a generate button. The
 * endpoints live in the shared RouteSelection singleton, not in this fragment. Tapping from or to
 * records which end is being chosen and asks the host to pick a point, after which the host is
 * expected to call refreshLabels to show the new names. The travel mode is saved through
 * StoredData and marked by button alpha; a mode change regenerates the route at once, while the
 * generate button first checks that both ends are set.
 */
package com.soltato.seville.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.soltato.seville.R;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.RouteSelection;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.Route;

import timber.log.Timber;

public final class RouteFragment extends DialogFragment implements View.OnClickListener {
    public static RouteFragment newInstance() {
        return new RouteFragment();
    }

    private Button fromButton;
    private Button toButton;
    /**
     * Shared selection read by the click handlers; refreshLabels fetches the singleton again on
     * its own.
     */
    private RouteSelection routeHolder = RouteSelection.getInstance();
    /**
     * Snapshots of the endpoints taken by the last refreshLabels call.
     */
    private Route startRoute;
    private Route endRoute;
    ImageButton walkButton;
    ImageButton carButton;

    public interface RouteListener {
        void onCloseDrawer();
        void onGenerateRoute();
        void showError(String msg);
        void onPickPoint();
    }
    private RouteListener listener;

    private void highlightWalk() {
        // ImageView.setAlpha(int) takes 0 to 255, so 80 leaves the inactive mode about a third
        // opaque.
        walkButton.setAlpha(255);
        carButton.setAlpha(80);
    }

    private void highlightCar() {
        walkButton.setAlpha(80);
        carButton.setAlpha(255);
    }

    /**
     * Shows each endpoint's name, or the default from or to label when the endpoint or its name is
     * null. It touches the buttons, so it only works after onCreateView has bound them.
     */
    public void refreshLabels() {
        RouteSelection routeHolder = RouteSelection.getInstance();

        startRoute = routeHolder.from;
        if (startRoute != null && startRoute.name != null) {
            fromButton.setText(startRoute.name);
        } else {
            fromButton.setText(getString(R.string.from));
        }

        endRoute = routeHolder.to;
        if (endRoute != null && endRoute.name != null) {
            toButton.setText(endRoute.name);
        } else {
            toButton.setText(getString(R.string.to));
        }

        new StringBuilder("From: ").append(startRoute);
        new StringBuilder("To: ").append(endRoute);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        try {
            listener = (RouteListener) c;
        } catch (ClassCastException e) {
            Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", "RouteFragment");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.routes_drawer_walk: {
                // A mode change saves the profile and asks the host to regenerate immediately,
                // without the endpoint checks that the generate button makes.
                StoredData.setRouteProfile(RouteSelection.TravelMode.Foot);
                highlightWalk();
                listener.onGenerateRoute();
                break;
            }
            case R.id.routes_drawer_car: {
                StoredData.setRouteProfile(RouteSelection.TravelMode.Car);
                highlightCar();
                listener.onGenerateRoute();
                break;
            }
            case R.id.routes_drawer_from: {
                // Before picking, this records which end is being chosen.
                routeHolder.routeEnd = RouteSelection.RouteEnd.FROM;
                listener.onPickPoint();
                break;
            }
            case R.id.routes_drawer_to: {
                routeHolder.routeEnd = RouteSelection.RouteEnd.TO;
                listener.onPickPoint();
                break;
            }
            case R.id.routes_drawer_close: {
                listener.onCloseDrawer();
                break;
            }
            case R.id.routes_generate: {
                Route from = routeHolder.from;
                Route to = routeHolder.to;
                // A missing endpoint shows an error and returns, leaving the drawer open; from is
                // checked before to.
                if (from == null) {
                    listener.showError(getString(R.string.from_is_empty));
                    return;
                }
                if (to == null) {
                    listener.showError(getString(R.string.to_is_empty));
                    return;
                }
                // The route is requested before the drawer closes.
                listener.onGenerateRoute();
                listener.onCloseDrawer();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.route_fragment, viewGroup, false);

        fromButton = v.findViewById(R.id.routes_drawer_from);
        fromButton.setOnClickListener(this);
        toButton = v.findViewById(R.id.routes_drawer_to);
        toButton.setOnClickListener(this);
        walkButton = v.findViewById(R.id.routes_drawer_walk);
        walkButton.setOnClickListener(this);
        carButton = v.findViewById(R.id.routes_drawer_car);
        carButton.setOnClickListener(this);

        // Any stored profile other than Car highlights walking.
        if (StoredData.getRouteProfile().equals(RouteSelection.TravelMode.Car)) {
            highlightCar();
        } else {
            highlightWalk();
        }
        Button generateButton = v.findViewById(R.id.routes_generate);
        generateButton.setOnClickListener(this);
        ImageButton closeButton = v.findViewById(R.id.routes_drawer_close);
        closeButton.setOnClickListener(this);

        // The labels show whatever the singleton already holds, for example endpoints chosen
        // before this panel was recreated.
        refreshLabels();

        return v;
    }
}
