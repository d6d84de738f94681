/*
 * Shows a product list for one category or for a search term, fetched as JSON in a background
 * task, next to a sliding cart drawer whose item count and total are rebuilt from the saved cart.
 * onCreate runs in a fixed order: preferences and the progress dialog are created, views are
 * looked up, the intent picks the list mode, and then listeners are attached and the saved cart is
 * loaded. The fetch task reads the shared postUrl and postValue fields and leaves its reply in
 * jsonArr. Its completion step turns that reply into the row list and a map from product id to
 * option values.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.adapter.CartListAdapter;
import info.obrobex.adapter.ItemListAdapter;
import info.obrobex.utility.CartPreference;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.Utils;
import info.obrobex.utility.WSMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsListActivity  extends ActionBarActivity implements View.OnClickListener, View.OnKeyListener
{
	private ListView itemList;
	private LinearLayout Progress;
	private ItemListAdapter itemAdapter;
	private String postUrl, postValue, Cat_id, Cat_name;
	private ArrayList<String[]> list;
	private JSONArray jsonArr;
	private JSONObject jsonObj;
	private TextView home_path_tv, cart_price_tv, cart_items_tv, cart_checkout_tv;
	private ImageView home_image;
	ProgressDialog progress;	
	/**
	 * Static reference to the most recently created instance; onDestroy clears it only while it
	 * still refers to this instance, so a newer instance that already replaced it stays in place.
	 */
	public static Activity itemList_act;
	
	private UserPreferences user_info;
	private CartPreference preference_item;
	private SlidingDrawer drawer;
	private ListView cart_list;
	private CartListAdapter cart_itemAdapter;
	private TableRow cart_row, head_title_row, min_bal_row, search_tr;
	private View head_title_line;
	private EditText search_et;
	/**
	 * Maps each product id to that product's CustomOption values and is rebuilt by each fetch; a
	 * repeated id keeps the values of the last product with that id.
	 */
	private HashMap <String, ArrayList<String>> qwantity_type;
	private ArrayList<String> values_list;



	/**
	 * Entry count of the saved cart; it stays 0 if loading the cart throws, which makes
	 * addListeners show the minimum-balance row instead of the cart row.
	 */
	private int cart_size = 0;
	private ArrayList<String[]> cartList = new ArrayList<String[]>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_items_list);
				
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

         SetActionBarHome();
		setUserInformation();
		itemList_act = this;
		invokeElements();
		// Runs after setUserInformation and invokeElements, because the task shows the progress
		// dialog and the category branch writes the path view. The cart list is loaded later in
		// addListeners, but the task's onPostExecute, which hands cartList to the adapter, only
		// runs after onCreate returns.
		getItemList();
		addListeners();
	}
	
	/**
	 * The "main_cat" extra chooses the mode. "search" (any case) treats "catId" as a search
	 * string, and "Search_call" only opens the search row. Anything else reads "catId" as an array
	 * whose first two elements are the category id and name. A missing "main_cat" extra throws
	 * here.
	 */
	private void getItemList() {

		Intent in = getIntent();
		String main_cat = in.getStringExtra("main_cat");
		if(main_cat.equalsIgnoreCase("search")) {
				getSearchList(in.getStringExtra("catId"));
			} else if(main_cat.equalsIgnoreCase("Search_call")) {
				callSearchPattern();
			} else {
				String[] cat_value = in.getStringArrayExtra("catId");
				Cat_id = cat_value[0];
				Cat_name = cat_value[1]; 
				home_path_tv.setText(main_cat+" > "+Cat_name);
				// The task reads these two fields when it runs, so they are set just before
				// execute; the cleared postValue means an empty body is sent.
				postUrl = "http://shop.example/webservices.php?CatId="+Cat_id;
				postValue = "";
				new getItemsList().execute();
			}
	}
	
	/**
	 * Toggles the search row and hides the header and list; they become visible again only when a
	 * fetch finishes with a non-null reply.
	 */
	private void callSearchPattern() {
		if(search_tr.isShown()) {
			search_tr.setVisibility(View.GONE);
		} else {
			search_tr.setVisibility(View.VISIBLE);
		}
		
		if(drawer.isOpened()) {
			drawer.animateClose();
		}

		head_title_row.setVisibility(View.INVISIBLE);
		head_title_line.setVisibility(View.INVISIBLE);
		itemList.setVisibility(View.INVISIBLE);
		
		
	}

	private void SetActionBarHome() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		
	}

	private void invokeElements() {
		home_image = (ImageView) findViewById(R.id.home_imageView);
		home_path_tv = (TextView) findViewById(R.id.path_tv);	
		itemList = (ListView) findViewById(android.R.id.list);
		Progress = (LinearLayout) findViewById(R.id.HeaderProgress);
		cart_price_tv = (TextView) findViewById(R.id.cart_price);
		cart_items_tv = (TextView) findViewById(R.id.cart_items);
		cart_checkout_tv = (TextView) findViewById(R.id.cart_checkout);
		cart_list = (ListView) findViewById(R.id.cart_item_listView);
		drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		cart_row = (TableRow) findViewById(R.id.cart_row);
		min_bal_row = (TableRow) findViewById(R.id.minBal_row);
		search_tr = (TableRow) findViewById(R.id.search_tr);
		search_et = (EditText) findViewById(R.id.search_editText);
		head_title_row = (TableRow) findViewById(R.id.head_title_row);
		head_title_line = findViewById(R.id.view1);
		search_tr.setVisibility(View.GONE);
		
	}
	
	private void addListeners() {
		home_image.setOnClickListener(this);
		home_path_tv.setOnClickListener(this);
		cart_checkout_tv.setOnClickListener(this);
		search_et.setOnKeyListener(this);
		
		try {
			cartList = preference_item.getFavorites();
			cart_size = cartList.size();
		} catch(Exception e){}
		
		// A saved cart with entries fills the drawer totals and shows the cart row; otherwise the
		// minimum-balance row is shown.
		if(cart_size > 0) { getUpdateCartItems("Start"); showCart(); }
		else { min_bal_row.setVisibility(View.VISIBLE);  cart_row.setVisibility(View.GONE); }

		
		// Opening and closing the drawer both rebuild the totals from the saved cart; closing also
		// redraws the product rows through the existing adapter.
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				min_bal_row.setVisibility(View.GONE); cart_row.setVisibility(View.VISIBLE);
				getUpdateCartItems("Update");
			}
		});

		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				min_bal_row.setVisibility(View.GONE); cart_row.setVisibility(View.VISIBLE);
				getUpdateCartItems("Update");
				if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	public void showCart() {
		cart_row.setVisibility(View.VISIBLE);  min_bal_row.setVisibility(View.GONE);	
	}

	@SuppressWarnings("deprecation")
	private void setUserInformation() {
		user_info = new UserPreferences(getApplicationContext());	
		preference_item = new CartPreference(getApplicationContext());
		// The dialog is dismissed at once, so it stays hidden until a fetch's onPreExecute shows
		// it.
		progress = Utils.createProgressDialog(ItemsListActivity.this);
		progress.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_search:
			callSearchPattern();
			break;
		default:
			break;
		}
		// Returns true for every item, including ones that no case handles.
		return true;
	}
	private String getSearchText() {
		return search_et.getText().toString();
	}

	
	@Override
	protected void onDestroy() {
		if (itemList_act == this) itemList_act = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    finish();
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == home_image.getId()) {
		      onBackPressed();
		  } else if(v.getId() == cart_checkout_tv.getId()) { 
				Intent in = new Intent(ItemsListActivity.this, CheckOut.class);
				startActivity(in); overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on the key-down of Enter. A search needs at least two characters after
		// trimming, so "a" or "  b " shows the toast instead.
		if(keyCode == event.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(getSearchText().trim().length() > 1) {
				getSearchList(getSearchText().trim());
				search_et.setText("");
				View view = this.getCurrentFocus();
				if (view != null) {  
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
				search_tr.setVisibility(View.GONE);
			} else {
				Toast.makeText(getApplicationContext(), "Please enter valid product name for search.", Toast.LENGTH_SHORT).show();
			}
		}	
		// Every Enter event, down or up, is reported as handled, so the field never receives Enter
		// itself; other keys pass through.
		return keyCode == KeyEvent.KEYCODE_ENTER;
	}	
	
	private void getSearchList(String searchText) {
		String search_for;
		try {
			// URLEncoder turns spaces into "+", which is then replaced by "%20". For example, "red
			// apple" becomes "red%20apple", while a typed "+" was already encoded as "%2B" and is
			// left alone. The fallback only replaces spaces.
			search_for = URLEncoder.encode(searchText, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			search_for = searchText.replace(" ", "%20");
		}
		home_path_tv.setText(" Search Result for "+ searchText);
		postUrl = "http://shop.example/webserviceapi.php?api=search&stext="+search_for;
		postValue = "";
		new getItemsList().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.items_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Recomputes the count and total from the saved cart on each call. Per entry it adds element 8
	 * times element 7, or element 2 times element 7 when element 8 contains "null". An entry with
	 * element 2 "50", element 7 "2" and element 8 "null" adds 100.0. A parse failure is caught
	 * after the count is already set, so the old total and list remain.
	 */
	public void getUpdateCartItems(String action) {
			try {
				cartList = preference_item.getFavorites();
				Double single_price=0.0, total_price = 0.0;
				cart_items_tv.setText(String.valueOf(cartList.size()));
				for(int i=0; i<cartList.size(); i++)
				{
					if(cartList.get(i)[8].contains("null")) {
						single_price = Double.parseDouble(cartList.get(i)[2]) * Double.parseDouble(cartList.get(i)[7]);
						} else {
						single_price = Double.parseDouble(cartList.get(i)[8]) * Double.parseDouble(cartList.get(i)[7]);
						}
					total_price = total_price+single_price;
				}
				cart_price_tv.setText(String.valueOf(total_price));
				
				if(cartList != null) {
					cart_itemAdapter = new CartListAdapter(ItemsListActivity.this, cartList, "CartItem");
					cart_list.setAdapter(cart_itemAdapter);
					cart_itemAdapter.notifyDataSetChanged();
				} 
			} catch(Exception e) {}
	}
	
	/**
	 * Network fetch off the main thread; doInBackground ignores its arguments, reads postUrl and
	 * postValue, and leaves null in jsonArr when the call throws.
	 */
	public class getItemsList extends AsyncTask<String, Void, Void> {
		
			protected void onPreExecute()  {   
				progress.show();
		        super.onPreExecute();
		    }
		
		protected Void doInBackground(String... urls) { 
			try
			{
				WSMain service = new WSMain();
				jsonArr = service.getJsonArray(postValue, postUrl);
			}catch (Exception ex){
				jsonArr = null;
				}
			return null;
		}
	
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			try {
				// A null reply only shows "No Response!". An empty array shows its toast and still
				// installs an empty adapter and makes the list visible.
				if(jsonArr != null) {
					
					list = new ArrayList<String[]>();
					qwantity_type = new  HashMap <String, ArrayList<String>>();
					
					if(jsonArr.length() > 0) {
							for(int i=0; i<jsonArr.length(); i++)
							{
								jsonObj = (JSONObject) jsonArr.get(i);
								// Rows hold, by index, ProdName, ProdId, Prodprice, ProdImg,
								// ProdUrl, ProdQuantity, ProdDprice, ProdAvailable and
								// Description. The price is parsed and re-stringified, so "40"
								// becomes "40.0". A non-numeric price or a missing key throws, and
								// the catch shows the not-found toast without updating the list.
								String[] pair = { jsonObj.getString("ProdName") , jsonObj.getString("ProdId") , String.valueOf(Double.parseDouble(jsonObj.getString("Prodprice"))), jsonObj.getString("ProdImg"), jsonObj.getString("ProdUrl"), jsonObj.getString("ProdQuantity"), jsonObj.getString("ProdDprice"), jsonObj.getString("ProdAvailable"), jsonObj.getString("Description")};
								list.add(pair);
								// Each product must carry a CustomOption object with a values
								// array; otherwise this throws and the whole result is dropped
								// through the catch.
								JSONArray values_arr = jsonObj.getJSONObject("CustomOption").getJSONArray("values");
								values_list = new ArrayList<String>();
								if(values_arr != null) {
									for(int j=0; j<values_arr.length(); j++) {
										values_list.add(values_arr.get(j).toString());
									}
								}
								// Options are keyed by the product id held in pair[1].
								qwantity_type.put(pair[1], values_list);
							}
					} else {
						Toast.makeText(getApplicationContext(),"No product found, please try again..", Toast.LENGTH_LONG).show();
					}
					
	
					itemAdapter = new ItemListAdapter(ItemsListActivity.this, list, qwantity_type, cartList);
					itemList.setAdapter(itemAdapter);
					itemAdapter.notifyDataSetChanged();
					
					head_title_row.setVisibility(View.VISIBLE);
					head_title_line.setVisibility(View.VISIBLE);
					itemList.setVisibility(View.VISIBLE);
					
				} else { 	
					Toast.makeText(getApplicationContext(),"No Response!", Toast.LENGTH_LONG).show();
					}
			} catch (Exception e) {
				e.getMessage();
				Toast.makeText(getApplicationContext(),"No product found, please try again..", Toast.LENGTH_LONG).show();
			}
		  }
		
	}
}
