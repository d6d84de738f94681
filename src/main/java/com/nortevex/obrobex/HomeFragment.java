/*
 * Builds the home screen: a category list taken from Planmodel, a subcategory list fetched from a
 * web service for the chosen category, and a search box, where picking a subcategory or submitting
 * a search opens ItemsListActivity. onCreateView binds the views, attaches listeners, sets the
 * cart banner, and loads the categories, which starts the first subcategory fetch; it then saves
 * an empty cart. SetSubCategory writes the request URL into fields that getSubCatList reads on its
 * background thread. The task's onPostExecute then fills the subcategory list and sets the header
 * from Cat_str.
 */
package com.nortevex.obrobex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.adapter.CategoryAdapter;
import info.obrobex.adapter.SubscribeListAdapter;
import info.obrobex.model.Planmodel;
import info.obrobex.utility.CartPreference;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener,View.OnKeyListener{
	
	public Planmodel model;
	private ListView category_list,subCat_list;
	private CartPreference preference_item;
	/**
	 * Only cartItemList gets an initial list; Catlist and SubCatlist stay null until updateList
	 * and onPostExecute assign them.
	 */
	private ArrayList<String[]>Catlist,SubCatlist,cartItemList = new ArrayList<String[]>();
	private UserPreferences emp_details;
	private CategoryAdapter category_adapter;
	private SubscribeListAdapter recharge_adapter;
	public CartPreference preferences;
	ArrayList<String[]>blank_items;
	private LinearLayout Progress,banner_ly;
	ProgressDialog dialog;
	private String postValue,postUrl;
	private JSONArray jsonArr;
	private JSONObject jsonObj;
	private EditText search_et;
	private String Cat_str;
	private TextView cat_tv;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_home, container,false);
    	invokeElement(rootView);
    	addListeners();
    	setUserInformation();
    	updateList();
    	// Runs after setUserInformation, so the banner set here reflects the cart as saved before
    	// it is emptied; onResume evaluates it again.
    	EmptyCart();
    	return rootView;
    }
    
    private void invokeElement(View rootView){
    	subCat_list = (ListView)rootView.findViewById(R.id.listView);
    	category_list = (ListView)rootView.findViewById(R.id.cat_listView);
    	Progress = (LinearLayout)rootView.findViewById(R.id.HeaderProgress);
    	banner_ly = (LinearLayout)rootView.findViewById(R.id.banner_ly);
    	cat_tv = (TextView)rootView.findViewById(R.id.Cat_textView);
    	search_et = (EditText)rootView.findViewById(R.id.search_editText);
    	
    	
    	
    }
    
    /**
     * Saves an empty list through CartPreference, then forces the overflow menu through reflection
     * on ViewConfiguration.
     */
    private void EmptyCart(){
		preferences = new CartPreference(getActivity());
		blank_items = new ArrayList<String[]>();
		preferences.saveFavorites(blank_items);
		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
		    ViewConfiguration config = ViewConfiguration.get(getActivity());
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    // getDeclaredField throws when the field does not exist; the catch below logs that and
		    // the menu behaviour stays as the platform set it.
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
    
    private void addListeners(){
    	search_et.setOnKeyListener(this);
    	
    	// Each category row is {id, name}: the id becomes the ParentId query and the name goes to
    	// Cat_str. The fetch's onPostExecute runs on the main thread after this handler returns,
    	// so the header shows the new name.
    	category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				String[] val = (String[]) parent.getItemAtPosition(position);
				SetSubCategory(val[0]);
				Cat_str = val[1];
				
			}
		});
    	
    	// Passes the whole {id, name} row as catId, together with the current main category name.
    	subCat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				String[] val = (String[]) parent.getItemAtPosition(position);
				Intent in = new Intent(getActivity(),ItemsListActivity.class);
				in.putExtra("main_cat", Cat_str);
				in.putExtra("catId", val);
				startActivity(in);
				
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				
			}
		});
    }
    
    
    
    /**
     * The banner is hidden when the saved cart has items. If getFavorites throws, cart_size stays
     * 0 and the banner is shown.
     */
    private void setUserInformation(){
    	emp_details = new UserPreferences(getActivity());
    	preference_item = new CartPreference(getActivity());
    	model = new Planmodel();
    	int cart_size = 0;
    	try {
    		 cartItemList = preference_item.getFavorites();
    		 cart_size = cartItemList.size();
		}catch (Exception e) {
			
		}
    	 if(cart_size > 0){
    		 banner_ly.setVisibility(LinearLayout.GONE);
    	 }else{
    		 banner_ly.setVisibility(LinearLayout.VISIBLE);
    	 }
		
    }
    
    @Override
    public void onResume() {
        super.onResume();
		setUserInformation();
	}
    
    /**
     * Loads categories and selects the first one. An empty category list makes get(0) throw, so
     * only the "Network Issue!" toast appears and no fetch starts.
     */
    private void updateList(){
    	try {
			Catlist = new ArrayList<String[]>();
			Catlist = model.getCategory_list();
			category_adapter = new CategoryAdapter(getActivity(), Catlist);
			category_list.setAdapter(category_adapter);
			category_adapter.notifyDataSetChanged();
			
			SetSubCategory(Catlist.get(0)[0]);
			Cat_str = Catlist.get(0)[1];
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Network Issue!", Toast.LENGTH_SHORT).show();
		}
    	
    	
    	
    }
    
   /**
    * The id is appended unencoded, for example ParentId "7" gives "...webservices.php?ParentId=7",
    * and the post body is empty.
    */
   private void SetSubCategory(String ParentId){
	   postUrl = "http://produce-shop.example/webservices.php?ParentId="+ParentId;
		postValue = "";
		new getSubCatList().execute();  
	   
   }
    
 /**
  * Ignores its varargs and takes postValue and postUrl from the fragment. Its own dialog field
  * hides the fragment's dialog.
  */
 public class getSubCatList extends AsyncTask<String, Void, Void> {
		
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.show();
			// The dialog cannot be cancelled, and its window background is made transparent so
			// only the progress_dialog layout is visible.
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.progress_dialog);
			
			
		}

		@Override
		protected Void doInBackground(final String... args) {

			try {
				
				
				WSMain service = new WSMain();
			
				// A failed fetch leaves jsonArr null, so onPostExecute shows "No Response!".
				jsonArr = service.getJsonArray(postValue, postUrl);
			} catch (Exception ex) {
				jsonArr = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			try {
				if (jsonArr != null) {
					
					SubCatlist = new ArrayList<String[]>();
					
					// Each element must be an object with "id" and "name". For example,
					// [{"id":"4","name":"Fruit"}] becomes the row {"4","Fruit"}. If a key is
					// missing, getString throws, and the catch skips the rest, leaving the old
					// list and header in place.
					for (int i = 0; i < jsonArr.length(); i++) {

						jsonObj = (JSONObject) jsonArr.get(i);

						String Item[] = new String[] { jsonObj.getString("id"),jsonObj.getString("name") };
						
						SubCatlist.add(Item);
						
					}
					// An empty array still installs an empty adapter and updates the header.
					recharge_adapter = new SubscribeListAdapter(getActivity(), SubCatlist,"home");
					subCat_list.setAdapter(recharge_adapter);
					recharge_adapter.notifyDataSetChanged();
					
					cat_tv.setText(Cat_str);
					
				} else {

					Toast.makeText(getActivity(), "No Response!", Toast.LENGTH_LONG).show();
				}

			} catch (Exception ex) {
				String ms = ex.getMessage();
				
			}

		}

	}

 private String getSearchText() {
		String text = search_et.getText().toString();
		return text;
	}
 
 @Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Act once per key press, not on both down and up
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				break;
			}
			// The trimmed text needs at least two characters, so "a" or " b " only shows the
			// toast.
			if (getSearchText().trim().length()>1) {
				
				View view = getActivity().getCurrentFocus();
				
			    if (view != null) {
			        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
			    // Here catId is a plain String and main_cat is "Search", whereas a subcategory tap
			    // sends a String[] as catId.
			    Intent in = new Intent(getActivity(),ItemsListActivity.class);
			    in.putExtra("main_cat", "Search");
				in.putExtra("catId", getSearchText().trim());
				startActivity(in);
				
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				
			}else{
				Toast.makeText(getActivity(), "Please enter valid product name for search.", Toast.LENGTH_SHORT).show();
			}
			break;

		
		}
		// Consumes every ENTER event, both down and up, so the EditText does not handle it; all
		// other keys pass through.
		return keyCode == KeyEvent.KEYCODE_ENTER;
	}
 
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		if (id == category_list.getId()) {
			String[] val = (String[]) parent.getItemAtPosition(position);
			SetSubCategory(val[0]);
			
		} 
	}
	
	

	@Override
	public void onClick(View v) {
		
	}
	
/**
 * If several ids match str, the last match is used. With no match, val stays a two-element array
 * of nulls. No main_cat extra is sent.
 */
private void startCategoryList(String str) {
    String[] val = new String[2];
    for(int i=0;i< Catlist.size();i++){
    	if(Catlist.get(i)[0].equals(str)){
    		val = Catlist.get(i);
    	}
    }
    
    Intent in = new Intent(getActivity(),ItemsListActivity.class);
	in.putExtra("catId", val);
	startActivity(in);
	
	getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes items already in the menu before adding those from items_list.
		menu.clear();
		inflater.inflate(R.menu.items_list, menu);
		
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
		}
		
		return true;
	}
	
}
