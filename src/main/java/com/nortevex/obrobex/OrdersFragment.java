/*
 * Shows the signed-in customer's order history in a list, and opens a detail screen when an order
 * is tapped. When the view is created, it binds the list and the progress bar, reads the customer
 * id from stored preferences, and starts a background fetch whose URL carries that id. The task
 * fills the shared jsonArr off the UI thread. onPostExecute then turns each order into a
 * six-string row for OrderAdapter. Tapping a row hands that row's array to the detail activity.
 */
package com.nortevex.obrobex;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import info.obrobex.adapter.OrderAdapter;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView order_list;
	private LinearLayout Progress;
	/**
	 * Rows built in onPostExecute. Each array holds order id, creation date, ship-to, total, id
	 * and status at indexes 0 to 5.
	 */
	private ArrayList<String[]> list;
	private OrderAdapter order_list_adapter;
	/* Json Parsing variable */
	private JSONObject jsonObj;
	private JSONArray jsonArr;
	/* WebService Post Data variable */
	private String postUrl;
	private String postValue;
	// User Information variable
	private UserPreferences user_info;
	private String customerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_orders, container,
				false);
		// The order matters here. customerId must be set before getOrderList builds the URL, and
		// the list view must exist before the task's onPostExecute sets its adapter.
		initElements(rootView);
		setUserInformation();
		getOrderList();
		return rootView;
	}

	// Initialization the elements
	private void initElements(View rootView) {
		order_list = (ListView) rootView.findViewById(R.id.order_listView);
		order_list.setOnItemClickListener(this);
		Progress = (LinearLayout) rootView.findViewById(R.id.HeaderProgress);
	}

	// Setting the user information
	private void setUserInformation() {
		this.user_info = new UserPreferences(getActivity());
		this.customerId = user_info.getUserId();
	}

	// Accessing webService for Fetching Order List
	private void getOrderList() {
		this.postUrl = "http://www.grocer.example/webserviceapi.php?api=orderhistory&customerid="
				+ this.customerId;
		// The post value is empty because the customer id travels in the URL query instead.
		this.postValue = "";
		new getOrdersList().execute();
	}

	// When Clicking an item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is cast to String[] and sent whole under order_det, so the detail
		// screen receives every field, not just an id.
		String[] orderId = (String[]) parent.getItemAtPosition(position);
		Intent in = new Intent(getActivity(), OrderDeatils.class);
		in.putExtra("order_det", orderId);
		getActivity().startActivity(in);
	}

	// Fetch Orders List from Web
	public class getOrdersList extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			Progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				WSMain service = new WSMain();
				// Any exception leaves jsonArr null, which onPostExecute reports as No Response.
				jsonArr = service.getJsonArray(postValue, postUrl);
			} catch (Exception e) {
				jsonArr = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Progress.setVisibility(View.GONE);
			try {
				if (jsonArr != null) {
					list = new ArrayList<String[]>();
					// The response's first element is itself the array of orders, so jsonArr is
					// replaced with it before the loop.
					jsonArr = (JSONArray) jsonArr.get(0);
					for (int i = 0; i < jsonArr.length(); i++) {
						jsonObj = (JSONObject) jsonArr.get(i);
						String[] s = new String[6];
						s[0] = jsonObj.getString("orderid");
						s[1] = jsonObj.getString("ordercreatedate");
						s[2] = jsonObj.getString("shipto");
						// A JSON null total becomes 0.0. Otherwise the text is parsed and rendered
						// again, so "12" becomes "12.0". A non-numeric total throws and lands in
						// the catch, so no adapter is set for any order.
						s[3] = String
								.valueOf(Double.parseDouble((jsonObj
										.isNull("totalp")) ? "0.0" : jsonObj
										.getString("totalp")));
						s[4] = jsonObj.getString("id");
						s[5] = jsonObj.getString("status");
						list.add(s);
					}
					order_list_adapter = new OrderAdapter(getActivity(), list);
					order_list.setAdapter(order_list_adapter);
					order_list_adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "No Response!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "No Response!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
