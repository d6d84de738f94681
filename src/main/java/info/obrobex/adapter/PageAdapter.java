/*
 * Shows rows from a search result list in batches, loading them on a background thread into a
 * separate list and publishing them through a handler on the UI thread. Until every item is
 * published, the count includes one extra loading row; binding it raises the load target by up to
 * PRELOAD_ITEMS and starts a LoadingThread when none is running. The loader appends to items under
 * that list's lock and posts UIUpdateTask, which copies the size into itemsLoaded, marks all items
 * loaded once the source count is reached, and notifies the list. Item rows take a name and price
 * from the record, a quantity label from the qwantity_type map and an image from local storage.
 */
package info.obrobex.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevex.obrobex.R;

import info.obrobex.utility.LocalStorage;
import info.obrobex.utility.UserPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint({ "SimpleDateFormat", "ViewHolder" })
public class PageAdapter extends BaseAdapter {

	// Rows requested past the loading row's position in one step; a loading row at position 0 with
	// 100 source items sets the target to 30.
	final static int PRELOAD_ITEMS = 30;
	static final String LOG_TAG = "PAGEADAPTER";
	private Boolean running=true;
	private String cat_id;
	private String start_time;
	private int itemRowResID;

	private LocalStorage localStore;
	private Context context;
	private int loadingRowResID;
	private HashMap<String, ArrayList<String>> qwantity_type;
	DataSource dataSource;

	ArrayList<String[]> items;
	UIUpdateTask updateTask;
	// Rows published to the list; changed only in UIUpdateTask, so it can lag items.size() until a
	// posted refresh runs.
	int itemsLoaded;
	// Index the loader fills up to; it is only ever raised.
	int itemsToLoad;
	boolean allItemsLoaded;
	// True while a LoadingThread runs; read and written inside synchronized blocks.
	Boolean loading;
	private UserPreferences user_info;
	private String current_time;
	int i=1;

	ArrayList<String[]> searchItems;
	
	public PageAdapter(Context context, ArrayList<String[]> searchResult,
			int itemRowResID, int loadingRowResID,HashMap<String, ArrayList<String>> qwantity_type2) {
		this.context = context;
		this.itemRowResID = itemRowResID;
		this.loadingRowResID = loadingRowResID;
		// Captured once at construction as HH:mm:ss text.
		current_time=getCurrentTime();
		qwantity_type=qwantity_type2;

		// The data source and searchItems both wrap or refer to the same search result list.
		dataSource = new DataSource(searchResult);
		itemsLoaded = 0;
		itemsToLoad = 0;
		items = new ArrayList<String[]>();
		searchItems=new ArrayList<String[]>();
		searchItems=searchResult;
		allItemsLoaded = false;
		loading = Boolean.FALSE;
		updateTask = new UIUpdateTask();
		user_info=new UserPreferences(context);
		localStore=new LocalStorage();
	}
	@Override
	public int getCount() {
		// With 30 items published and more in the source this returns 31, the last being the
		// loading row.
		int count = itemsLoaded;
		if (!allItemsLoaded) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		String[] result;
		// Read under the items lock because the loader appends concurrently; the position must be
		// below items.size().
		synchronized (items) {
			result = items.get(position);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint({ "DefaultLocale", "ViewHolder" })
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Any position at or past the published count is the loading row.
		boolean isLastRow = (position >= itemsLoaded);

		int rowResID = (isLastRow ? loadingRowResID : itemRowResID);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Rows are never recycled: each call inflates fresh views, and the item layout is inflated
		// even for the loading row.
		v = inflater.inflate(rowResID, parent, false);
		View item_v=inflater.inflate(itemRowResID, parent, false);
		
		if (isLastRow) {
			try {
				// Example: loading row at 30 with 45 source items gives target 60, capped to 45;
				// since 45 is above a target of 30, the target rises and a thread starts unless
				// one is running.
				if (position < dataSource.getItemCount()) {
					int nextItemToLoad = (position + PRELOAD_ITEMS);
					int allItemsToLoad = dataSource.getItemCount();
					if (nextItemToLoad > allItemsToLoad) {
						nextItemToLoad = allItemsToLoad;
					}

					Log.d(LOG_TAG, "nextItemToLoad: " + nextItemToLoad);
					// The target only moves forward, so binding the same loading row again does
					// not start another load.
					if (nextItemToLoad > itemsToLoad) {
						itemsToLoad = nextItemToLoad;
						Log.d(LOG_TAG, "itemsToLoad: " + itemsToLoad);
						synchronized (loading) {
							if (!loading) {
								Log.d(LOG_TAG, "Staring loading task");
								loading = Boolean.TRUE;
								new LoadingThread().start();
								Log.d(LOG_TAG, "Loading task started");
							}
						}
					}
				} else {
					// The source is exhausted; the posted refresh marks all items loaded, which
					// drops this loading row.
					uiHandler.post(updateTask);
				}
			} catch (Exception e) {
			}
		} else {

			try {
				// Record layout: index 0 name, 1 key into qwantity_type, 2 price, 3 image file
				// name.
				final String[] item = items.get(position);
				ArrayList<String> item_values=qwantity_type.get(item[1]);
				String fileName = item[3];
				// Image names are looked up as PNG, e.g. "tea.jpg" becomes "/tea.png".
				fileName = fileName.replace(".jpg", ".png");
				Bitmap bitmap = null;

				ImageView imageView = (ImageView) item_v
						.findViewById(R.id.item_imageView);
				try {
					// When storage gives no file the view keeps its layout background; an
					// exception here falls back to the ic_home drawable.
					File file = localStore.getImage("/" + fileName);
					if (file != null) {
						String path = file.getAbsolutePath();
						if (path != null)
							bitmap = BitmapFactory.decodeFile(path);
						BitmapDrawable background = new BitmapDrawable(bitmap);
						imageView.setBackgroundDrawable(background);
					}

				} catch (Exception e) {
					e.getMessage();
					imageView.setBackgroundResource(R.drawable.ic_home);
				}
				final TextView itemControl = (TextView) item_v
						.findViewById(R.id.item_name_tv);
				final TextView itemControl1 = (TextView) item_v
						.findViewById(R.id.qwantity_tv);
				final TextView itemControl2 = (TextView) item_v
						.findViewById(R.id.price_tv);
				running=true;
			  // The name is set first, so if the quantity lookup fails the row keeps its name but
			  // the price is not set.
			  try
			  {
				  itemControl.setText(item[0]);
				  itemControl1.setText(item_values.get(0));
				  itemControl2.setText(item[2]);
			  }catch(Exception e)
			  {
				  e.getMessage();
			  }
			} catch (Exception e) {
				e.getMessage();
			}
			// The item layout replaces the row inflated from rowResID.
			v = item_v;
		}
		return v;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Every row, the loading row included, is reported as enabled and clickable.
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * This method returns the current time */
	public String getCurrentTime()
		{

		    // 24-hour clock in the default locale and time zone, e.g. 2:05:09 pm gives "14:05:09".
		    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

		    Calendar cal = Calendar.getInstance();

		    String current_time=dateFormat.format(cal.getTime());

		    return current_time;

		}

	/**
	 * This method displays the alert box to delete a favorite.
	 */
	private void getAlertToDelete() {
		// add alert
		String printmsg = "Delete this Channel from Favorite List.";
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context, AlertDialog.THEME_HOLO_LIGHT);

		// Not cancelable, so only the two buttons close the dialog.
		alertDialogBuilder
				.setMessage(printmsg)
				.setCancelable(false)
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setCancelable(false)
				.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// Built without a Looper argument, the handler binds to the thread that creates the adapter,
	// so the adapter must be built on the UI thread for posted tasks to run there.
	Handler uiHandler = new Handler();

	class UIUpdateTask implements Runnable {
		@Override
		public void run() {
			Log.d(LOG_TAG, "Publishing progress");
			// The count changes here on the UI thread, right before the list is told of it.
			synchronized (items) {
				itemsLoaded = items.size();
			}
			// Once the published count reaches the source count, getCount drops the loading row.
			allItemsLoaded = itemsLoaded >= dataSource.getItemCount();
			notifyDataSetChanged();
		}
	}

	class LoadingThread extends Thread {
		@Override
		public void run() {
			int i;
			synchronized (items) {
				// Starting from the current size lets a follow-on thread resume where the previous
				// one stopped.
				int itemsOriginallyLoaded = items.size();
				i = itemsOriginallyLoaded;
			}
			// itemsToLoad is read again on each pass, so a target raised during the loop lengthens
			// it.
			for (; i < itemsToLoad; i++) {
				Log.d(LOG_TAG, "Loading item #" + i);
				final String[] item=dataSource.getItem(i);
				synchronized (items) {
					items.add(item);
				}
				// A refresh is posted per item, so rows appear one at a time.
				uiHandler.post(updateTask);
				Log.d(LOG_TAG, "Published item #" + i);
			}
			// Clearing the flag lets the next loading row start a new thread; a target raised
			// since the loop ended gets one now.
			synchronized (loading) {
				if (i < itemsToLoad) new LoadingThread().start();
				else loading = Boolean.FALSE;
			}
		}
	}
}
