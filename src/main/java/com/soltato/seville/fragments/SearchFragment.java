/*
 * Runs the search screen: a SearchView above a ListView whose SearchAdapter shows either category
 * menus or places, while the host Activity, as SearchHost, does the searching, map display and
 * closing. Typing two or more characters asks the host to search, and clearing the query goes back
 * to categories. A row click opens a category, or in route mode stores the place in the shared
 * RouteSelection, or otherwise records it in the history preference and shows it on the map. In
 * route mode a header with my-location and pick-on-map rows is added, and favorites fill the list
 * instead of categories.
 */
package com.soltato.seville.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.soltato.seville.R;
import com.soltato.seville.adapter.SearchAdapter;
import com.soltato.seville.db.ListMenu;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.ActivityUtils;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.RouteSelection;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.Route;
import com.mapbox.android.core.permissions.PermissionsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Handle searching
 */

public final class SearchFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Set in onAttach from the hosting Context; it stays null when that Context does not implement
     * SearchHost.
     */
    private SearchHost listener;
    private SearchAdapter adapter;
    private SearchView searchView;
    /**
     * At most one of searchResults and categoryItems is non-null once loadCategories or showResults
     * has run, and onItemClick uses whichever one is set.
     */
    private List<Point> searchResults = new ArrayList<>();
    private List<ListMenu> categoryItems = new ArrayList<>();
    /**
     * True only in route mode; it makes onItemClick shift positions past the header row and stops
     * categories from replacing the list.
     */
    private boolean hasHeader = false;
    private boolean isRoute = false;

    /**
     * The flag travels in the arguments Bundle under "isRoute" and is read back in onCreateView,
     * so it is kept when the framework recreates the fragment.
     */
    public static SearchFragment newInstance(boolean isRoute) {
        SearchFragment fragment = new SearchFragment();
        Bundle b = new Bundle();
        b.putBoolean("isRoute", isRoute);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Implemented by the host Activity; the fragment forwards user actions to it rather than
     * searching or closing itself.
     */
    public interface SearchHost {
        void dismiss();
        void requestLocationPermission();
        Location getLastLocation();
        void showPlaces(List<Point> places);
        List<ListMenu> getCategories();
        void openCategory(String categoryId, String title);
        void searchPlaces(String query);
        void pickOnMap();
    }

    /**
     * Puts the adapter in category mode and nulls searchResults so that clicks resolve against the
     * categories.
     */
    private void loadCategories() {
        categoryItems = listener.getCategories();
        searchResults = null;
        adapter.setCategories(categoryItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * In route mode, where the header is shown, the categories are never loaded, so favorites or
     * results stay in the list.
     */
    private void loadCategoriesIfNeeded() {
        if (!hasHeader) {
            loadCategories();
        }
    }

    /**
     * Nulls categoryItems so that onItemClick reads from places.
     */
    public void showResults(List<Point> places) {
        searchResults = places;
        categoryItems = null;
        adapter.setPlaces(searchResults);
        adapter.notifyDataSetChanged();
    }

    // search view closed
    @Override
    public boolean onClose() {
        // Returning false lets SearchView apply its default close behavior after the list is
        // reset.
        loadCategoriesIfNeeded();
        return false;
    }


    // query submitted
    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit goes back to the categories. Otherwise the submit only acts when results
        // exist, and then it shows all current results on the map at once.
        if (query.isEmpty()) {
            loadCategoriesIfNeeded();
        } else if (searchResults != null && searchResults.size() != 0) {
            listener.showPlaces(searchResults);
            searchView.setQuery("", false);
            listener.dismiss();
        }
        // Returning false leaves SearchView to do its default submit handling as well.
        return false;
    }


    // query text changed
    @Override
    public boolean onQueryTextChange(String query) {
        // A single character does nothing: for example "s" is ignored while "se" is sent to the
        // host, so searching starts at the second character.
        if (query.length() >= 2) {
            listener.searchPlaces(query);
        }

        // Deleting all the text is what resets the list; shorter non-empty text keeps the last
        // results in place.
        if (query.isEmpty()) {
            loadCategoriesIfNeeded();
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws ClassCastException when the Activity does not implement SearchHost;
            // the error is logged and tracked, and listener stays null.
            listener = (SearchHost) context;
        } catch (ClassCastException e) {
            timber.log.Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", SearchFragment.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.search_fragment_close):
                // Clears the text without submitting it (false), then asks the host to close the
                // screen.
                searchView.setQuery("", false);
                listener.dismiss();
                break;

            case (R.id.search_listview_header_pick_on_map):
                listener.pickOnMap();
                listener.dismiss();
                break;

            case (R.id.search_listview_header_my_location):
                // Without permission the host is only asked for it, and the user must tap the row
                // again once it is granted.
                if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
                    listener.requestLocationPermission();
                    break;
                }

                Location loc = listener.getLastLocation();
                // A null last location leaves the screen open and the route unchanged.
                if (loc != null) {
                    RouteSelection rSelection = RouteSelection.getInstance();
                    // The label is the coordinates rounded to five decimals in the default locale,
                    // e.g. 37.3891234, -5.9845123 becomes "37.38912, -5.98451"; locales with comma
                    // decimals change the separators.
                    Route route = new Route(loc.getLatitude(), loc.getLongitude(), String.format(Locale.getDefault(), "%.5f, %.5f",
                            loc.getLatitude(), loc.getLongitude()));

                    // Picking the start fills the origin, and anything else fills the destination.
                    if (rSelection.routeEnd == RouteSelection.RouteEnd.FROM) {
                        rSelection.from = route;
                    } else {
                        rSelection.to = route;
                    }

                    listener.dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b;
        if ((b = getArguments()) != null) {
            Object o;
            // putBoolean stores a boxed Boolean, so getSerializable returns it here; missing
            // arguments leave isRoute false.
            if ((o = b.getSerializable("isRoute")) != null)
                isRoute = (Boolean) o;
        }

        new StringBuilder("onCreateView: ").append(isRoute);
        View root = inflater.inflate(R.layout.search_fragment, container, false);

        searchView = root.findViewById(R.id.search_fragment_search_view);
        searchView.setOnQueryTextListener(this);
        // Not iconified, so the field is already expanded and can take focus and the keyboard at
        // once.
        searchView.setIconifiedByDefault(false);
        searchView.setOnCloseListener(this);
        searchView.requestFocus();

        ActivityUtils.showKeyboard(searchView);

        ImageView close = root.findViewById(R.id.search_fragment_close);
        close.setOnClickListener(this);

        ListView list = root.findViewById(R.id.search_fragment_lv);
        adapter = new SearchAdapter(getContext());
        list.setAdapter(adapter);

        list.setOnItemClickListener(this);

        Point[] places = StoredData.getFavorites();
        // Favorites are shown only in route mode and only when there is at least one; otherwise
        // route mode starts with an empty list.
        if (places.length != 0 && isRoute) {
            searchResults = Arrays.asList(places);
            showResults(searchResults);
        }

        if (isRoute) {
            hasHeader = true;
            // Inflated with a null parent because the ListView takes over the header's layout once
            // it is added.
            View headerView = inflater.inflate(R.layout.search_listview_header, null, false);

            FrameLayout myLoc = headerView.findViewById(R.id.search_listview_header_my_location);
            myLoc.setOnClickListener(this);

            FrameLayout map = headerView.findViewById(R.id.search_listview_header_pick_on_map);
            map.setOnClickListener(this);

            // The header takes ListView position 0, which is why onItemClick decrements positions
            // while hasHeader is set.
            list.addHeaderView(headerView);
        } else {
            hasHeader = false;

            loadCategories();
        }

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (hasHeader) {
            // Turns the ListView position into an adapter index: with the header, tapping the
            // first place arrives as 1 and reads index 0.
            position--;
        }

        ActivityUtils.hideKeyboard(getActivity());

        // Categories are checked first, since showResults and loadCategories keep only one list set.
        if (categoryItems!=null) {
            ListMenu item = categoryItems.get(position);
            listener.openCategory(item.mid, ListMenu.getLocalizedName(item));

        } else if (searchResults!=null) {
            Point place = searchResults.get(position);

            if (isRoute) {
                // store to route selection
                RouteSelection rSelection = RouteSelection.getInstance();
                // The place name becomes the route label, unlike the my-location row, which uses
                // coordinates.
                Route route = new Route(place.lat, place.lng, place.name);

                if (rSelection.routeEnd == RouteSelection.RouteEnd.FROM) {
                    rSelection.from = route;
                } else {
                    rSelection.to = route;
                }
            } else {
                // store point to history

                String history = StoredData.getHistoryJson();
                List<Point> places;
                com.google.gson.Gson gson = new com.google.gson.Gson();
                if (!history.isEmpty()) {
                    Point[] array = gson.fromJson(history, Point[].class);
                    places = new ArrayList<>(Arrays.asList(array));
                } else {
                    places = new ArrayList<>();
                }

                // remove duplicated entries and keep the most recent one
                for (Iterator<Point> iterator = places.iterator(); iterator.hasNext();) {
                    Point p = iterator.next();
                    // Ids are compared with ==. For example, history [A, B, C] with B clicked
                    // becomes [A, C] here and [A, C, B] after the append, so the newest entry is
                    // last.
                    if (p.id == place.id) {
                        iterator.remove();
                    }
                }

                places.add(place);
                history = gson.toJson(places);
                // The key is "history_" followed by the active_app_id preference, so each app id
                // keeps its own history.
                Preferences.setString("history_"+Preferences.getString2("active_app_id", ""), history);

                List<Point> tmp = new ArrayList<>();
                tmp.add(place);
                // Only the clicked place goes to the map, wrapped in a one-element list.
                listener.showPlaces(tmp);

            }

            searchView.setQuery("", false);
        } else {
            // With neither list set, the click is ignored and the screen stays open.
            return;
        }

        listener.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
