/*
 * Wraps a list of String[] records and returns them by index, sleeping 200 ms before each lookup
 * and ignoring interruption.
 */
package info.obrobex.adapter;

import java.util.ArrayList;

public class DataSource {

	ArrayList<String[]> items;

	public DataSource(ArrayList<String[]> searchResult) {
		items = searchResult;
	}

	public int getItemCount() {
		return items.size();
	}

	public String[] getItem(int itemIndex) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		return items.get(itemIndex);
	}
}
