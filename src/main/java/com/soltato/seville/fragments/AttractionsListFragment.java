/*
 * Shows a searchable list of points passed in through the fragment arguments and reports a tap or
 * the close button to the host activity through AttractionsListener. The default view, built by
 * sortAndDisplay, copies the points and orders them by rating, highest first. A search of two or
 * more characters refills the same filteredAttractions list with name matches. The adapter holds a
 * reference to that list, so onItemClick indexes into exactly what is displayed.
 */
package com.soltato.seville.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.soltato.seville.R;
import com.soltato.seville.adapter.AttractionsAdapter;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AttractionsListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private AttractionsAdapter adapter;
    private List<Point> attractions;
    /**
     * Shared with the adapter after sortAndDisplay; search clears and refills it in place rather
     * than replacing it.
     */
    private List<Point> filteredAttractions = new ArrayList<>();

    private AttractionsListener listener;

    public interface AttractionsListener {
        void onAttractionsListClose();
        void onAttractionSelected(Point p);
    }

    /**
     * Points travel as a parcelable list in the arguments bundle, which the fragment keeps when it
     * is recreated.
     */
    public static AttractionsListFragment newInstance(ArrayList<Point> attractions) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("attractions", attractions);
        AttractionsListFragment fragment = new AttractionsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the cast fails the error is logged and reported, and listener stays null.
            listener = (AttractionsListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface
            timber.log.Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", "AttractionsListFragment");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.attractions_list_close:
                listener.onAttractionsListClose();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            attractions = args.getParcelableArrayList("attractions");
        }

        View view = inflater.inflate(R.layout.attractions_list, container, false);

        view.findViewById(R.id.attractions_list_close).setOnClickListener(this);

        SearchView searchView = (SearchView) view.findViewById(R.id.attractions_list_search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setOnCloseListener(this);
        searchView.requestFocus();

        ListView lv = (ListView) view.findViewById(R.id.attractions_list_lv);
        lv.setOnItemClickListener(this);

        adapter = new AttractionsAdapter(getContext());
        lv.setAdapter(adapter);

        sortAndDisplay();

        return view;
    }

    private void sortAndDisplay() {
        // A fresh copy each time, so sorting never reorders the attractions list from the
        // arguments.
        filteredAttractions = new ArrayList<>(attractions);

        Comparator<Point> c = new Comparator<Point>() {
            @Override
            public int compare(Point p1, Point p2) {
                // Null ratings compare as lowest; with reverseOrder the list runs from the highest
                // rating down and unrated points go last, e.g. ratings 3, null, 5 become 5, 3,
                // null.
                Integer r1 = p1.rating;
                Integer r2 = p2.rating;

                if (r1 == null && r2 == null) {
                    return 0;
                }

                if (r2 == null) {
                    return 1;
                }

                if (r1 == null) {
                    return -1;
                }

                return r1.compareTo(r2);
            }
        };

        Collections.sort(filteredAttractions, Collections.reverseOrder(c));
        adapter.attractions = filteredAttractions;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Point attraction = filteredAttractions.get(i);

        // Close is reported before the selection, so the host receives both in that order.
        listener.onAttractionsListClose();
        listener.onAttractionSelected(attraction);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // One-character queries keep whatever list is already showing.
        if (query.length() >= 2) {
            // Matches keep the order of attractions, not the rating order, because no sort runs
            // here.
            filteredAttractions.clear();

            // make search case-insensitive
            for (Point poi : attractions) {
                if (poi.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredAttractions.add(poi);
                }
            }

            adapter.attractions = filteredAttractions;
            adapter.notifyDataSetChanged();
        }

        // An empty query rebuilds the rating-sorted list, which also replaces the list object the
        // adapter points to.
        if (query.isEmpty()) {
            sortAndDisplay();
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.isEmpty()) {
            sortAndDisplay();
        }
        return false;
    }

    @Override
    public boolean onClose() {
        sortAndDisplay();
        return false;
    }
}
