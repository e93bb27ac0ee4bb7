/*
 * Backs a search list in one of two modes, categories or places; the setters pick the mode by
 * leaving only one list non-null, and getCount and getView run the same null check on categories,
 * so row count and row content always come from the same list.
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
import com.soltato.seville.db.ListMenu;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.AppLanguage;

import java.util.ArrayList;
import java.util.List;

public final class SearchAdapter extends BaseAdapter {

	private Context context;
	private String title;
	private List<Point> places;
	private List<ListMenu> categories;

	public SearchAdapter(Context context) {
		// Both lists start empty and non-null, so before any setter the adapter is in category
		// mode with zero rows.
		this.places = new ArrayList<Point>();
		this.categories = new ArrayList<ListMenu>();
		this.title = AppLanguage.getSavedLanguage();
		this.context = context;
	}

	/**
	 * Exactly one of categories and places is non-null after a setter, and that one chooses the mode.
	 */
	public void setCategories(List<ListMenu> arr){
		this.categories = arr;
		this.places = null;
	}

	public void setPlaces(List<Point> arr){
		// Clearing categories is required because a non-null categories list takes priority;
		// without it place mode would never show.
		this.categories = null;
		this.places = arr;
	}

	@Override
	public int getCount() {
		// The categories list takes priority. If both are null, getCount throws.
		if (this.categories != null) {
			return this.categories.size();
		} else {
			return this.places.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SearchViewHolder holder = new SearchViewHolder();

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.action_bar_search, parent, false);
		}

		holder.title = (TextView) view.findViewById(R.id.action_bar_search_tv);
		holder.icon = (ImageView) view.findViewById(R.id.action_bar_search_icon);

		// Category rows show the name from ListMenu.getLocalizedName with a folder icon; place
		// rows show the Point name with a place icon.
		if(this.categories != null) {
			holder.title.setText(ListMenu.getLocalizedName(this.categories.get(position)));
			holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_folder_open_black_24dp));
		}
		else {
			holder.title.setText(this.places.get(position).name);
			holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_place_black_24dp));
		}

		return view;
	}

	static final class SearchViewHolder {
		TextView title;
		ImageView icon;
	}
}
