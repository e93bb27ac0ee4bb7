/*
 * Lets the user pick a map region from a bundled JSON list, filter it by name, and then load that
 * region's data before handing over to MainActivity. onCreate parses the list for the saved app
 * language, drops entries whose s_mb.a is 0 and binds the rest to a RegionAdapter. The search
 * callbacks swap the adapter's array between the full list and a filtered copy, and
 * filteredRegions records which one is on screen so a tapped position maps to the right item. A
 * tap saves the choice and starts MapDataLoader.loadRegion; onResult then either restores the list
 * with an error dialog or opens MainActivity and clears the task.
 */
package com.soltato.seville.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.soltato.seville.MainActivity;
import com.soltato.seville.R;
import com.soltato.seville.adapter.RegionAdapter;
import com.soltato.seville.helpers.ActivityUtils;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.AppLanguage;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.LocaleHelper;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.RegionItem;
import com.soltato.seville.presenters.MapDataLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ChangeRegionActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, MapDataLoader.LoadCallback {

    private RegionAdapter adapter;
    private MapDataLoader regionDownloader;
    /**
     * Regions kept after the zero filter, shown whenever no search result is active.
     */
    private RegionItem[] regions;
    /**
     * Non-null only while a search result of two or more characters is displayed; onItemClick
     * reads it instead of regions so positions line up with the adapter.
     */
    private RegionItem[] filteredRegions;
    private ListView regionList;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved app language so this screen's resources resolve in
        // that locale, the same language that chooses the regions file in onCreate.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, AppLanguage.getSavedLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region);

        regionDownloader = new MapDataLoader(this, this);

        regionList = (ListView) findViewById(R.id.region_lv);
        progressBar = (ProgressBar) findViewById(R.id.region_pb);

        String regionsFile = AppPaths.getRegionsFileName(AppLanguage.getSavedLanguage());
        String json = regionDownloader.readAsset(regionsFile);
        RegionItem[] allRegions = new Gson().fromJson(json, RegionItem[].class);

        ArrayList<RegionItem> truncatedRegions = new ArrayList<>();
        for (RegionItem region : allRegions) {
            if (region.s_mb.a == 0) {
                // If region size is empty (value is set to 0), skip adding it
                continue;
            }

            truncatedRegions.add(region);
        }

        regions = truncatedRegions.toArray(new RegionItem[truncatedRegions.size()]);

        SearchView searchView = (SearchView) findViewById(R.id.region_search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setOnCloseListener(this);
        // The search field takes focus but the keyboard is hidden right away, so the full list
        // stays visible until the user taps the field.
        searchView.requestFocus();
        ActivityUtils.hideKeyboardFrom(searchView);

        adapter = new RegionAdapter(this, regions);

        regionList.setAdapter(adapter);
        regionList.setOnItemClickListener(this);

        regionDownloader.cleanup();
    }
    
    @Override
    public void onClick(View v) {
        
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // One-character queries change nothing, so the previous list, filtered or full, stays on
        // screen and filteredRegions still matches it.
        if (query.length() >= 2) {
            ArrayList<RegionItem> res = new ArrayList<>();

            // make search case-insensitive
            for (RegionItem region : regions) {
                if (region.name.toLowerCase().contains(query.toLowerCase())) {
                    res.add(region);
                }
            }

            // Shorter names come first, e.g. for query "ro" a 4-letter name comes before a
            // 7-letter one; Collections.sort is stable, so names of equal length keep their file
            // order.
            Collections.sort(res, new Comparator<RegionItem>() {
                @Override
                public int compare(RegionItem o1, RegionItem o2) {
                    return Integer.compare(o1.name.length(), o2.name.length());
                }
            });

            filteredRegions = res.toArray(new RegionItem[res.size()]);

            adapter.regions = filteredRegions;
            adapter.notifyDataSetChanged();
        }
        if (query.isEmpty()) {
            showAllRegions();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        if (newText.isEmpty()) {
            showAllRegions();
        }
        return false;
    }

    @Override
    public boolean onClose() {
        showAllRegions();
        return false;
    }

    private void showAllRegions() {
        // Clearing filteredRegions together with the adapter swap makes onItemClick index into
        // regions again.
        filteredRegions = null;
        adapter.regions = regions;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hiding the list until onResult keeps a second region from being tapped while the
        // download is running.
        regionList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        RegionItem city;

        if (filteredRegions != null) {
            city = filteredRegions[position];
        } else {
            city = regions[position];
        }

        // Save active city to Settings
        StoredData.saveCity(city);
        // A non-empty active_app_id is what makes StartActivity open MainActivity directly on the
        // next launch.
        Preferences.setString("active_app_id", city.id);
        Preferences.setString("active_app_name", city.name);
        // Hide keyboard before next screen appears
        ActivityUtils.hideKeyboard(this);
        // The event body is a small JSON object keyed by the device default language, not the
        // saved app language, e.g. {"en":"12"} for city id 12.
        Analytics.trackEvent("SelectedRegion", "{\"" + Locale.getDefault().getLanguage() + "\":\"" + city.id + "\"}");
        // The choice is already stored before loading starts, so it stays saved even if onResult
        // reports a failure.
        regionDownloader.loadRegion(AppPaths.getJsonUrl(), city.s_mb.a);
    }

    @Override
    public void onResult(boolean hasFailed, double size) {
        if (hasFailed) {
            // On failure the list comes back so the user can retry with the same or another
            // region.
            regionList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            new AlertDialog.Builder(this)
                .setMessage("Check you internet connection")
                .setPositiveButton("OK", null)
                .show();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("size", size);
            startActivity(i);
            finishAffinity(); // Finish this activity and all below it in the task
        }
    }
}
