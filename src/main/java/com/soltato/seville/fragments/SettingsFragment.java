/*
 * Shows the preferences screen and writes each change straight to Preferences as the user makes
 * it. The analytics switch also turns Firebase Analytics collection on or off, the radio group
 * stores whether distances use miles, and the spinner stores a locale code. Each control is set
 * from its stored value before its listener is attached. The host Activity, as SettingsHost, is
 * told when the language changes and when the close button is tapped.
 */
package com.soltato.seville.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import com.soltato.seville.R;
import com.soltato.seville.helpers.AppLanguage;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Handle user settings
 */

public final class SettingsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set in onAttach; it stays null when the Context does not implement SettingsHost.
     */
    private SettingsHost listener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public interface SettingsHost {
        void onSettingsClose();
        void onLanguageChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SettingsHost) context;
        } catch (ClassCastException e) {
            timber.log.Timber.e(e.getLocalizedMessage());
            Analytics.trackEvent("Protocol is null", SettingsFragment.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        // Only settings_close has a case; clicks on preferences_container also arrive here, match
        // nothing, and are consumed with no effect.
        switch (v.getId()) {
            case (R.id.settings_close):
                listener.onSettingsClose();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.preferences, container, false);

        Switch send = (Switch) root.findViewById(R.id.preferences_send_analytics);
        // Set before the listener is attached, so showing the stored choice writes nothing back.
        send.setChecked(Preferences.getBoolean2("send_analytics", true));
        send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.setBoolean("send_analytics", isChecked);
                // Applied as well as stored, so collection changes as soon as the switch does.
                FirebaseAnalytics.getInstance(getContext()).setAnalyticsCollectionEnabled(isChecked);
            }
        });

        RadioGroup rg = (RadioGroup)root.findViewById(R.id.preferences_radio_group);
        // A missing is_mil reads as false, so kilometres is the default.
        int selected = Preferences.getBoolean2("is_mil", false) ? R.id.preferences_radio_group_miles :
                        R.id.preferences_radio_group_km;

        rg.check(selected);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores true only for the miles button; any other checked id, kilometres
                // included, stores false.
                Preferences.setBoolean("is_mil", checkedId == R.id.preferences_radio_group_miles);
            }
        });

        root.findViewById(R.id.preferences_container).setOnClickListener(this);

        Spinner spinner = (Spinner)root.findViewById(R.id.preferences_spinner);

        // langs_array gives the labels and locales_array the codes, and both are read by the same
        // index, so they must list languages in the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.langs_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        String lang = AppLanguage.getSavedLanguage();
        String [] locales_array = getContext().getResources().getStringArray(R.array.locales_array);

        // If the saved language matches no code, index stays 0, so the first language is shown as
        // selected.
        int index = 0;
        for (int i=0; i<locales_array.length; i++) {
            if (lang.equals(locales_array[i])) {
                index = i;
                break;
            }
        }

        // false turns off the selection animation; the listener is attached only afterwards.
        spinner.setSelection(index, false);
        spinner.setOnItemSelectedListener(this);

        ImageView close = root.findViewById(R.id.settings_close);
        close.setOnClickListener(this);

        return root;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String [] locales_array = getContext().getResources().getStringArray(R.array.locales_array);
        // Maps the chosen row back to its locale code by the same index used in onCreateView.
        String lang = locales_array[position];
        Preferences.setString("saved_lang", lang);

        // The code is saved before the host is told, so it is already stored when the host reacts.
        listener.onLanguageChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
