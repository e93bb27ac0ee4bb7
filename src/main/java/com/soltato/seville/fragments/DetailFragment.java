/*
 * Shows the title and description of one point, chosen from several language versions passed in
 * the arguments, and adds three attribution links under it. onCreateView reads the language code
 * and the list, takes the first Point whose lang equals that code, and falls back to empty text
 * when none matches. It then appends the link views to the layout's container. The close button is
 * forwarded to the host activity through DetailListener, which onAttach casts from the context.
 */
package com.soltato.seville.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltato.seville.R;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.DpUtils;

import java.util.ArrayList;
import java.util.List;

public final class DetailFragment extends Fragment implements View.OnClickListener {

    public interface DetailListener {
        void onDetailClose();
    }
    
    /**
     * The same place in several languages; only one entry is displayed.
     */
    private List<Point> attractions;
    /**
     * Used only when no arguments bundle is set; with arguments, the "lang" entry replaces it, and
     * becomes null if that entry is absent.
     */
    private String lang = "en";
    private LinearLayout container;

    private DetailListener listener;

    public static DetailFragment newInstance(ArrayList<Point> attractions, String lang) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("pois", attractions);
        args.putString("lang", lang);
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A failed cast is logged and reported, leaving listener null.
            listener = (DetailListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface
            timber.log.Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", "DetailFragment");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.detail_close:
                listener.onDetailClose();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail, container, false);

        TextView name = (TextView) view.findViewById(R.id.detail_title);
        TextView desc = (TextView) view.findViewById(R.id.detail_description);
        this.container = (LinearLayout) view.findViewById(R.id.detail_container);

        view.findViewById(R.id.detail_close).setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            // If lang ends up null, equals below never matches and the screen shows an empty title
            // and description.
            lang = args.getString("lang");
            attractions = args.getParcelableArrayList("pois");
        }

        Point attraction = null;
        if (attractions != null) {
            // The first match wins, so later entries for the same language are ignored.
            for (Point an : attractions) {
                if (an.lang.equals(lang)) {
                    attraction = an;
                    break;
                }
            }
        }
        String description = "";
        if (attraction != null) {
            name.setText(attraction.name);
            description = attraction.desc;
        } else {
            name.setText("");
        }
        desc.setText(description);

        TextView osmAttr = new TextView(getContext());
        // LinkMovementMethod makes the anchor span respond to taps; the HTML text on its own is
        // only styled as a link.
        osmAttr.setMovementMethod(LinkMovementMethod.getInstance());
        osmAttr.setLinksClickable(true);
        String html = "<a href=\"http://www.openstreetmap.org/copyright\">© OpenStreetMap contributors</a>";
        osmAttr.setText(Html.fromHtml(html));
        osmAttr.setTextColor(Color.BLUE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and rounded to whole pixels: 16 dp above the first link sets it
        // off from the description, with 8 dp below.
        params.setMargins(Math.round(DpUtils.dpToPx(0.0F)), Math.round(DpUtils.dpToPx(16.0F)), Math.round(DpUtils.dpToPx(0.0F)), Math.round(DpUtils.dpToPx(8.0F)));
        // Views are appended on every onCreateView, but each call inflates a new layout, so the
        // links don't accumulate.
        this.container.addView(osmAttr, params);

        TextView wikiAttr = new TextView(getContext());
        wikiAttr.setMovementMethod(LinkMovementMethod.getInstance());
        wikiAttr.setLinksClickable(true);
        html = "<a href=\"http://www.wikipedia.org/\">Wikipedia.org</a>";
        wikiAttr.setText(Html.fromHtml(html));
        wikiAttr.setTextColor(Color.BLUE);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(DpUtils.dpToPx(0.0F)), Math.round(DpUtils.dpToPx(8.0F)), Math.round(DpUtils.dpToPx(0.0F)), Math.round(DpUtils.dpToPx(8.0F)));
        this.container.addView(wikiAttr, params);

        TextView licenseAttr = new TextView(getContext());
        licenseAttr.setMovementMethod(LinkMovementMethod.getInstance());
        licenseAttr.setLinksClickable(true);
        html = "<a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons Attribution-Share Alike 3.0</a>";
        licenseAttr.setText(Html.fromHtml(html));
        licenseAttr.setTextColor(Color.BLUE);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The last link gets 32 dp at the bottom, leaving space after the end of the content.
        params.setMargins(Math.round(DpUtils.dpToPx(0.0F)), Math.round(DpUtils.dpToPx(8.0F)), Math.round(DpUtils.dpToPx(0.0F)), Math.round(DpUtils.dpToPx(32.0F)));
        this.container.addView(licenseAttr, params);

        return view;
    }
}
