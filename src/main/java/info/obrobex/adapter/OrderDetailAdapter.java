/*
 * Binds order line items, each a String array, to rows showing a running number, name, quantity
 * text, unit price and line total. Price and count strings are parsed as doubles and truncated to
 * whole numbers before they are shown and multiplied. Rows are recycled through a holder kept in
 * the view tag, and the discounted-price area is hidden on every bind.
 */
package info.obrobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevex.obrobex.R;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {
	ArrayList<String[]> addonsList = new ArrayList<String[]>();
	Context context;
	String Type;
	private LayoutInflater mInflater;

	/**
	 * The type string is stored but not read by getView.
	 */
	public OrderDetailAdapter(Context con, ArrayList<String[]> list,String type) {
		addonsList = list;
		context = con;
		Type=type;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_details, null);
			holder = new ViewHolder();
			holder.item_name_tv = (TextView) convertView
					.findViewById(R.id.item_name_tv);
			holder.item_number_tv = (TextView) convertView
					.findViewById(R.id.item_number_tv);
			holder.qwantity_tv = (TextView) convertView
					.findViewById(R.id.qwantity_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.d_price_tv = (TextView) convertView
					.findViewById(R.id.d_price_tv);
			holder.no_of_item_tv = (TextView) convertView
					.findViewById(R.id.no_of_item_tv);
			holder.vertical_view=convertView.findViewById(R.id.d_price_view);
			holder.d_price_rl=(RelativeLayout)convertView.findViewById(R.id.d_price_rl);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Record layout: index 0 name, 1 unit price, 2 count, 3 quantity text.
		final String[] item = addonsList.get(pos);
		
		// Numbering is 1-based from the list position, e.g. position 0 shows "1.".
		holder.item_number_tv.setText(String.valueOf(pos + 1)+".");
		holder.item_name_tv.setText(item[0]);
		holder.qwantity_tv.setText(item[3]);
		// The cast truncates toward zero, so "12.75" shows 12; a non-numeric string makes
		// parseDouble throw NumberFormatException.
		holder.price_tv.setText(String.valueOf((int) (Double
				.parseDouble(item[1]))));
		// Hidden on every bind, so a recycled row never shows a discount area.
		holder.d_price_rl.setVisibility(View.GONE);
		holder.vertical_view.setVisibility(View.GONE);
		// Each factor is truncated before multiplying: count "3" and price "12.75" give 3 and 12,
		// so the text reads "3 = 36" rather than using 38.25.
		holder.no_of_item_tv.setText(String.valueOf((int)Double.parseDouble(item[2])
				+" = " +String.valueOf(((int) Double.parseDouble(item[2]))*((int) (Double
						.parseDouble(item[1]))))));
	
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout d_price_rl;
		TextView item_name_tv, item_number_tv, qwantity_tv, price_tv,
				d_price_tv, no_of_item_tv;
		View vertical_view;
	}
}
