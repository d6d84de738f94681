/*
 * Displays one product from its launching intent: the String[] extra "item_desc" gives the name,
 * prices, image URL and description, and "qwantity_type" gives the quantity label. Prices are
 * shown truncated to whole numbers, and a second price block appears only when a discounted value
 * is present. The close button finishes the activity.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.obrobex.utility.ImageLoader;

public class ItemDetail extends Activity {

	public ImageLoader imageLoader;
	TextView qwantity_tv, price_tv, item_desc_tv, item_name_tv, d_price_tv;
	ImageView item_imageView;
	ImageButton cancle_btn;
	View vertical_view;
	RelativeLayout d_price_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_item_detail);
		initElement();
		fillDetails();
	}

	private void initElement() {
		imageLoader = new ImageLoader(getApplicationContext());

		item_name_tv = (TextView) findViewById(R.id.item_name_tv);
		qwantity_tv = (TextView) findViewById(R.id.qwantity_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		d_price_tv = (TextView) findViewById(R.id.d_price_tv);
		item_desc_tv = (TextView) findViewById(R.id.item_description_tv);
		item_imageView = (ImageView) findViewById(R.id.item_imageView);
		vertical_view = findViewById(R.id.d_price_view);
		d_price_rl = (RelativeLayout) findViewById(R.id.d_price_rl);
		cancle_btn = (ImageButton) findViewById(R.id.cancle_imageButton);

		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Reads item_desc by index: 0 name, 2 price, 3 image URL, 6 discounted price, 8 description.
	 * Any exception, such as a missing extra, a short array or a non-numeric price, stops at that
	 * step, and later views keep their layout defaults.
	 */
	private void fillDetails() {
		try {

			Intent in = getIntent();
			String item_det[] = (String[]) in.getSerializableExtra("item_desc");
			item_name_tv.setText(item_det[0]);
			qwantity_tv.setText(in.getStringExtra("qwantity_type"));
			// The cast truncates, so "49.99" shows as 49.
			price_tv.setText(String.valueOf((int) Double
					.parseDouble(item_det[2])));

			item_desc_tv.setText(item_det[8]);
			imageLoader.DisplayImage(item_det[3], item_imageView);

			// Index 6 containing "null" means no discount. Otherwise, for example [2]="60.0" and
			// [6]="45.5", price_tv shows 45 and d_price_tv shows 60.
			if (item_det[6].contains("null")) {
				d_price_rl.setVisibility(RelativeLayout.GONE);
				vertical_view.setVisibility(View.GONE);
			} else {
				price_tv.setText(String.valueOf((int) Double
						.parseDouble(item_det[6])));

				d_price_tv.setText(String.valueOf((int) Double
						.parseDouble(item_det[2])));

				d_price_rl.setVisibility(RelativeLayout.VISIBLE);
				vertical_view.setVisibility(View.VISIBLE);

			}

		} catch (Exception ex) {
			String xx = ex.getMessage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_item_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
