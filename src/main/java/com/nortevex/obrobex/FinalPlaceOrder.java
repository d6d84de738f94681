package com.nortevex.obrobex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import info.obrobex.utility.CartPreference;
import info.obrobex.utility.CustomAlert;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinalPlaceOrder extends Activity implements View.OnClickListener {

	private static final int SIGN_IN = 1, REGISTER = 2, TIME_SLOT = 3;

	private TextView amount_tv, coupon_tv, address_tv, timeslot_tv;
	private Button signin_btn, register_btn, timeslot_btn, confirm_btn;
	private TableRow signin_row;
	private LinearLayout Progress;

	private UserPreferences pref;
	private CustomAlert alert;
	private ArrayList<String[]> cartList;
	private String amount, coupon, timeslot;

	private String postUrl, postValue;
	private JSONArray jsonArr;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_place_order);
		pref = new UserPreferences(getApplicationContext());
		alert = new CustomAlert();

		Intent in = getIntent();
		cartList = (ArrayList<String[]>) in.getSerializableExtra("cart");
		amount = in.getStringExtra("amount");
		coupon = in.getStringExtra("coupon");

		invokeElements();
		amount_tv.setText(amount);
		coupon_tv.setText(coupon);
		setUserInformation();
	}

	private void invokeElements() {
		amount_tv = (TextView) findViewById(R.id.amount_tv);
		coupon_tv = (TextView) findViewById(R.id.coupon_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		timeslot_tv = (TextView) findViewById(R.id.timeslot_tv);
		signin_row = (TableRow) findViewById(R.id.signin_row);
		signin_btn = (Button) findViewById(R.id.signin_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		timeslot_btn = (Button) findViewById(R.id.timeslot_btn);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		Progress = (LinearLayout) findViewById(R.id.HeaderProgress);
		signin_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		timeslot_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}

	private boolean isSignedIn() {
		String status = pref.getLogoutStatus();
		return status != null && !status.equals("True");
	}

	private void setUserInformation() {
		if (isSignedIn()) {
			signin_row.setVisibility(View.GONE);
			address_tv.setText(pref.getUserName() + " " + pref.getUserLastName() + "\n"
					+ pref.getUserStreet() + " ," + pref.getLandmark() + "\n" + pref.getUserCity()
					+ " ," + pref.getState() + "\n" + pref.getUserPincode() + "\n" + pref.getUserMobile());
		} else {
			signin_row.setVisibility(View.VISIBLE);
			address_tv.setText("Please Sign In or Register to place your order.");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == signin_btn.getId()) {
			startActivityForResult(new Intent(FinalPlaceOrder.this, SigninActivity.class), SIGN_IN);
		} else if (v.getId() == register_btn.getId()) {
			startActivityForResult(new Intent(FinalPlaceOrder.this, SignUpActivity.class), REGISTER);
		} else if (v.getId() == timeslot_btn.getId()) {
			postUrl = "http://shop.example/webserviceapi.php?api=timeslot";
			postValue = "";
			new getTimeSlots().execute();
		} else if (v.getId() == confirm_btn.getId()) {
			if (!isSignedIn()) {
				Toast.makeText(getApplicationContext(), "Please Sign In to place your order!", Toast.LENGTH_SHORT).show();
			} else if (timeslot == null) {
				Toast.makeText(getApplicationContext(), "Please select a delivery time slot!", Toast.LENGTH_SHORT).show();
			} else {
				postUrl = "http://shop.example/webserviceapi.php?api=placeorder&customerid=" + Uri.encode(pref.getUserId())
						+ "&amount=" + Uri.encode(amount) + "&coupon=" + Uri.encode(coupon) + "&timeslot=" + Uri.encode(timeslot);
				postValue = new Gson().toJson(cartList);
				new placeOrder().execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 1) {
			return;
		}
		if (requestCode == TIME_SLOT) {
			String result = data.getStringExtra("result");
			// TimeSlot returns the slot's time, a new line and its label.
			timeslot = result.split("\n")[0];
			timeslot_tv.setText(result);
		} else {
			setUserInformation();
		}
	}

	/** Fetches postUrl with postValue off the UI thread; answer() reads jsonArr once it came back. */
	private abstract class ShopCall extends AsyncTask<String, Void, Void> {

		abstract void answer() throws Exception;

		@Override
		protected void onPreExecute() {
			Progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				jsonArr = new WSMain().getJsonArray(postValue, postUrl);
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
					answer();
				} else {
					Toast.makeText(getApplicationContext(), "No Response!", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public class getTimeSlots extends ShopCall {

		@Override
		void answer() throws Exception {
			ArrayList<String[]> slots = new ArrayList<String[]>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				slots.add(new String[] { jsonObj.getString("time"), jsonObj.getString("label"), jsonObj.getString("status") });
			}
			Intent in = new Intent(FinalPlaceOrder.this, TimeSlot.class);
			in.putExtra("timeslot", slots);
			startActivityForResult(in, TIME_SLOT);
		}
	}

	public class placeOrder extends ShopCall {

		@Override
		void answer() throws Exception {
			JSONObject jsonObj = jsonArr.getJSONObject(0);
			if (jsonObj.getString("status").equalsIgnoreCase("true")) {
				new CartPreference(getApplicationContext()).saveFavorites(new ArrayList<String[]>());
				if (CheckOut.checkout != null) {
					CheckOut.checkout.finish();
				}
				if (ItemsListActivity.itemList_act != null) {
					ItemsListActivity.itemList_act.finish();
				}
				Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
				finish();
			} else {
				alert.getAlert(jsonObj.getString("message"), FinalPlaceOrder.this);
			}
		}
	}
}
