/*
 * Saves a list of string arrays as the cart by turning it into JSON with Gson and storing that
 * text through UserPreferences. On read, it parses the text back into a new list.
 */
package info.obrobex.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CartPreference {

	public UserPreferences pref;

	public CartPreference(Context context) {
		pref = new UserPreferences(context);		
	}

	

	// Stores the cart items as JSON in the user preferences.
	public void saveFavorites(ArrayList<String[]> favorites) {
		Gson gson = new Gson();
		String jsonFavorites = gson.toJson(favorites);

		pref.setCart(jsonFavorites);
	}

	public ArrayList<String[]> getFavorites() {
		String jsonFavorites = pref.getCart();
		ArrayList favorites;
		// getCart defaults to null when no cart was ever saved, so this method then returns null
		// rather than an empty list.
		if (jsonFavorites != null) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type with String[] elements, so
			// Gson rebuilds each entry as an array.
			Type type = new TypeToken<ArrayList<String[]>>(){}.getType();
			ArrayList<String[]> favoriteItems = gson.fromJson(jsonFavorites,type);
			favorites = new ArrayList<String[]>(favoriteItems);
		} else
		return null;
		
		return favorites;
	}

	
}
