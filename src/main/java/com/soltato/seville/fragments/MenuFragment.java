/*
 * Side menu dialog that reuses one ListView for three modes kept in `mode`: the main menu, the
 * saved regions, and the list of used libraries. Each mode sets its own title and adapter, and
 * onItemClick reads `mode` to decide what a tapped row means. The close button goes back to the
 * main menu from the other two modes and closes the dialog only from the main menu. In pro builds
 * a header with change-region and saved-maps buttons is added above the rows, shifting their
 * positions by one. Choices reach the host through MenuListener.
 */
package com.soltato.seville.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soltato.seville.R;
import com.soltato.seville.activities.ChangeRegionActivity;
import com.soltato.seville.adapter.LibrariesAdapter;
import com.soltato.seville.adapter.MenuAdapter;
import com.soltato.seville.adapter.SavedCitiesAdapter;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.RegionItem;

import java.util.ArrayList;

import timber.log.Timber;

public final class MenuFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SavedCitiesAdapter.OnCityRemoveListener {
    private TextView titleView;
    private ListView listView;
    /**
     * Four labels built in onCreateView before showMenu hands them to the menu adapter.
     */
    private String[] menuItems;
    private MenuListener listener;
    /**
     * One of the MenuState values; it is set to the menu mode by showMenu during onCreateView.
     */
    private int mode;
    /**
     * Saved regions shown in the list, in row order, so a tapped row index in regions mode picks
     * directly from it.
     */
    private ArrayList<RegionItem> regions;
    private View headerView;

    static final class MenuState {
        public static final int MODE_MENU = 1;
        public static final int MODE_REGIONS = 2;
        public static final int MODE_LIBRARIES = 3;
        private static final int[] MODES = {MODE_MENU, MODE_REGIONS, MODE_LIBRARIES};
    }

    public interface MenuListener {
        void onRegionChosen();
        void onSettingsRequested();
        void onRegionRemoved(String id);
        void onMenuClose();
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    private void showRegions() {
        mode = MenuState.MODE_REGIONS;
        titleView.setText(getString(R.string.saved_maps));

        RegionItem[] items = StoredData.getSavedCities();

        ArrayList<RegionItem> list = new ArrayList<>();
        for (RegionItem item : items) {
            // Regions flagged as removed are left out, keeping row indexes aligned with this list.
            if (!item.isRemoved) {
                list.add(item);
            }
        }

        regions =  list;

        new StringBuilder("regionItems.length: ").append(items.length);
        SavedCitiesAdapter sca = new SavedCitiesAdapter(getContext(), regions, this);
        listView.setAdapter(sca);
    }

    private void showMenu() {
        mode = MenuState.MODE_MENU;
        titleView.setText(getString(R.string.menu));
        MenuAdapter adapter = new MenuAdapter(getContext());
        listView.setAdapter(adapter);
        // The items are assigned after the adapter is attached, so notifyDataSetChanged is needed
        // to redraw the rows.
        adapter.items = menuItems;
        adapter.notifyDataSetChanged();
    }

    private void openChangeRegion() {
        startActivity(new Intent(getContext(), ChangeRegionActivity.class));
    }

    @Override
    public void onRemove(final String name, final String id) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle("Remove " + name + " ?")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface p1, int p2) {
                        listener.onRegionRemoved(id);
                        listener.onMenuClose();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface p1, int p2) {}
                })
                .show();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        try {
            listener = (MenuListener) c;
        } catch (ClassCastException e) {
            Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", "MenuFragment");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_close : {
                // In regions or libraries mode, close acts as a back step to the main menu.
                if (mode != MenuState.MODE_MENU) {
                    showMenu();
                } else {
                    listener.onMenuClose();
                }
                break;
            }
            case R.id.menu_header_change: {
                openChangeRegion();
                // The region picker activity is started and the menu closes at once; nothing waits
                // for a result.
                listener.onMenuClose();
                break;
            }
            case R.id.menu_header_saved: {
                showRegions();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View v = inflater.inflate(R.layout.menu_fragment, viewGroup, false);

        listView = v.findViewById(R.id.menu_lv);

        // The header exists only in pro builds; headerView otherwise stays null, which onItemClick
        // uses to decide whether to shift indexes.
        if (AppPaths.isPro) {
            // Header
            headerView = getLayoutInflater().inflate(R.layout.menu_header, listView, false);
            TextView tv = headerView.findViewById(R.id.menu_header_title);
            // Shows the stored active region name, or an empty title when none is stored.
            tv.setText(Preferences.getString2("active_app_name", ""));
            headerView.findViewById(R.id.menu_header_change).setOnClickListener(this);
            headerView.findViewById(R.id.menu_header_saved).setOnClickListener(this);

            listView.addHeaderView(headerView);
        }

        listView.setOnItemClickListener(this);
        titleView = v.findViewById(R.id.menu_title);
        ImageView closeView = v.findViewById(R.id.menu_close);
        closeView.setOnClickListener(this);

        menuItems = new String[] {
                getString(R.string.support),
                getString(R.string.used_libraries),
                getString(R.string.privacy_policy),
                getString(R.string.settings)
            };

        showMenu();

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> aView, View view, int index, long l) {
        // The header, if added, takes position 0; without this every item would be off by one. A
        // tap on the header itself becomes -1 and matches nothing in either mode.
        if (headerView != null) {
            index--;
        }

        if (mode == MenuState.MODE_MENU) {
            if (index == 4) {
                openChangeRegion();
                listener.onMenuClose();
            } else
            if (index == 5) {
                mode = MenuState.MODE_REGIONS;
                showRegions();
            } else
            if (index == 0) {
                String address = "info@vendor.example";
                // Builds an email draft whose subject carries the active app id; subject and body
                // are URI-encoded, so spaces become %20. Without an email app a toast is shown
                // instead.
                String subject = "Question about map (" + Preferences.getString2("active_app_id", "") + ")";
                String body = "";
                String uri = "mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(uri));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Error. No email client", Toast.LENGTH_LONG).show();
                }
            } else
            if (index == 1) {
                // Switches to libraries mode; taps on library rows match neither branch below, so
                // they do nothing.
                mode = MenuState.MODE_LIBRARIES;
                titleView.setText(getString(R.string.used_libraries));
                LibrariesAdapter adapter = new LibrariesAdapter(getContext());
                listView.setAdapter(adapter);
            } else
            if (index == 2) {
                // Opens the privacy page in whatever app handles web links.
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse("http://vendor.example/web/privacy.html"));
                startActivity(privacyIntent);
            } else
            if (index == 3) {
                listener.onSettingsRequested();
            }
        } else if (mode == MenuState.MODE_REGIONS && index >= 0) {
            Preferences.setString("active_app_id", regions.get(index).id);
            Preferences.setString("active_app_name", regions.get(index).name);
            listener.onRegionChosen();
            listener.onMenuClose();
        }
    }
}
