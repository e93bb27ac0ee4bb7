/*
 * Lists a fixed set of library names, each with its notice text, as two-line rows; both strings
 * for a row come from two parallel arrays indexed by the row position.
 */
package com.soltato.seville.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltato.seville.R;

public final class LibrariesAdapter extends BaseAdapter {

    /**
     * libraryNames sets the row count, so libraryNotices needs an entry at every same index; a
     * name added without a notice makes getView throw ArrayIndexOutOfBoundsException for that row.
     */
    private String[] libraryNames = {"Graphhopper", "Picasso", "RxJava2", "OkHttp"};
    private String[] libraryNotices = {"graphhopper/graphhopper is licensed under the Apache License 2.0", "Copyright 2013 Square, Inc. Licensed under the Apache License, Version 2.0 (the \"License\")", "Copyright 2015 The RxAndroid authors. Licensed under the Apache License, Version 2.0 (the \"License\")", "Copyright 2019 Square, Inc. Licensed under the Apache License, Version 2.0 (the \"License\")"};
    private Context context;

    public LibrariesAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getCount() {
        return libraryNames.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object exists; the row content lives only in the two arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LibraryViewHolder holder = new LibraryViewHolder();

        View view = convertView;
        // Inflates only when no recycled row is passed in; the two text views are looked up again
        // on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.used_libraries, parent, false);
        }

        holder.title = (TextView) view.findViewById(R.id.used_libraries_title);
        holder.text = (TextView) view.findViewById(R.id.used_libraries_text);

        holder.title.setText(libraryNames[position]);
        holder.text.setText(libraryNotices[position]);

        return view;
    }

    static final class LibraryViewHolder {
        TextView title;
        TextView text;
    }
}
