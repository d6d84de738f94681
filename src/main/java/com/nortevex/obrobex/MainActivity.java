package com.nortevex.obrobex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity implements View.OnClickListener {

	private TextView home_tab, account_tab, orders_tab, contact_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		invokeElements();
		if (savedInstanceState == null) {
			showTab(home_tab);
			startActivity(new Intent(MainActivity.this, BannerActivity.class));
		}
	}

	private void invokeElements() {
		home_tab = (TextView) findViewById(R.id.home_tab);
		account_tab = (TextView) findViewById(R.id.account_tab);
		orders_tab = (TextView) findViewById(R.id.orders_tab);
		contact_tab = (TextView) findViewById(R.id.contact_tab);
		home_tab.setOnClickListener(this);
		account_tab.setOnClickListener(this);
		orders_tab.setOnClickListener(this);
		contact_tab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showTab((TextView) v);
	}

	private void showTab(TextView tab) {
		Fragment fragment;
		if (tab == account_tab) {
			fragment = new AccountFragment();
		} else if (tab == orders_tab) {
			fragment = new OrdersFragment();
		} else if (tab == contact_tab) {
			fragment = new ContactUsFragment();
		} else {
			fragment = new HomeFragment();
		}
		for (TextView each : new TextView[] { home_tab, account_tab, orders_tab, contact_tab }) {
			each.setTextColor(each == tab ? getResources().getColor(R.color.green_color) : Color.BLACK);
		}
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.items_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			Intent in = new Intent(MainActivity.this, ItemsListActivity.class);
			in.putExtra("main_cat", "Search_call");
			startActivity(in);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
