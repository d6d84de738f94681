/*
 * Fetches the category list at launch and then opens MainActivity. A background task calls the
 * service and stores the reply in jsonArr. onPostExecute turns each JSON object into a {Catid,
 * CatName, CategoryImg} string array and hands the list to a Planmodel. It then starts
 * MainActivity with a slide transition and finishes. If the reply is null or parsing fails, it
 * shows "Network Issue!" and stays on the splash screen.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import info.obrobex.model.Planmodel;
import info.obrobex.utility.WSMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends Activity{

	private JSONArray jsonArr;
	private JSONObject jsonObj;
	private ArrayList<String[]> list;
	Planmodel model;
	private String postUrl, postValue;
	private LinearLayout  Progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getCategory();
	}
	
	private void getCategory() {
		model = new Planmodel();
		// The category request is carried as a query parameter in the URL, so the post body is
		// empty.
		postUrl = "http://shop.example/webservices.php?cat=cat";
		postValue="";
		new getCategoryList().execute();
	}

	
	public class getCategoryList extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {

				WSMain service = new WSMain();
				jsonArr = service.getJsonArray(postValue, postUrl);

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				if (jsonArr != null) {
					list = new ArrayList<String[]>();

					// Entries keep the array's order; an object missing any of the three keys
					// throws, so the whole list is dropped and the toast appears instead of
					// MainActivity.
					for (int i = 0; i < jsonArr.length(); i++) {
						jsonObj = (JSONObject) jsonArr.get(i);
						String[] pair = { jsonObj.getString("Catid"),
								jsonObj.getString("CatName"),jsonObj.getString("CategoryImg") };

						list.add(pair);
						
					}
					
					model.setCategory_list(list);
					Intent intent = new Intent(Splash.this,MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					// Finishing removes the splash from the back stack, so pressing Back in
					// MainActivity does not return here.
					finish();
					
					
				} else {
					Toast.makeText(getApplicationContext(), "Network Issue!",Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Network Issue!",Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
