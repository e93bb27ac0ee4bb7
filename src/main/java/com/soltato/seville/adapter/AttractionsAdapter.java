/*
 * Shows Point entries as rows with a name and a picture: callers fill the public attractions list,
 * getCount reports its size, and getView binds one row. The picture is a file in app storage
 * loaded with Picasso, or a bundled placeholder when that file is absent.
 */
package com.soltato.seville.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.seville.R;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.AppPaths;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AttractionsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty and is read on every getCount and getView call, so a position must stay below
	 * its current size.
	 */
	public List<Point> attractions;

	public AttractionsAdapter(Context context) {
		this.context = context;

		attractions = new ArrayList<Point>();
	}

	@Override
	public int getCount() {
		return attractions.size();
	}

	@Override
	public Object getItem(int position) {

		// No item object is returned here; callers index attractions themselves.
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
		AttractionViewHolder holder = new AttractionViewHolder();

		View view = convertView;
		// A recycled row is reused, and only a null convertView is inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.attractions_adapter, parent, false);
		}

		holder.title = (TextView) view
				.findViewById(R.id.attractions_adapter_title);
		holder.icon = (ImageView) view
				.findViewById(R.id.attractions_adapter_icon);

		Point b = attractions.get(position);
		String title = b.name;

		holder.title.setText(title);

		final File dir = new File(context.getFilesDir(), AppPaths.getActiveAppId());
		// For uid 42 the path is filesDir/<active app id>/690/42.jpg.
		final File img = new File(dir, "690" + "/" + b.uid + ".jpg");
		if (img.exists()) {
			Picasso.get().load(img).into(holder.icon, null);
		}
		else {
			Picasso.get().load(R.drawable.no_image).into(holder.icon, null);
		}

		return view;
	}

	static final class AttractionViewHolder {
		TextView title;
		ImageView icon;
	}
}
