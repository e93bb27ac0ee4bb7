/*
 * Shows menu rows whose labels come from the public items array and whose icons are picked by a
 * fixed switch on the row position, so label order and icon order must match.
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

public final class MenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Empty until a caller assigns it, which gives zero rows.
	 */
	public String[] items = new String[]{};

	public MenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position; labels are read from items.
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
		MenuViewHolder holder = new MenuViewHolder();

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.menu_item, parent, false);
		}

		holder.text = (TextView) view.findViewById(R.id.menu_item_tv);
		holder.text.setText(items[position]);

		holder.icon = (ImageView) view.findViewById(R.id.menu_item_iv);
		// Only positions 0 to 5 set an icon; a row at 6 or later gets none, and a recycled view
		// then keeps its earlier icon, e.g. position 6 reusing the row from position 1 still shows
		// the info icon.
		switch (position){
			case 0:
				holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_email_black_24dp)); break;
			case 1:
				holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_info_black_24dp)); break;
			case 2:
				holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_report_black_24dp)); break;
			case 3:
				holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_settings_black_24dp)); break;
			case 4:
				holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_arrow_downward_black_24dp)); break;
			case 5:
				holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_save_black_24dp)); break;
		}

		return view;
	}

	static final class MenuViewHolder {
		TextView text;
		ImageView icon;
	}
}
