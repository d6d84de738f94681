/*
 * Binds cart records, each a String[], into list rows that show name, quantity label, price, an
 * optional second price and a count with plus and minus controls. A click reads the count shown on
 * screen, changes it, and passes it to updateCart. updateCart loads the saved list from
 * CartPreference, updates or appends the record with the same id at index 1, drops records whose
 * count is zero, and saves the list. The host ItemsListActivity is then told through
 * getUpdateCartItems("Update"), so the context must be that activity. A Type of "CheckOut" hides
 * the controls and shows the price as "price x count".
 */
package info.obrobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevex.obrobex.ItemsListActivity;
import com.nortevex.obrobex.R;

import info.obrobex.utility.CartPreference;
import info.obrobex.utility.ImageLoader;

import java.util.ArrayList;

public class CartListAdapter extends BaseAdapter {
	/**
	 * Rows shown by the adapter; this is the caller's list, not a copy.
	 */
	ArrayList<String[]> addonsList = new ArrayList<String[]>();
	Context context;
	private LayoutInflater mInflater;
	public ImageLoader imageLoader;
	/**
	 * Compared against "CheckOut" on every bind, so it must not be null.
	 */
	String Type;
	/**
	 * Persisted cart that updateCart reads and overwrites in full.
	 */
	public CartPreference preferences;

	public CartListAdapter(Context con, ArrayList<String[]> list, String type) {
		addonsList = list;
		context = con;
		Type = type;

		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(con.getApplicationContext());
		preferences = new CartPreference(con.getApplicationContext());
	}

	@Override
	public int getCount() {
		return addonsList.size();
	}

	@Override
	public Object getItem(int position) {
		return addonsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates only when there is no recycled view; the holder stored in the tag lets later
		// binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.genre_list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.item_name_tv = (TextView) convertView
					.findViewById(R.id.item_name_tv);
			viewHolder.qwantity_tv = (TextView) convertView
					.findViewById(R.id.qwantity_tv);
			viewHolder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			viewHolder.d_price_tv = (TextView) convertView
					.findViewById(R.id.d_price_tv);
			viewHolder.no_of_item_tv = (TextView) convertView
					.findViewById(R.id.no_of_item_tv);
			viewHolder.item_imageView = (ImageView) convertView
					.findViewById(R.id.item_imageView);
			viewHolder.vertical_view = convertView
					.findViewById(R.id.d_price_view);
			viewHolder.minus_tv = (TextView) convertView
					.findViewById(R.id.minus_tv);
			viewHolder.plus_tv = (TextView) convertView
					.findViewById(R.id.plus_tv);
			viewHolder.minus_ll = (LinearLayout) convertView
					.findViewById(R.id.minus_ll);
			viewHolder.plus_ll = (LinearLayout) convertView
					.findViewById(R.id.plus_ll);
			viewHolder.d_price_rl = (RelativeLayout) convertView
					.findViewById(R.id.d_price_rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Cart record layout: 0 name, 1 id, 2 and 8 prices, 3 image URL, 6 quantity label, 7
		// count.
		final String item[] = addonsList.get(pos);
		ImageView image = viewHolder.item_imageView;
		imageLoader.DisplayImage(item[3], image);

		viewHolder.item_name_tv.setText(item[0]);

		viewHolder.qwantity_tv.setText(item[6]);


		// An index 8 containing "null" means there is no second price, so index 2 is shown alone.
		// Otherwise index 8 is the main price and index 2 goes into d_price_tv. Prices are parsed
		// as double and truncated, so "49.99" shows as "49"; non-numeric text throws
		// NumberFormatException.
		if (item[8].contains("null")) {
			viewHolder.price_tv.setText(String.valueOf((int) Double
					.parseDouble(item[2])));

			viewHolder.d_price_rl.setVisibility(View.GONE);
			viewHolder.vertical_view.setVisibility(View.GONE);
		} else {
			viewHolder.price_tv.setText(String.valueOf((int) Double
					.parseDouble(item[8])));

			viewHolder.d_price_tv.setText(String.valueOf((int) Double
					.parseDouble(item[2])));
			viewHolder.d_price_rl.setVisibility(View.VISIBLE);
			viewHolder.vertical_view.setVisibility(View.VISIBLE);
		}

		viewHolder.no_of_item_tv.setText(item[7]);

		// Runs after the visibility choices above and overrides them for a read-only row. For
		// example, price "49.0" with count "3" shows "49 x 3".
		if (Type.equals("CheckOut")) {
			viewHolder.no_of_item_tv.setVisibility(View.GONE);
			viewHolder.minus_tv.setVisibility(View.GONE);
			viewHolder.plus_tv.setVisibility(View.GONE);
			viewHolder.d_price_rl.setVisibility(View.GONE);
			viewHolder.vertical_view.setVisibility(View.GONE);
			if (item[8].contains("null")) {
				viewHolder.price_tv.setText(String.valueOf((int) Double
						.parseDouble(item[2])) + " x " + item[7]);
			} else {
				viewHolder.price_tv.setText(String.valueOf((int) Double
						.parseDouble(item[8])) + " x " + item[7]);

			}
		}

		// Listeners are set again on every bind because recycled views would otherwise keep the
		// closure for an earlier row's item. The count comes from the displayed text, so that text
		// must hold an integer.
		viewHolder.plus_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				item_nos++;
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item[6], String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
			}
		});
		// The count is clamped at 0; a count of 0 makes updateCart remove the record.
		viewHolder.minus_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				if (item_nos > 0) {
					item_nos--;
				}
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item[6], String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
			}
		});
		// plus_ll and minus_ll repeat the text-view handlers so that the larger layout area reacts
		// the same way.
		viewHolder.plus_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				item_nos++;
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item[6], String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
			}
		});
		viewHolder.minus_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				if (item_nos > 0) {
					item_nos--;
				}
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item[6], String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView item_name_tv;
		TextView price_tv, d_price_tv, qwantity_tv;
		TextView no_of_item_tv, minus_tv, plus_tv;
		LinearLayout minus_ll, plus_ll;
		ImageView item_imageView;
		View vertical_view;
		RelativeLayout d_price_rl;

	}

	/**
	 * Rewrites the saved cart with total_item as the count for item's id. If there is no list, or
	 * the list is empty, a new record is built. Otherwise every record with a matching id gets the
	 * new count, and a record is appended only if none matched.
	 */
	protected void updateCart(String[] item, String quantity, String total_item) {

		ArrayList<String[]> list_items = preferences.getFavorites();

		Boolean isExist = false;
		if (list_items != null) {
			if (list_items.size() > 0) {
				for (int i = 0; i < list_items.size(); i++) {
					String[] cart = list_items.get(i);
					if (cart[1].equals(item[1])) {
						cart[7] = total_item;
						list_items.set(i, cart);
						isExist = true;
					}
				}

				if (!isExist) {
					// The new record copies source fields 0 to 5, then stores the quantity label
					// at 6, the count at 7 and source field 6 at 8.
					String[] pair = { item[0], item[1], item[2], item[3],
							item[4], item[5], quantity, total_item, item[6] };
					list_items.add(pair);
				}
			} else {
				String[] pair = { item[0], item[1], item[2], item[3], item[4],
						item[5], quantity, total_item, item[6] };
				list_items.add(pair);
			}
		} else {
			list_items = new ArrayList<String[]>();
			String[] pair = { item[0], item[1], item[2], item[3], item[4],
					item[5], quantity, total_item, item[6] };
			list_items.add(pair);
		}
		// Indexes are collected in ascending order. For example, zero counts at 1 and 3 lead to
		// removing index 1 and then index 3 - 1 = 2. A record added with count "0" is removed in
		// this same pass.
		ArrayList<Integer> zeroIndexes = new ArrayList<Integer>();
		for (int i = 0; i < list_items.size(); i++) {

			int total_no = Integer.parseInt(list_items.get(i)[7]);
			if (total_no == 0) {
				zeroIndexes.add(i);
			}
		}
		// each earlier removal shifts the remaining indexes down by one
		for (int i = 0; i < zeroIndexes.size(); i++) {
			list_items.remove(zeroIndexes.get(i) - i);
		}
		// Saves the whole list, replacing the stored cart.
		preferences.saveFavorites(list_items);
	}
}
