/*
 * Shows the cart and its price totals, applies coupon codes, and hands the cart and the amount to
 * pay to FinalPlaceOrder. onCreate loads the cart from CartPreference, adds up the full and
 * discounted totals into fields, and writes them to text views. A coupon check runs as an
 * AsyncTask against the web service; on success applyCouponDiscount rewrites the totals from those
 * stored fields. Placing the order reads the payable text back from the view, so the discount
 * shown on screen is what gets passed on.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.adapter.CartListAdapter;
import info.obrobex.utility.CartPreference;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOut extends Activity implements View.OnClickListener {

	/**
	 * Holds the live instance so other screens can reach it; onDestroy clears it only if it still
	 * points at this one, so a newer instance keeps its reference.
	 */
	public static Activity checkout;
	private LinearLayout Progress;
	private UserPreferences user_info;
	private CartPreference preference_item;

	private String postUrl, postValue;

	private JSONArray jsonArr;
	private JSONObject jsonObj;

	private TextView payable_tv, shipping_tv, total_tv, saved_tv,
			couponResult_tv, applyCode_btn;
	private Button place_order_btn;
	private EditText coupon_code_et;
	/**
	 * Set only after the server accepts a coupon; it decides whether the code or "N/A" goes to the
	 * next screen.
	 */
	private Boolean coupon_status = false;
	Double total_price = 0.00, discounted_total_price = 0.00,
			total_discount = 0.00;

	private ArrayList<String[]> cartList, list;
	private ListView cart_list;
	private CartListAdapter cart_itemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_out);
		// permitAll switches off every StrictMode thread check on the main thread, including
		// network and disk checks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Show the Up button in the action bar.
		SetActionBarHome();

		checkout = this;
		invokeElements();
		addListeners();
		// Must run before getItemList, which reads preference_item.
		setUserInformation();
		getItemList();
	}

	/**
	 * Each cart row is a String array: column 2 is multiplied by column 7 for the full price, and
	 * by column 8 when column 8 doesn't contain "null". For example, "100", "2" and "80" add 200
	 * to the full total and 160 to the discounted one, so 40 is shown as saved.
	 */
	private void getItemList() {

		cartList = preference_item.getFavorites();
		Double single_price = 0.00, d_single_price = 0.00;
		try {
			for (int i = 0; i < cartList.size(); i++) {

				// Normal Full Price of item's
				single_price = Double.parseDouble(cartList.get(i)[2])
						* Double.parseDouble(cartList.get(i)[7]);
				total_price = total_price + single_price;

				if (cartList.get(i)[8].contains("null"))
					d_single_price = Double.parseDouble(cartList.get(i)[2])
							* Double.parseDouble(cartList.get(i)[7]);
				else
					d_single_price = Double.parseDouble(cartList.get(i)[8])
							* Double.parseDouble(cartList.get(i)[7]);
				// Totals build on the field values, so they are only correct on the first call
				// after creation.
				discounted_total_price = discounted_total_price
						+ d_single_price;

			}

			// Showing Full Price
			total_tv.setText(String.valueOf(total_price));

			// Calculating Total Discount on all Item's
			total_discount = total_price - discounted_total_price;
			saved_tv.setText(String.valueOf(total_discount));

			// Shipping is fixed at 0
			shipping_tv.setText(String.valueOf(0.00));

			// Total Payableamount
			payable_tv.setText(String
					.valueOf(discounted_total_price + 0.00));

			// Filling List
			if (cartList != null) {
				cart_itemAdapter = new CartListAdapter(getApplicationContext(),
						cartList, "CheckOut");
				cart_list.setAdapter(cart_itemAdapter);
				cart_itemAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

	}

	/** Set up the {@link android.app.ActionBar}. */
	private void SetActionBarHome() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	private void invokeElements() {

		total_tv = (TextView) findViewById(R.id.total_amnt_tv);
		saved_tv = (TextView) findViewById(R.id.saved_amnt_tv);
		cart_list = (ListView) findViewById(R.id.item_listView);
		shipping_tv = (TextView) findViewById(R.id.shipping_txt);
		payable_tv = (TextView) findViewById(R.id.payble_txt);
		couponResult_tv = (TextView) findViewById(R.id.coupon_result_tv);
		coupon_code_et = (EditText) findViewById(R.id.coupon_et);
		Progress = (LinearLayout) findViewById(R.id.HeaderProgress);
		place_order_btn = (Button) findViewById(R.id.place_order_btn);
		applyCode_btn = (TextView) findViewById(R.id.apply_code_btn);
	}

	private void addListeners() {
		place_order_btn.setOnClickListener(this);
		applyCode_btn.setOnClickListener(this);
	}

	private String getCouponCode() {
		return coupon_code_et.getText().toString();
	}

	private void setUserInformation() {
		user_info = new UserPreferences(getApplicationContext());
		preference_item = new CartPreference(getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (checkout == this) checkout = null;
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
		if (v.getId() == place_order_btn.getId()) {

			Intent in = new Intent(CheckOut.this, FinalPlaceOrder.class);
			// The amount is the text currently in the payable view, so it already includes any
			// coupon discount.
			in.putExtra("cart", cartList);
			in.putExtra("amount", getTotalPaidAmnt());
			in.putExtra("coupon", getCouponStatus());
			startActivity(in);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (v.getId() == applyCode_btn.getId()) {
			// Codes shorter than 2 characters are rejected without a request.
			if (getCouponCode().length() > 1) {
				checkCoupon(getCouponCode());
			} else
				Toast.makeText(getApplicationContext(),
						"Please Enter Valid Copon Code !", Toast.LENGTH_SHORT)
						.show();
		}
	}

	private String getCouponStatus() {
		String status;
		if (coupon_status) {
			status = getCouponCode();
		} else
			status = "N/A";
		return status;
	}

	private void checkCoupon(String code) {
		// The code goes into the query string as typed, and the body is left empty.
		postUrl = "http://store.example/webserviceapi.php?api=promotion&coupan="
				+ code;
		postValue = "";
		new checkCouponCode().execute();

	}

	public class checkCouponCode extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			Progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				WSMain service = new WSMain();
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
					for (int i = 0; i < jsonArr.length(); i++) {
						jsonObj = (JSONObject) jsonArr.get(i);
						// Boolean.valueOf is true only for "true" in any case; any other text
						// counts as a rejected coupon.
						Boolean status = Boolean.valueOf(jsonObj
								.getString("status"));
						if (status) {
							coupon_status = true;

							couponResult_tv.setVisibility(View.VISIBLE);
							// Hiding the input stops a second coupon from being applied.
							applyCode_btn.setVisibility(View.GONE);
							coupon_code_et.setVisibility(View.GONE);

							couponResult_tv.setText(jsonObj
									.getString("result"));
							applyCouponDiscount(jsonObj.getString("action"),
									jsonObj.getString("discount_amount"));
						} else
							Toast.makeText(getApplicationContext(),
									jsonObj.getString("result"),
									Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(getApplicationContext(), "No Response!",
							Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				// Failures here are dropped without a message.
				e.getMessage();
			}

		}

	}

	/**
	 * Works from the totals computed in getItemList, so applying it again replaces the coupon
	 * rather than adding to it. Example: full 200 and discounted 180 give 20 saved; "by_percent"
	 * with "10" takes 18 more, so 38 is saved and 162 is payable, while "fixed" with "25" gives 45
	 * saved and 155 payable.
	 */
	public void applyCouponDiscount(String type, String amount) {

		// Any other action type leaves the display unchanged.
		if (type.contains("by_percent") || type.contains("fixed")) {
			double coupon_amnt = Double.parseDouble(amount);

			// A percentage of the discounted total, or a fixed amount off the order.
			double discount = type.contains("by_percent")
					? (discounted_total_price * coupon_amnt) / 100 : coupon_amnt;
			total_tv.setText(String.valueOf(total_price));
			saved_tv.setText(String.valueOf(total_discount + discount));
			shipping_tv.setText(String.valueOf(0.00));
			payable_tv.setText(String.valueOf(total_price
					- (total_discount + discount)));
		}

	}

	private String getTotalPaidAmnt() {
		return payable_tv.getText().toString();
	}
}
