/*
 * Lists saved cities by name, each with a remove icon; a click on the icon passes that city's name
 * and id to the OnCityRemoveListener given at construction, and the adapter itself never changes
 * the list.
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
import com.soltato.seville.myobjects.RegionItem;

import java.util.ArrayList;

public final class SavedCitiesAdapter extends BaseAdapter {

	private Context context;
	private OnCityRemoveListener listener;
	/**
	 * The caller's list reference is kept, so changes the caller makes show on the next getCount
	 * and getView.
	 */
	private ArrayList<RegionItem> cities;

	public interface OnCityRemoveListener{
		void onRemove(String cityName, String cityId);
	}

	public SavedCitiesAdapter(Context context, ArrayList<RegionItem> cities, OnCityRemoveListener listener) {
		this.context = context;
		this.listener = listener;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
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
		SavedCityViewHolder holder = new SavedCityViewHolder();

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.saved_city_item, parent, false);
		}

		holder.title = (TextView) view.findViewById(R.id.saved_city_item_tv);

		holder.title.setText(cities.get(position).name);

		holder.removeIcon = (ImageView) view.findViewById(R.id.rsaved_city_item_remove);
		// A new listener is set on every bind, replacing the one left on a recycled row, so each
		// icon reports the position it was last bound to.
		holder.removeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The city is read from the list when clicked, not when bound.
				listener.onRemove(cities.get(position).name, cities.get(position).id);
			}
		});

		return view;
	}

	static final class SavedCityViewHolder {
		TextView title;
		ImageView removeIcon;
	}
}
