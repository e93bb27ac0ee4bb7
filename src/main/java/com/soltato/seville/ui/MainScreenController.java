/*
 * Drives the main screen of an activity. It looks up the views once in the constructor and
 * switches their visibility. It adds overlay fragments to R.id.main_fl and removes them again,
 * finding each one by a string tag. The show methods reuse a tagged fragment, rewriting its
 * arguments bundle, and add it only when it is not already added. Each add goes on the back stack
 * and is committed with state loss allowed. The activity must implement View.OnClickListener. The
 * dialog helpers pass this controller to the listener classes, which reach the activity through
 * its public field.
 */
package com.soltato.seville.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soltato.seville.R;
import com.soltato.seville.db.Point;
import com.soltato.seville.fragments.AttractionsListFragment;
import com.soltato.seville.fragments.DetailFragment;
import com.soltato.seville.fragments.EditFragment;
import com.soltato.seville.fragments.InfoFragment;
import com.soltato.seville.fragments.MenuFragment;
import com.soltato.seville.fragments.RouteFragment;
import com.soltato.seville.fragments.SearchFragment;
import com.soltato.seville.fragments.SettingsFragment;
import com.soltato.seville.helpers.ActivityUtils;
import com.google.android.material.chip.ChipGroup;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MainScreenController {

    //
    // Context
    //

    public AppCompatActivity activity;
    /**
     * Holds the activity itself, cast in the constructor. It receives the search button's clicks.
     */
    public View.OnClickListener clickListener;

    //
    // Views
    //

    private HorizontalScrollView categoryScrollView;
    private LinearLayout categoryToolbar;
    private ImageView searchButton;
    private TextView categoryTitle;
    public Button regionChangeButton;
    private ProgressBar progressBar;
    public ChipGroup categoryChipGroup;
    public FrameLayout regionContainer;

    //
    // Constructor
    //

    public MainScreenController(AppCompatActivity activity) {
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement View.OnClickListener.
        this.clickListener = (View.OnClickListener) activity;

        // findViewById returns null for an id missing from the activity's current layout. That
        // would fail at the listener call below or in a later method, so this constructor must run
        // after the layout is set.
        categoryToolbar = (LinearLayout) activity.findViewById(R.id.main_category_toolbar);
        categoryTitle = (TextView) activity.findViewById(R.id.main_category_title);
        regionChangeButton = (Button) activity.findViewById(R.id.main_region_change);
        regionContainer = (FrameLayout) activity.findViewById(R.id.main_region_container);
        categoryChipGroup = (ChipGroup) activity.findViewById(R.id.attractions_cats_container);
        searchButton = (ImageView) activity.findViewById(R.id.main_category_search);
        searchButton.setOnClickListener(clickListener);
        categoryScrollView = (HorizontalScrollView) activity.findViewById(R.id.main_hsv);
        progressBar = (ProgressBar) activity.findViewById(R.id.main_pb);
    }

    public final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public final void setCategoryScrollVisibility(int visibility) {
        // Clears any checked chip on every call, whether the row is being shown or hidden.
        categoryChipGroup.clearCheck();
        categoryScrollView.setVisibility(visibility);
    }

    public final void showCategoryTitle(String category) {
        categoryToolbar.setVisibility(View.VISIBLE);
        categoryTitle.setText(category);

        // The search button appears only when the title exactly matches the localized full
        // attractions string. Any other title hides it. A null category throws here.
        if (category.equals(activity.getString(R.string.attractions_full))) {
            searchButton.setVisibility(View.VISIBLE);
        }
        else {
            searchButton.setVisibility(View.GONE);
        }
    }

    public final void showAttractionsList(List<Point> attractions) {
        // Reusing the tagged fragment avoids stacking a second copy. This method only rewrites its
        // stored arguments and does not refresh it.
        AttractionsListFragment fragment = findAttractionsListFragment();
        if (fragment == null) {
            // A new list is passed in, so later additions to or removals from the caller's list do
            // not reach the fragment. The Point objects are shared.
            fragment = AttractionsListFragment.newInstance(new ArrayList<Point>(attractions));
        }
        else {
            Bundle bundle = fragment.getArguments();
            // If the existing fragment has no arguments bundle, the new list is dropped silently.
            if (bundle != null) {
                bundle.putParcelableArrayList("attractions", new ArrayList<>(attractions));
            }
        }

        // An already added fragment is not added again. commitAllowingStateLoss lets this run
        // after the activity's state is saved, but then the change can be lost on restore. The
        // back stack entry lets Back remove the overlay.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // The order is enter, exit, pop enter and pop exit, so the overlay slides in from the
            // bottom and back out on Back.
            ft.setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom
            );
            ft.add(R.id.main_fl, fragment, "attractions_list_tag");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    public final void showSearchFragment(boolean isRoute) {
        SearchFragment fragment = findSearchFragment();
        if (fragment == null) {
            fragment = SearchFragment.newInstance(isRoute);
        }
        else {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                // The flag is boxed and stored under "isRoute", replacing the value the existing
                // instance was created with.
                bundle.putSerializable("isRoute", isRoute);
            }
        }

        if (!fragment.isAdded()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom
            );
            ft.add(R.id.main_fl, fragment, "search_tag");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when it schedules a new add. If the info fragment is already added, only
     * its bundle gets the new uid and latLng, and the method returns false.
     */
    public final boolean addInfoFragment(int uid, LatLng latLng) {
        InfoFragment fragment = findInfoFragment();
        if (fragment == null) {
            fragment = InfoFragment.newInstance(uid, latLng);
        }
        else {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                bundle.putInt("uid", uid);
                bundle.putParcelable("latLng", latLng);
            }
        }

        new StringBuilder("addInfoFragment isAdded: ").append(fragment.isAdded());
        new StringBuilder("addInfoFragment isVisible: ").append(fragment.isVisible());
        if (!fragment.isAdded()) {
                FragmentTransaction ft = activity.getSupportFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom,
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom
                );
                ft.add(R.id.main_fl, fragment, "info_tag");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                return true;
        }

        return false;
    }

    public final void hideCategoryToolbar() {
        categoryToolbar.setVisibility(View.GONE);
    }

    public final void showErrorDialog(String message) {
        // The OK listener is empty. The button's default dismissal closes the dialog.
        new AlertDialog.Builder(activity)
            .setTitle(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
    }

    /**
     * Shown after a region is removed; OK opens the region picker.
     */
    public final void showInfoDialog(String message) {
        // There is no negative button, so cancelling the dialog opens nothing.
        new AlertDialog.Builder(activity)
            .setTitle(message)
            .setPositiveButton("OK", new OpenRegionListener(this))
            .show();
    }

    public final void showRateDialog() {
        // Rate goes to RateAppListener and the negative button to SendEmailListener. Each listener
        // gets this controller to reach the activity.
        new AlertDialog.Builder(activity)
            .setMessage(R.string.rate_app_ask)
            .setPositiveButton(R.string.rate, new RateAppListener(this))
            .setNegativeButton(R.string.write_to_us, new SendEmailListener(this))
            .show();
    }

    public final void hideRegionContainer() {
        regionContainer.setVisibility(View.GONE);
    }

    public final void showMessage(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public final void showRouteFragment() {
        // RouteFragment takes no arguments, so an existing instance is reused unchanged.
        RouteFragment fragment = findRouteFragment();
        if (fragment == null) {
            fragment = RouteFragment.newInstance();
        }

        if (!fragment.isAdded()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Uses its own route animations on enter and pop, unlike the other overlays here.
            ft.setCustomAnimations(
                    R.anim.route_slide_in,
                    R.anim.roue_slide_out,
                    R.anim.route_slide_in,
                    R.anim.roue_slide_out
            );
            ft.add(R.id.main_fl, fragment, "route_tag");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    public final void hideInfoFragment() {
        // Hides the keyboard before removal, so it does not stay open over the map.
        ActivityUtils.hideKeyboard(activity);

        InfoFragment fragment = findInfoFragment();
        if (fragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom
            );
            ft.remove(fragment);
            // Uses plain commit, which throws IllegalStateException if called after the activity
            // has saved its state. Removal is not added to the back stack.
            ft.commit();
        }
    }

    public final void hideRouteFragment() {
        // Same steps as hideInfoFragment, applied to the route overlay's tag.
        ActivityUtils.hideKeyboard(activity);

        RouteFragment fragment = findRouteFragment();
        if (fragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom
            );
            ft.remove(fragment);
            ft.commit();
        }
    }

    //
    // Getters
    //

    public final SearchFragment findSearchFragment() {
        // Looks the fragment up by the tag used when it was added, and returns null when none
        // exists. A different fragment type under the tag throws ClassCastException.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("search_tag");
        if (fragment == null) return null;
        return (SearchFragment) fragment;
    }

    public final MenuFragment findMenuFragment() {
        // This class only looks up menu_tag, edit_tag, detail_tag and settings_tag. It adds
        // fragments only under search_tag, attractions_list_tag, info_tag and route_tag.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("menu_tag");
        if (fragment == null) return null;
        return (MenuFragment) fragment;
    }

    public final EditFragment findEditFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("edit_tag");
        if (fragment == null) return null;
        return (EditFragment) fragment;
    }

    public final AttractionsListFragment findAttractionsListFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("attractions_list_tag");
        if (fragment == null) return null;
        return (AttractionsListFragment) fragment;
    }

    public final InfoFragment findInfoFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("info_tag");
        if (fragment == null) return null;
        return (InfoFragment) fragment;
    }

    public final DetailFragment findDetailFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("detail_tag");
        if (fragment == null) return null;
        return (DetailFragment) fragment;
    }

    public final RouteFragment findRouteFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("route_tag");
        if (fragment == null) return null;
        return (RouteFragment) fragment;
    }

    public final SettingsFragment findSettingsFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("settings_tag");
        if (fragment == null) return null;
        return (SettingsFragment) fragment;
    }

}
