/*
 * Shows one map place in a bottom sheet: its name, an optional locally stored image, and, when a
 * description exists, a row of language buttons that switch the description text. onCreateView
 * binds the views, then builds the place list from its arguments and hands it to setPlaces, which
 * stores it and calls refreshContent to fill the sheet. A coordinate argument becomes a one-point
 * list named by its latitude and longitude; otherwise the id is looked up first in stored
 * favorites, then in history. The `places` list and the `saved` flag are state shared with the
 * click handlers. Saving or removing writes favorites through StoredData and reports to the host
 * through the InfoListener taken from the attaching Context.
 */
package com.soltato.seville.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.soltato.seville.R;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.AppLanguage;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.DpUtils;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.Route;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implements the page-change listener only to update currentLang when a page is selected; the two
 * scroll callbacks do nothing.
 */
public final class InfoFragment extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView descView;
    private LinearLayout langButtons;
    private TextView saveView;
    private TextView editView;
    private HorizontalScrollView langScroll;
    private Button moreButton;
    private TextView copyrightView;
    private TextView wikiView;

    /**
     * Entries for the same place, one per description language. It is set only through setPlaces
     * and may still be null when onCreateView runs, in which case refreshContent does nothing.
     */
    private List<Point> places;
    /**
     * True when the place came from favorites. It decides whether a save tap adds or removes the
     * place, and updateSaveButton must run after it changes for the buttons to match.
     */
    private boolean saved;
    private String currentLang = "en"; // Selected description language, not the interface language
    /**
     * Mirrors the buttons inside langButtons so selectLang can dim every button but the selected
     * one; buildLangButtons clears both together.
     */
    private ArrayList<Button> langButtonList = new ArrayList<>();
    // Callbacks implemented by the host activity
    public interface InfoListener {
        void onClose();
        void onMoreRequested(List<Point> list, String currentLang);
        void onRouteRequested(Route end);
        void onPlaceNotFound(int place_id);
        void onEditPlace(Point place);
        void onSaved();
    }
    /**
     * Stays null if the attaching Context does not implement InfoListener; onAttach then only logs
     * and tracks the failure.
     */
    private InfoListener listener;
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout bottomSheet;

    // Closes the fragment when the bottom sheet gets hidden
    BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View v, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    // Collapsed, expanded and dragging states are ignored; only hiding closes the
                    // fragment.
                    listener.onClose();
                    break;
            }
        }
        @Override
        public void onSlide(View v, float offset) {
        }
    };

    /**
     * Packs the place id and an optional coordinate into the arguments. A non-null latLng makes
     * onCreateView show that bare coordinate instead of looking up the id.
     */
    public static InfoFragment newInstance(int id, LatLng latLng) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", id);
        bundle.putParcelable("latLng", latLng);
        InfoFragment f = new InfoFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Switches between a filled bookmark labelled remove and an outline bookmark labelled save.
     * The edit button is shown only for saved places.
     */
    private void updateSaveButton() {
        if (saved) {
            saveView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getDrawable(R.drawable.ic_bookmark_black_24dp), null, null);
            saveView.setText(getString(R.string.remove));
            editView.setVisibility(View.VISIBLE);
        } else {
            saveView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getDrawable(R.drawable.ic_bookmark_border_black_24dp), null, null);
            saveView.setText(getString(R.string.save));
            editView.setVisibility(View.GONE);
        }
    }

    /**
     * Each language button carries its language code as its tag, set in buildLangButtons, so the
     * tag alone selects the description.
     */
    private void onLangButtonClick(View v) {
        Object tag = v.getTag();
        new StringBuilder("Tag: ").append(tag);
        selectLang(tag.toString());
    }

    // Fills ui by selected lang
    private void selectLang(String lang) {
        currentLang = lang;
        descView.setText(descFor(lang));
        // The tag must equal lang exactly, including case, while descFor compares without case.
        // The matching button is fully opaque and all others are half transparent.
        for (Button b : langButtonList) {
            b.setAlpha(b.getTag().equals(lang) ? 1.0f : 0.5f);
        }
    }

    // Picks the place in the app language, then in English, then the first one
    private static Point pickPlace(List<Point> list) {
        if (list == null) {
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else {
            String lang = AppLanguage.getSavedLanguage();
            // Try to get place by active language
            for (Point place : list) {
                if (place.lang.equals(lang)) {
                    return place;
                }
            }
            // Try to get place by default language
            for (Point place : list) {
                if (place.lang.equals("en")) {
                    return place;
                }
            }
            // Reached only for an empty list or one with two or more entries. For example, entries
            // [fr, de] with app language es match neither loop, so fr is returned; an empty list
            // gives null.
            return list.size() > 0 ? list.get(0) : null;
        }
    }

    // Returns desc by given lang
    private String descFor(String lang) {
        // Scans the entries in order and returns the first description whose language matches
        // without case, so lang "DE" finds an entry tagged "de". It returns an empty string when
        // nothing matches.
        String desc = "";
        for (Point place : places) {
            if (place.lang.toLowerCase().equals(lang.toLowerCase())) {
                desc = place.desc;
                break;
            }
        }
        return desc;
    }

    // Fills content based on currently-set places
    private void refreshContent() {
        // Calls that arrive before onCreateView has bound the views, or before any places are set,
        // return here; onResume calls this again once the views exist.
        if (places == null || titleView == null) return;

        Point place = pickPlace(places);
        titleView.setText(place.name);

        // With no description, the language row, text and more button are hidden, and the
        // OpenStreetMap attribution is shown instead of the Wikipedia link.
        if (place.desc == null || place.desc.equals("")) {
            langScroll.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);

            copyrightView.setVisibility(View.VISIBLE);
            wikiView.setVisibility(View.GONE);
        } else {
            langScroll.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);

            // Buttons are rebuilt before selectLang runs so it can set their alpha; the initial
            // language is that of the entry pickPlace chose.
            buildLangButtons();
            selectLang(place.lang);

            copyrightView.setVisibility(View.GONE);
            wikiView.setVisibility(View.VISIBLE);
        }

        // Only local images are shown, found under the files directory in a folder for the active
        // app id and a 690 subfolder. For uid 42 the path is <files>/<appId>/690/42.jpg; without
        // that file the image view is hidden.
        File dir = new File(getContext().getFilesDir(), AppPaths.getActiveAppId());
        int width = 690;
        File file = new File(dir, "/" + width + "/" + place.uid + ".jpg");

        if (file.exists()) {
            Picasso.get().load(file).into(imageView, null);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    // Finds all languages and rebuilds lang buttons ui
    private void buildLangButtons() {
        // Both containers are cleared first because refreshContent, and therefore this method,
        // runs on every setPlaces and onResume.
        langButtons.removeAllViews();
        langButtonList.clear();

        for (Point place : places) {
            new StringBuilder("Lang: ").append(place.lang.toLowerCase());
            // Entries tagged default or translit get no button, though descFor and pickPlace still
            // consider them.
            if (place.lang.toLowerCase().equals("default")) {
                continue;
            } else if (place.lang.toLowerCase().equals("translit")) {
                continue;
            }
            Button button = new Button(getContext());
            button.setBackground(getContext().getDrawable(R.drawable.btn));
            button.setTag(place.lang);
            button.setText(place.lang.toUpperCase());
            button.setOnClickListener(this::onLangButtonClick);

            langButtonList.add(button);
            langButtons.addView(button);
        }
    }

    /**
     * Returns a new one-element list holding the first favorite with a matching uid, or null if
     * none matches; the result is passed straight to setPlaces.
     */
    private static List<Point> favoriteById(int id) {
        List<Point> list = null;

        for (Point item : StoredData.getFavorites()) {
            if (item.uid == id) {
                list = new ArrayList<>();
                list.add(item);
                break;
            }
        }

        return list;
    }

    public void setPlaces(List<Point> list) {
        places = list;
        refreshContent();
    }

    /**
     * Same lookup as favoriteById, but over the stored history.
     */
    private static List<Point> historyById(int id) {
        List<Point> list = null;

        for (Point item : StoredData.getHistory()) {
            if (item.uid == id) {
                list = new ArrayList<>();
                list.add(item);
                break;
            }
        }

        return list;
    }

    /**
     * onCreateView calls this before isHistoryId, so an id present in both favorites and history
     * is treated as saved.
     */
    private static boolean isFavoriteId(int id) {
        for (Point item : StoredData.getFavorites()) {
            new StringBuilder("Item id: ").append(item.uid);
            if (item.uid == id) {
                return true;
            }
        }

        return false;
    }

    private static boolean isHistoryId(int id) {
        for (Point item : StoredData.getHistory()) {
            new StringBuilder("Item id: ").append(item.uid);
            if (item.uid == id) {
                return true;
            }
        }

        return false;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    /**
     * Treats the pager page index as an index into places, so the pager pages must follow the same
     * order as the list.
     */
    @Override public void onPageSelected(int p) {
        currentLang = places.get(p).lang;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        try {
            listener = (InfoListener) c;
        } catch (ClassCastException e) {
            Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", "InfoFragment");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_close: {
                listener.onClose();
                break;
            }
            case R.id.info_copy: {
                // Copies the title as displayed, which for a coordinate-only place is the
                // formatted latitude and longitude.
                ClipboardManager cBoard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cData = ClipData.newPlainText("my_clip", titleView.getText());
                cBoard.setPrimaryClip(cData);
                Toast.makeText(getContext(), getContext().getString(R.string.copied), Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.info_more_button : {
                // Hands the host the full list of language entries together with the language last
                // selected.
                listener.onMoreRequested(places, currentLang);
                break;
            }
            case R.id.info_save : {
                if (saved) {
                    // Remove from favorites
                    final int uid = places.get(0).uid;
                    Point[] arr = StoredData.getFavorites();
                    List<Point> list = new ArrayList<>(Arrays.asList(arr));
                    Iterator<Point> it = list.iterator();
                    while (it.hasNext()) {
                        Point point = it.next();
                        if (point.uid == uid) {
                            it.remove();
                        }
                    }
                    StoredData.setFavoritesJson(new Gson().toJson(list));

                    saved = false;
                } else {
                    // Add to favorites
                    Point point = pickPlace(places);
                    // Only the entry chosen by pickPlace is stored, marked as a favorite.
                    point.isFavorite = true;
                    StoredData.saveFavorite(point);

                    saved = true;
                }

                // The host is told after both adding and removing, and the buttons are then
                // redrawn from the new flag.
                listener.onSaved();
                updateSaveButton();
                break;
            }
            case R.id.info_edit : {
                listener.onEditPlace(pickPlace(places));
                break;
            }
            case R.id.info_route: {
                // The sheet is closed first; the route end is then built from the chosen entry's
                // coordinates and name and handed to the host.
                listener.onClose();
                Point place = pickPlace(places);
                Route end = new Route(place.lat, place.lng, place.name);
                listener.onRouteRequested(end);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.info, viewGroup, false);

        titleView = v.findViewById(R.id.info_title);
        v.findViewById(R.id.info_copy).setOnClickListener(this);
        imageView = v.findViewById(R.id.info_iv);

        bottomSheet = v.findViewById(R.id.info_bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setBottomSheetCallback(sheetCallback);

        langButtons = v.findViewById(R.id.info_lang_btns);
        descView = v.findViewById(R.id.info_text);
        saveView = v.findViewById(R.id.info_save);
        saveView.setOnClickListener(this);
        editView = v.findViewById(R.id.info_edit);
        editView.setOnClickListener(this);
        langScroll = v.findViewById(R.id.info_hor_sv);
        moreButton = v.findViewById(R.id.info_more_button);
        moreButton.setOnClickListener(this);

        // The attribution and encyclopedia link views are built in code, added at the end of the
        // bottom sheet and left hidden; refreshContent shows exactly one of them.
        copyrightView = new TextView(getContext());
        copyrightView.setVisibility(View.GONE);
        copyrightView.setMovementMethod(LinkMovementMethod.getInstance());
        copyrightView.setLinksClickable(true);
        String link = "<a href=\"http://www.openstreetmap.org/copyright\">\u00a9 OpenStreetMap contributors</a>";
        copyrightView.setText(Html.fromHtml(link));
        copyrightView.setTextColor(Color.BLUE);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 16 dp on each side, converted to pixels and rounded.
        cParams.setMargins(Math.round(DpUtils.dpToPx(16)), Math.round(DpUtils.dpToPx(16)), Math.round(DpUtils.dpToPx(16)), Math.round(DpUtils.dpToPx(16)));
        bottomSheet.addView(copyrightView, cParams);

        wikiView = new TextView(getContext());
        wikiView.setVisibility(View.GONE);
        wikiView.setMovementMethod(LinkMovementMethod.getInstance());
        wikiView.setLinksClickable(true);
        String uri = "http://www.wikipedia.org/";
        String englishLink = "<a href=\"" + uri + "\">Wikipedia.org</a>";
        wikiView.setText(Html.fromHtml(englishLink));
        wikiView.setTextColor(Color.BLUE);
        int sidePadding = Math.round(DpUtils.dpToPx(16));
        LinearLayout.LayoutParams wParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wParams.setMargins(sidePadding, sidePadding, sidePadding, sidePadding);
        bottomSheet.addView(wikiView, wParams);

        v.findViewById(R.id.info_route).setOnClickListener(this);
        v.findViewById(R.id.info_edit).setOnClickListener(this);
        v.findViewById(R.id.info_close).setOnClickListener(this);

        Bundle arguments = this.getArguments();
        // Without arguments no place is resolved, and the save button still shows the unsaved
        // state.
        if (arguments != null) {
            int place_id = arguments.getInt("uid");
            LatLng latLng = arguments.getParcelable("latLng");
            if (latLng != null) {
                saved = false;
                ArrayList<Point> list = new ArrayList<>();
                Point point = new Point();
                point.lat = latLng.getLatitude();
                point.lng = latLng.getLongitude();
                point.uid = place_id;
                String format = "%.4f, %.4f";
                // Four decimals in the device locale, so 37.38863, -5.98233 becomes "37.3886,
                // -5.9823"; locales that use a decimal comma print commas.
                point.name = String.format(Locale.getDefault(), format, latLng.getLatitude(), latLng.getLongitude());
                list.add(point);
                setPlaces(list);
            } else
            if (isFavoriteId(place_id)) {
                saved = true;
                setPlaces(favoriteById(place_id));
            } else if (isHistoryId(place_id)) {
                saved = false;
                setPlaces(historyById(place_id));
            } else {
                saved = false;
                // Keeps whatever list the host may already have set through setPlaces, then tells
                // the host the id was not found.
                setPlaces(places);
                listener.onPlaceNotFound(place_id);
            }
        }
        // Runs after the branches above have set saved, so the buttons match how the place was
        // found.
        updateSaveButton();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the content so a setPlaces call made before the views existed still takes
        // effect.
        refreshContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
