/*
 * Wraps one private SharedPreferences file, USER_PREFS, with typed getters and setters for login
 * details, profile and address fields, status flags and the cart JSON. Each setter writes its key
 * through a single editor made in the constructor and commits at once, so the value is stored
 * before the call returns. Most getters fall back to an empty string when a key is absent, but the
 * remember, logout and cart getters return null instead.
 */
package info.obrobex.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private final String USER_PREFS = "USER_PREFS";

	public UserPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(USER_PREFS,
				Context.MODE_PRIVATE);
		// One editor is reused for every write, and each setter commits before returning.
		this.prefsEditor = appSharedPrefs.edit();
	}

	public String getUserEmail() {
		return appSharedPrefs.getString("user_Email", "");
	}

	public String getUserPassword() {
		return appSharedPrefs.getString("user_Password", "");
	}

	/**
	 * Both keys are staged first and then saved by one commit, so the email and password are
	 * written together.
	 */
	public void setUserDetails(String mail, String pass) {
		prefsEditor.putString("user_Email", mail);
		prefsEditor.putString("user_Password", pass);
		prefsEditor.commit();

	}

	public String getRememberStatus() {
		// The null default lets callers tell a flag that was never set apart from one stored as an
		// empty string.
		return appSharedPrefs.getString("Remember", null);
	}

	public void setRememberStatus(String id) {
		prefsEditor.putString("Remember", id).commit();
	}

	// logout
	public String getLogoutStatus() {
		return appSharedPrefs.getString("Logout", null);
	}

	public void setLogoutStatus(String id) {
		prefsEditor.putString("Logout", id).commit();
	}

	// id
	public String getUserId() {
		return appSharedPrefs.getString("user_id", "");
	}

	public void setUserId(String id) {
		prefsEditor.putString("user_id", id).commit();
	}

	// mail
	public String getUserMail() {
		// Reads the key user_mail, which is separate from the user_Email key written by
		// setUserDetails, so the two values are stored independently.
		return appSharedPrefs.getString("user_mail", "");
	}

	public void setUserMail(String mail) {
		prefsEditor.putString("user_mail", mail).commit();
	}

	// name
	public String getUserName() {
		return appSharedPrefs.getString("user_name", "");
	}

	public void setUserName(String name) {
		prefsEditor.putString("user_name", name).commit();
	}

	//l_name
		public String getUserLastName() {
			return appSharedPrefs.getString("user_l_name", "");
		}

		public void setUserLastName(String lname) {
			prefsEditor.putString("user_l_name", lname).commit();
		}
	//street
	public String getUserStreet() {
		return appSharedPrefs.getString("user_Street", "");
	}

	public void setUserStreet(String Street) {
		prefsEditor.putString("user_Street", Street).commit();
	}
	// city
	public String getUserCity() {
		return appSharedPrefs.getString("user_city", "");
	}

	public void setUserCity(String city) {
		prefsEditor.putString("user_city", city).commit();
	}

	// pin
	public String getUserPincode() {
		return appSharedPrefs.getString("user_pin", "");
	}

	public void setUserPincode(String pin) {
		prefsEditor.putString("user_pin", pin).commit();
	}
	// add
		public String getUserAddress() {
			return appSharedPrefs.getString("user_add", "");
		}

		public void setUserAddress(String add) {
			prefsEditor.putString("user_add", add).commit();
		}

	// mobile
	public String getUserMobile() {
		return appSharedPrefs.getString("user_mobile", "");
	}

	public void setUserMobile(String mobile) {
		prefsEditor.putString("user_mobile", mobile).commit();
	}

	/**
	 * Removes every key in this file, including the login, address and cart entries, and commits
	 * the change. Afterwards each getter returns its default.
	 */
	public void deleteSharedPref() {
		prefsEditor.clear().commit();
	}
	
	// Landmark
			public void setLandmark(String Landmark) {
				prefsEditor.putString("Landmark", Landmark).commit();
			}

			public String getLandmark() {
				return appSharedPrefs.getString("Landmark", "");
			}
			// State
			public void setState(String State) {
				prefsEditor.putString("State", State).commit();
			}

			public String getState() {
				return appSharedPrefs.getString("State", "");
			}
			//cart
			public void setCart(String cart) {
				prefsEditor.putString("Cart", cart).commit();
			}
			public String getCart() {
				// The null default is what makes CartPreference.getFavorites return null when
				// nothing has been saved.
				return appSharedPrefs.getString("Cart", null);
			}	
}
