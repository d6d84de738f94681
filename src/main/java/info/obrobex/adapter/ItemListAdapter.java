/*
 * Binds product records into list rows and takes each row's starting count from the saved cart. A
 * row gets its quantity label from qwantity_type by item id (index 1), a price and optional second
 * price, a "more" link that opens ItemDetail, and plus and minus controls. Each click changes the
 * displayed count and stores it through updateCart, which merges by id, drops zero counts and
 * saves to CartPreference. It then calls getUpdateCartItems("Update") and showCart on the host
 * ItemsListActivity, so the context must be that activity.
 */
package info.obrobex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevex.obrobex.ItemDetail;
import com.nortevex.obrobex.ItemsListActivity;
import com.nortevex.obrobex.R;

import info.obrobex.utility.CartPreference;
import info.obrobex.utility.ImageLoader;
import info.obrobex.utility.LocalStorage;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemListAdapter extends BaseAdapter {
	ArrayList<String[]> addonsList = new ArrayList<String[]>();
	/**
	 * Refilled from preferences on every bind.
	 */
	ArrayList<String[]> cartList = new ArrayList<String[]>();
	Context context;
	private LayoutInflater mInflater;
	public ImageLoader imageLoader;
	/**
	 * Maps an item id to its quantity labels; only the first label is used.
	 */
	private HashMap<String, ArrayList<String>> qwantity_type;
	public CartPreference preferences;
	private LocalStorage localStore;

	public ItemListAdapter(Context con, ArrayList<String[]> list,
			HashMap<String, ArrayList<String>> qwantityTypes,
			ArrayList<String[]> cart_List) {
		addonsList = list;
		context = con;
		qwantity_type = qwantityTypes;

		mInflater = LayoutInflater.from(context);
		localStore = new LocalStorage();
		imageLoader = new ImageLoader(con.getApplicationContext());
		preferences = new CartPreference(
				con.getApplicationContext());
	}

	@Override
	public int getCount() {
		return addonsList.size();
	}

	/**
	 * Returns one view type per row and never less than 1, because a ListView rejects a count
	 * below 1.
	 */
	@Override
	public int getViewTypeCount() {
		if (getCount() != 0)
			return getCount();
		else
			return 1;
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
			viewHolder.more_tv = (TextView) convertView
					.findViewById(R.id.more_tv);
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
		final String item[] = addonsList.get(pos);
		// Every item id needs an entry with at least one label; a missing key makes the get(0)
		// calls below throw NullPointerException.
		final ArrayList<String> item_values = qwantity_type.get(item[1]);

		ImageView image = viewHolder.item_imageView;
		imageLoader.DisplayImage(item[3], image);

		viewHolder.item_name_tv.setText(item[0]);

		viewHolder.qwantity_tv.setText(item_values.get(0));
		// Default price from index 2, truncated to an int.
		viewHolder.price_tv.setText(String
				.valueOf((int) Double.parseDouble(item[2])));

		// If index 6 does not contain "null", it is the displayed price and index 2 moves to
		// d_price_tv. For example, "99.5" and "120.0" show 99 and 120.
		if (item[6].contains("null")) {

			viewHolder.d_price_rl.setVisibility(View.GONE);
			viewHolder.vertical_view.setVisibility(View.GONE);
		} else {
			viewHolder.price_tv.setText(String.valueOf((int) Double
					.parseDouble(item[6])));

			viewHolder.d_price_tv.setText(String.valueOf((int) Double
					.parseDouble(item[2])));
			viewHolder.d_price_rl.setVisibility(View.VISIBLE);
			viewHolder.vertical_view.setVisibility(View.VISIBLE);
		}

		// Index 8 is null or contains "null" when there is no detail text, and the "more" link is
		// hidden.
		if (item[8] != null && !item[8].contains("null")) {
			viewHolder.more_tv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.more_tv.setVisibility(View.GONE);
		}
		// Any index 7 value containing the digit 1 marks the item as unavailable. The row shows a
		// red "N/A" and the plus and minus layouts are hidden; otherwise the count starts at 0 in
		// green.
		if (item[7].contains("1")) {
			viewHolder.no_of_item_tv.setText("N/A");
			viewHolder.no_of_item_tv.setTextColor(Color.RED);
			viewHolder.minus_ll.setVisibility(View.GONE);
			viewHolder.plus_ll.setVisibility(View.GONE);
		} else {
			viewHolder.no_of_item_tv.setText(String.valueOf(0));
			viewHolder.no_of_item_tv.setTextColor(context.getResources()
					.getColor(R.color.green_color));
			viewHolder.minus_ll.setVisibility(View.VISIBLE);
			viewHolder.plus_ll.setVisibility(View.VISIBLE);
		}

		try {

			// A saved count for the same id replaces the starting count. Any exception, such as a
			// null saved list, is swallowed and leaves the value set above.
			cartList = preferences.getFavorites();
			if (cartList.size() > 0) {
				for (int i = 0; i < cartList.size(); i++) {
					if (cartList.get(i)[1].equals(item[1])) {
						viewHolder.no_of_item_tv.setText(String
								.valueOf(cartList.get(i)[7]));
					}

				}
			}
		} catch (Exception e) {

		}

		// Passes the whole record array and the first quantity label to ItemDetail as extras.
		viewHolder.more_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, ItemDetail.class);
				in.putExtra("item_desc", item);
				in.putExtra("qwantity_type", item_values.get(0));
				context.startActivity(in);
			}
		});

		// Same sequence as in the cart adapter, plus showCart, so the host refreshes its cart
		// display after each change.
		viewHolder.plus_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				item_nos++;
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item_values.get(0), String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
				((ItemsListActivity) context)
						.showCart();
			}
		});
		// Clamped at 0; a zero count is removed from the saved cart by updateCart.
		viewHolder.minus_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				if (item_nos > 0) {
					item_nos--;
				}
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item_values.get(0), String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
				((ItemsListActivity) context)
						.showCart();
			}
		});
		viewHolder.plus_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int item_nos = Integer.parseInt(viewHolder.no_of_item_tv
						.getText().toString());
				item_nos++;
				viewHolder.no_of_item_tv.setText(String.valueOf(item_nos));
				updateCart(item, item_values.get(0), String.valueOf(item_nos));
				((ItemsListActivity) context)
						.getUpdateCartItems("Update");
				((ItemsListActivity) context)
						.showCart();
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
				updateCart(item, item_values.get(0), String.valueOf(item_nos));
				((ItemsListActivity) context)
				.getUpdateCartItems("Update");
				((ItemsListActivity) context)
				.showCart();
			}
		});

		return convertView;
	}

	static class ViewHolder {

		TextView item_name_tv;
		TextView price_tv, d_price_tv, qwantity_tv, more_tv;
		TextView no_of_item_tv, minus_tv, plus_tv;
		LinearLayout minus_ll, plus_ll;
		ImageView item_imageView;
		View vertical_view;
		RelativeLayout d_price_rl;

	}

	/**
	 * Same merge as the cart adapter. A new record keeps source fields 0 to 5, then the quantity
	 * label at 6, the count at 7 and the second price (source index 6) at 8, which are the
	 * positions the cart rows read.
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
		// Indexes are gathered in ascending order, so with zero counts at 0 and 2 the removals hit
		// index 0 and then 2 - 1 = 1.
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
		// Overwrites the stored cart with the merged list.
		preferences.saveFavorites(list_items);
	}
}
