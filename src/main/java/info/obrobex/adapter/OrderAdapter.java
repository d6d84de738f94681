/*
 * Binds a list of order records, each a String array, to list rows, reusing inflated rows through
 * a holder kept in each view's tag. Each row shows the order id, date, amount and status text, and
 * colours three circle views by which keyword the status text contains. A button on each row opens
 * the order detail screen and passes the whole record array as an intent extra. The adapter keeps
 * the caller's list reference, so later changes to that list show once the list view redraws.
 */
package info.obrobex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nortevex.obrobex.OrderDeatils;
import com.nortevex.obrobex.R;

import info.obrobex.utility.CartPreference;
import info.obrobex.utility.ImageLoader;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	ArrayList<String[]> addonsList = new ArrayList<String[]>();
	Context context;
	public ImageLoader imageLoader;
	public CartPreference preferences;
	String Type;

	private LayoutInflater mInflater;

	/**
	 * Stores the given list itself rather than a copy; the inflater uses the given context, while
	 * the image loader and cart preferences use the application context.
	 */
	public OrderAdapter(Context con, ArrayList<String[]> list) {
		addonsList = list;
		context = con;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(con.getApplicationContext());
		preferences = new CartPreference(con.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The list passed in must not be null, since its size is the row count.
		return addonsList.size();
	}

	@Override
	public Object getItem(int position) {
		return addonsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the order.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Child views are looked up only when a row is first inflated; on reuse the holder comes
		// back from the tag and saves repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.oredr_list_row, null);
			holder = new ViewHolder();
			holder.order_id_tv = (TextView) convertView
					.findViewById(R.id.order_id);
			holder.order_date_tv = (TextView) convertView
					.findViewById(R.id.order_date);
			holder.order_amount_tv = (TextView) convertView
					.findViewById(R.id.order_amount);
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.head_ly = (LinearLayout) convertView
					.findViewById(R.id.head_ly);
			holder.order_ly = (LinearLayout) convertView
					.findViewById(R.id.order_details);
			holder.order_det_btn = (Button) convertView
					.findViewById(R.id.order_details_btn);

			holder.blue_circle_tv = (TextView) convertView
					.findViewById(R.id.blue_circle);
			holder.orange_cicle_tv=(TextView)convertView.findViewById(R.id.orange_circle);
			holder.green_circle_tv=(TextView)convertView.findViewById(R.id.green_circle);
			holder.status_row=(TableRow)convertView.findViewById(R.id.row_status);
			
			holder.final_status_tv=(TextView)convertView.findViewById(R.id.status_final);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Record layout read here: index 0 id, 1 date, 3 amount, 5 status; each array needs at
		// least six entries.
		final String[] item = addonsList.get(pos);

		holder.order_id_tv.setText(item[0]);

		holder.order_date_tv.setText(item[1]);
		// The amount is shown after a fixed "Rs. " prefix, so item[3] is expected to be the bare
		// number.
		holder.order_amount_tv.setText("Rs. " + item[3]);
		holder.order_status_tv.setText(item[5]);
		
		// Branches are tested in order with case-sensitive substring matches, so a status
		// containing both "complete" and "pending" takes this branch. Every branch sets all three
		// backgrounds and the final text, which a recycled row needs so it drops the previous
		// order's colours.
		if (item[5].contains("complete")) {
			holder.blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			holder.orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			holder.green_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			holder.final_status_tv.setText("Complete");
		} 
		else if(item[5].contains("pending")){
			// Pending: only the first circle is green.
			holder.blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			holder.orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			holder.green_circle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			holder.final_status_tv.setText("Complete");
		}
		else if(item[5].contains("canceled")){
			// Canceled: all three circles turn red.
			holder.blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_red);
			holder.orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_red);
			holder.green_circle_tv.setBackgroundResource(R.drawable.bg_circle_red);
			holder.final_status_tv.setText("Canceled");
		}else if(item[5].contains("processing")){
			// Processing: the first two circles are green and the last stays gray.
			holder.blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			holder.orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			holder.green_circle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			holder.final_status_tv.setText("Complete");
		} else {
			// Any other status greys all three circles and clears the final text.
			holder.blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			holder.orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			holder.green_circle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			holder.final_status_tv.setText("");
		}

		// A new listener capturing this row's record is set on every bind and replaces the old
		// one, so a recycled button opens the order now shown.
		holder.order_det_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, OrderDeatils.class);
				in.putExtra("order_det", item);
				context.startActivity(in);
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; created once per row and reached again through
	 * the view tag.
	 */
	static class ViewHolder {
		LinearLayout head_ly, order_ly;
		TextView order_id_tv,orange_cicle_tv,green_circle_tv, order_status_tv, order_date_tv,
				order_amount_tv,final_status_tv;
		TextView blue_circle_tv;
		TableRow status_row;
		Button order_det_btn;
	}
}
