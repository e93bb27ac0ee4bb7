/*
 * Lets the user edit the name and coordinates of a point and store it as a favourite. The caller
 * creates it through newInstance and must then assign the public attraction and listener fields,
 * because onResume copies attraction into the inputs and the buttons call listener. Saving parses
 * both coordinates, shows an error on the failing field and stops at the first problem. Only when
 * both parse are the point's fields overwritten and passed to StoredData.saveFavorite, while text
 * watchers clear a field's error as soon as it is edited.
 */
package com.soltato.seville.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltato.seville.R;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.ActivityUtils;
import com.soltato.seville.helpers.StoredData;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EditFragment extends Fragment implements View.OnClickListener {

    public interface EditListener {
        void onSaved();
        void onClosed();
    }

    /**
     * Must be set before the fragment resumes; save edits this object in place.
     */
    public Point attraction;

    private TextInputEditText nameInput;
    private TextInputEditText latInput;
    private TextInputEditText lngInput;
    private TextInputLayout latLayout;
    private TextInputLayout lngLayout;
    public EditListener listener;

    public static EditFragment newInstance() {
        return new EditFragment();
    }

    /**
     * Returns null instead of throwing for any input Double.parseDouble rejects, e.g. "12,5" gives
     * null while "-5.98" gives -5.98.
     */
    private static Double parseCoordinate(String coordinate) {
        try {
            return Double.parseDouble(coordinate);
        } catch (Exception e) {
            Log.e("EditFragment", e.getLocalizedMessage());
            return null;
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.edit_close:
                listener.onClosed();
                break;
            case R.id.edit_save:
                // Checks run latitude first, so when both values are bad only the latitude error
                // shows until it is corrected.
                if (latInput.getText() == null) {
                    latLayout.setError("Latitude is empty");
                    return;
                }
                Double latitude = parseCoordinate(latInput.getText().toString());
                if (latitude == null) {
                    latLayout.setError("Wrong latitude");
                    return;
                }
                Double longitude = parseCoordinate(lngInput.getText().toString());
                if (longitude == null) {
                    lngLayout.setError("Wrong longitude");
                    return;
                }

                // Assignments come only after both parses succeed, so a rejected save leaves the
                // point unchanged.
                attraction.lat = latitude;
                attraction.lng = longitude;
                // Every saved point is marked favourite before it is stored.
                attraction.isFavorite = true;
                attraction.name = nameInput.getText().toString();

                StoredData.saveFavorite(attraction);
                // Hide keyboard after saving
                ActivityUtils.hideKeyboard(getActivity());
                // onSaved precedes onClosed so the host can react to the saved point before the
                // form is dismissed.
                listener.onSaved();
                listener.onClosed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit, container, false);

        view.findViewById(R.id.edit_save).setOnClickListener(this);
        view.findViewById(R.id.edit_close).setOnClickListener(this);

        nameInput = (TextInputEditText) view.findViewById(R.id.edit_name);
        latInput = (TextInputEditText) view.findViewById(R.id.edit_lat);
        latInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads latLayout, which is assigned just below; the watcher first fires from
                // onResume's setText, after onCreateView has finished.
                latLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        latLayout = (TextInputLayout) view.findViewById(R.id.edit_lat_layout);

        lngInput = (TextInputEditText) view.findViewById(R.id.edit_lng);
        lngInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lngLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        lngLayout = (TextInputLayout) view.findViewById(R.id.edit_lng_layout);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills the inputs on each resume, so values typed but not saved are replaced by the
        // point's current values; these setText calls also fire the watchers and clear any shown
        // error.
        nameInput.setText(attraction.name);
        latInput.setText(String.valueOf(attraction.lat));
        lngInput.setText(String.valueOf(attraction.lng));
    }
}
