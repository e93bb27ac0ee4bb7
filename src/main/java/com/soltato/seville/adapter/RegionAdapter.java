/*
 * Shows RegionItem entries from an array given to the constructor as rows with the region name and
 * a size label.
 */
package com.soltato.seville.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltato.seville.R;
import com.soltato.seville.myobjects.RegionItem;

public final class RegionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and kept by reference; getCount reads its length, so it must not be null.
	 */
	public RegionItem[] regions;

	public RegionAdapter(Context context, RegionItem[] items) {
		this.context = context;
		this.regions = items;
	}

	@Override
	public int getCount() {
		return regions.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned; rows read regions directly.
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
		RegionViewHolder holder = new RegionViewHolder();

		View view = convertView;
		if (view == null) {
			// Inflates only when no recycled row is supplied.
			view = inflater.inflate(R.layout.region_item, parent, false);
		}

		holder.name = (TextView) view.findViewById(R.id.region_item_tv);
		holder.size = (TextView) view.findViewById(R.id.region_item_size);

		holder.name.setText(regions[position].name);
		// The label is String.valueOf of the s_mb.a member with " Mb" appended, e.g. 12 becomes
		// "12 Mb".
		holder.size.setText(String.valueOf(regions[position].s_mb.a) + " Mb");

		return view;
	}

	static final class RegionViewHolder {
		TextView name;
		TextView size;
	}
}
