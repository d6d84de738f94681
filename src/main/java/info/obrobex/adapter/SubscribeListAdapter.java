/*
 * Binds program entries, each a String array, to rows that show the entry's name, coloured by the
 * mode string given at construction. In "home" mode only the text is set. In "time" mode entries
 * flagged true are green unless their time text contains "16:00", and all other entries are gray.
 */
package info.obrobex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevex.obrobex.R;

import java.util.ArrayList;

	public class SubscribeListAdapter extends BaseAdapter {
		ArrayList<String[]> commandList = new ArrayList<String[]>();
		Context context;
		String type;

	    private LayoutInflater mInflater;

	    public SubscribeListAdapter(Context con, ArrayList<String[]> list,String type) {
	    	commandList = list;
	    	context = con;
	    	this.type=type;
	    	mInflater = LayoutInflater.from(context);
	    }
		@Override
		public int getCount() {
			return commandList.size();
		}

		@Override
		public Object getItem(int position) {
			return commandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.subscribe_list, null);
				holder = new ViewHolder();
				
				holder.prgrmName = (TextView) convertView.findViewById(R.id.prgrmName_tv);
				holder.prgrmDes = (TextView) convertView.findViewById(R.id.prgrmDes_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
		// Record layout: index 0 time text, 1 name, 2 flag.
		String[] arr=commandList.get(pos);
		// type must not be null; a mode other than "home" or "time" leaves the row's text and
		// colour untouched.
		if(type.equals("home"))
		{
			holder.prgrmName.setText(arr[1]);
		}
		else if(type.equals("time"))
		{
		  // The flag is compared case-insensitively, so "TRUE" counts.
		  if(arr[2].equalsIgnoreCase("true"))
		  {
			holder.prgrmName.setText(arr[1]);
			holder.prgrmName.setTextColor(context.getResources().getColor(R.color.green_color));
			
			// Example: time "16:00-17:00" with flag true is first set green, then turned gray
			// here.
			if(arr[0].contains("16:00"))
			{
				holder.prgrmName.setTextColor(Color.GRAY);
			}
		  }
		  else
		  {
			  holder.prgrmName.setText(arr[1]);
			  holder.prgrmName.setTextColor(Color.GRAY);
		  }
		}
			
			return convertView;
		}
		
		static class ViewHolder {
			TextView prgrmName,prgrmDes;
		}
}
