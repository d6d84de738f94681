/*
 * Lets the user pick a time slot from the "timeslot" intent extra and returns the choice to the
 * caller. Each entry is a String array: elements 0 and 1 form the result, joined by a newline, and
 * element 2 equal to "false" marks the slot as booked. Tapping a booked slot, or one whose first
 * element contains "16:00", only shows a toast. Any other tap sets result code 1 and finishes. The
 * cancel text finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.adapter.SubscribeListAdapter;

import java.util.ArrayList;

public class TimeSlot extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView time_list;
	private SubscribeListAdapter time_adapter;
	private TextView cancel_txt;
	private ArrayList<String[]> TimeSlotList = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_time_slot);

		invokeElements();
		addListener();

		addTimeSlotIntoList();
	}

	private void invokeElements() {
		time_list = (ListView)findViewById(R.id.time_listView);
		cancel_txt = (TextView)findViewById(R.id.cancel_tv);
	}

	private void addListener() {
		cancel_txt.setOnClickListener(this);
		time_list.setOnItemClickListener(this);
	}

	private void addTimeSlotIntoList() {
		
			// The caller must pass an ArrayList<String[]> under "timeslot"; the cast is unchecked,
			// and every entry needs at least three elements for onItemClick to index.
			TimeSlotList = (ArrayList<String[]>) getIntent().getSerializableExtra("timeslot");
			time_adapter = new SubscribeListAdapter(getApplicationContext(), TimeSlotList, "time");
			time_list.setAdapter(time_adapter);
			time_adapter.notifyDataSetChanged();		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==cancel_txt.getId())
		{
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		String[] val = (String[]) parent.getItemAtPosition(position);
		// The booked check runs first, so a booked 16:00 slot reports "already booked"; for
		// example, {"10:00","Mon","true"} returns "10:00\nMon", while {"16:00","Mon","true"} shows
		// "not available".
		if(val[2].equalsIgnoreCase("false"))
		{
			Toast.makeText(getApplicationContext(),"This timeslot is already booked ,please select another timeslot ! " , Toast.LENGTH_SHORT).show();
		}
		else if(val[0].contains("16:00"))
		{
			Toast.makeText(getApplicationContext(),"This timeslot is not available ,please select another timeslot ! " , Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent returnIntent = new Intent();
		    returnIntent.putExtra("result",val[0]+"\n"+val[1]);
		    setResult(1,returnIntent);     
		    finish();
		}
		
		
	}

}
