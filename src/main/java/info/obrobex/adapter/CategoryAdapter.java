/*
 * Shows category records as square icon tiles: the image URL at index 2 is loaded through
 * ImageLoader, and the name at index 1 is set as the label. Each tile's image is sized to a
 * quarter of the default display's width, recalculated on every bind.
 */
package info.obrobex.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevex.obrobex.R;

import info.obrobex.utility.CartPreference;
import info.obrobex.utility.ImageLoader;
import info.obrobex.utility.LocalStorage;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	ArrayList<String[]> addonsList = new ArrayList<String[]>();

	Context context;
	private LayoutInflater mInflater;
	public ImageLoader imageLoader;
	public CartPreference preferences;
	private LocalStorage localStore;

	public CategoryAdapter(Context con, ArrayList<String[]> list) {
		addonsList = list;
		context = con;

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
			convertView = mInflater.inflate(R.layout.category_icon_row, null);
			viewHolder = new ViewHolder();

			viewHolder.item_imageView = (ImageView) convertView
					.findViewById(R.id.cat_image);
			viewHolder.catName = (TextView) convertView
					.findViewById(R.id.category_tv);


			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item[] = addonsList.get(pos);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Integer division; for example, a 1080-pixel display gives a 270 by 270 image.
		int width = display.getWidth();
		width = width / 4;

		// LinearLayout params are used, so the image's parent in category_icon_row has to be a
		// LinearLayout for them to take effect.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, width);

		viewHolder.item_imageView.setLayoutParams(parms);
		ImageView image = viewHolder.item_imageView;

		imageLoader.DisplayImage(item[2], image);
		viewHolder.catName.setText(item[1]);


		return convertView;
	}

	static class ViewHolder {
		ImageView item_imageView;
		TextView catName;
	}
}
