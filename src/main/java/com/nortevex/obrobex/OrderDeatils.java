/*
 * Shows one order passed in the "order_det" string-array extra, whose element 0 is the id, 1 the
 * date, 3 the amount and 5 the status. It colors three status circles from the status and lists
 * the order's lines, which a background task fetches. The cancel button asks for confirmation only
 * for a pending order and then runs a second task that posts the cancel request and toasts the
 * server's message; other statuses get an information alert. Both tasks read the shared postUrl
 * and postValue fields, which are set just before execute, and show the Progress layout while
 * running.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.adapter.OrderDetailAdapter;
import info.obrobex.utility.CustomAlert;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDeatils extends Activity implements View.OnClickListener {

	private LinearLayout Progress;
	private ListView order_item_list;
	private OrderDetailAdapter order_detailAdapter;
	private JSONObject jsonObj;
	private ArrayList<String[]> list;
	private String postUrl, postValue, customerId, orderId, orderStatus;
	private UserPreferences user_info;
	
	TextView order_id_tv, order_date_tv, order_amount_tv, order_status_tv;
	TextView blue_circle_tv, orange_cicle_tv, green_circle_tv, final_status_tv; 
	LinearLayout head_ly, order_ly_cancel;
	TableRow status_row;
	Button order_cancel_btn;
	private CustomAlert alert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_deatils);
		
		SetActionBarHome();
		initElements();
		addListener();
		setUserInformation();
		// initElements must run before setUserInformation, which writes the text views, and
		// setUserInformation must run before getOrderList, which needs orderId.
		getOrderList();
	}
	
	private void initElements() {
		order_id_tv = (TextView) findViewById(R.id.order_id);
		order_date_tv = (TextView) findViewById(R.id.order_date);
		order_amount_tv = (TextView) findViewById(R.id.order_amount);
		order_status_tv = (TextView) findViewById(R.id.order_status);
		head_ly = (LinearLayout) findViewById(R.id.head_ly);
		Progress = (LinearLayout) findViewById(R.id.HeaderProgress);
		order_cancel_btn = (Button) findViewById(R.id.order_cancel_btn);
		order_ly_cancel = (LinearLayout) findViewById(R.id.order_cancel);
		blue_circle_tv = (TextView) findViewById(R.id.blue_circle);
		orange_cicle_tv = (TextView) findViewById(R.id.orange_circle);
		green_circle_tv = (TextView) findViewById(R.id.green_circle);
		final_status_tv = (TextView) findViewById(R.id.status_final);
		status_row = (TableRow) findViewById(R.id.row_status);
		order_item_list = (ListView) findViewById(R.id.deatil_listView);
	}

	private void SetActionBarHome() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);		
	}

	private void addListener() {
		order_cancel_btn.setOnClickListener(this);	
	}

	private void setUserInformation() {
		user_info = new UserPreferences(getApplicationContext());
		customerId = user_info.getUserId();
		alert = new CustomAlert();
		String[] order_det = getIntent().getStringArrayExtra("order_det");
		orderId = order_det[0];
		order_id_tv.setText(order_det[0]);
		order_date_tv.setText(order_det[1]);
		order_amount_tv.setText("Rs. "+order_det[3]);
		order_status_tv.setText(order_det[5]);
		orderStatus =order_det[5];
		
		// Matching here is a case-sensitive substring test, while cancelOrder compares the whole
		// status ignoring case. A status of "Pending" therefore leaves the circles as the layout
		// set them yet still reaches the confirm dialog. A status matching none of the four also
		// leaves the circles unchanged.
		if(order_det[5].contains("complete")) {
			blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			green_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			final_status_tv.setText("Complete");
		} else if(order_det[5].contains("pending")) {
			blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			green_circle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			final_status_tv.setText("Complete");
		} else if(order_det[5].contains("canceled")) {
			blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_red);
			orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_red);
			green_circle_tv.setBackgroundResource(R.drawable.bg_circle_red);
			final_status_tv.setText("Canceled");
		} else if(order_det[5].contains("processing")) {
			blue_circle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			orange_cicle_tv.setBackgroundResource(R.drawable.bg_circle_green);
			green_circle_tv.setBackgroundResource(R.drawable.bg_circle_gray);
			final_status_tv.setText("Complete");
		}
	}
	
	private void getOrderList() {
		postUrl = "http://shop.example/webserviceapi.php?api=orderdetail&orderid="+orderId;
		postValue = "";
		new getOrdersList().execute();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == order_cancel_btn.getId()) {
				cancelOrder();
			}
		
	}
	/**
	 * Only a status equal to "pending" in any case reaches the confirm dialog. Every status other
	 * than complete or canceled, for instance "processing", gets the out-for-delivery message.
	 */
	private void cancelOrder() {
		if(orderStatus.equalsIgnoreCase("pending")) {
			getAlert("Are you sure you want to proceed with cancelling this order?");
		} else if(orderStatus.equalsIgnoreCase("complete")) {
			alert.getAlert("Your order has already been Delivered and Completed. \nRgds, \nTeam FreshCart.", OrderDeatils.this);
		} else if(orderStatus.equalsIgnoreCase("canceled")) {
			alert.getAlert("This order has already been cancelled. \nRgds, \nTeam FreshCart.", OrderDeatils.this);
		}  else  {
			alert.getAlert("Your order is already out for Delivery, pls call us if you have any queries. \nRgds, \nTeam FreshCart.", OrderDeatils.this);
		}	
	}
	
	public void getAlert(String printmsg) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(OrderDeatils.this);
        alertDialogBuilder.setTitle("FreshCart");

        alertDialogBuilder.setIcon(R.drawable.vk_logo);
        
        // Back or an outside touch can't dismiss the dialog. "Yes" builds the cancel request and
        // starts the cancel task, and "No" just closes the dialog.
        alertDialogBuilder.setMessage(printmsg).setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener()
        {
           public void onClick(DialogInterface dialog,int id) {

                postUrl = "http://shop.example/webserviceapi.php?api=cancelorder&orderid="+orderId;
        		postValue = "";
        		new getOrdersCancel().execute();
              
            }
          });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                    dialog.cancel();
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    } 

	/**
	 * Returns true for every item; only the home button acts, going back with the slide
	 * transition.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    // finish() follows the default back handling, and the transition override then gives this
	    // exit the slide-out animation.
	    finish();
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	
	/**
	 * Posts the cancel request built in getAlert and toasts the message in the server's reply.
	 */
	public class getOrdersCancel extends AsyncTask<String, Void, Void> {
		// Each task keeps its own reply, so a failed or overlapping fetch never reads another's.
		private JSONArray jsonArr;
		
		protected void onPreExecute()  {   
			Progress.setVisibility(View.VISIBLE);
	        super.onPreExecute();
	    }
	
		/**
		 * A thrown exception leaves jsonArr null, which onPostExecute reports as "No Response!".
		 */
		protected Void doInBackground(String... urls) { 
					
			try
			{
				WSMain service = new WSMain();
				jsonArr = service.getJsonArray(postValue, postUrl);
			}catch (Exception ex){
				}
			return null;
		}
  
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Progress.setVisibility(View.GONE);
			try {
				if(jsonArr != null) {
					// The reply's first element must be an object with a "message" string. An
					// empty array or a missing key throws and is caught, so no toast appears.
					jsonObj = (JSONObject) jsonArr.get(0);
					
					Toast.makeText(getApplicationContext(),jsonObj.getString("message"), Toast.LENGTH_LONG).show();
					
				} else {
					Toast.makeText(getApplicationContext(),"No Response!", Toast.LENGTH_LONG).show();
					}
			} catch (Exception e) {
				
				e.getMessage();
			}
		  }
		
	}
	
	/**
	 * Loads the order lines. The reply must hold an array as its first element, and that inner
	 * array replaces jsonArr before the loop.
	 */
	public class getOrdersList extends AsyncTask<String, Void, Void> {
		private JSONArray jsonArr;
	
	protected void onPreExecute()  {   
		Progress.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
	
		protected Void doInBackground(String... urls) { 
					
			try
			{
				WSMain service = new WSMain();
				jsonArr = service.getJsonArray(postValue, postUrl);
			}catch (Exception ex){
				}
			return null;
		}
  
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
				Progress.setVisibility(View.GONE);
			try {
				
				if(jsonArr != null) {
					list = new ArrayList<String[]>();
					jsonArr = (JSONArray) jsonArr.get(0);

					// The loop stops one short of the inner array's length, so its last element is
					// never read as a line item; for example, four elements give three rows.
					for(int i=0; i<jsonArr.length()-1; i++)
					{
						jsonObj = (JSONObject) jsonArr.get(i);
						// Price and quantity are parsed and re-stringified, so "120" becomes
						// "120.0". A non-numeric value or a missing key throws, and the catch
						// leaves the list view on its previous adapter with no message.
						String[] pair = { jsonObj.getString("productname") , String.valueOf(Double.parseDouble(jsonObj.getString("price"))), String.valueOf(Double.parseDouble(jsonObj.getString("qyt"))), jsonObj.getString("customoption") };
						list.add(pair);
					}
					
					order_detailAdapter = new OrderDetailAdapter(getApplicationContext(), list, "OrderDetails");
					order_item_list.setAdapter(order_detailAdapter);
					order_detailAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(),"No Response!", Toast.LENGTH_LONG).show();
					}
			} catch (Exception e) {
				e.getMessage();
			}
		  }
		}
}
