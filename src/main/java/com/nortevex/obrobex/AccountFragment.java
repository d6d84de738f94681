/*
 * Runs the account screen: a sign-in panel, a registration panel and an address panel that shows
 * the stored profile, with one panel visible at a time. onCreateView finds the views, attaches the
 * listeners and then reads UserPreferences to pick the starting panel. A click on the sign-in or
 * create-account button validates the input, builds a form-encoded body into the shared postUrl
 * and postValue fields, and starts an AsyncTask. That task posts through WSMain, parks the reply
 * in jsonArr, and on the UI thread either saves the profile and shows it, or shows the server's
 * message.
 */
package com.nortevex.obrobex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.utility.CustomAlert;
import info.obrobex.utility.EmailValidator;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance acts as the click listener for every clickable view, and onClick tells them apart
 * by comparing view ids.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

	private TextView login_tv, register_tv ,forget_pw_li_tv;
	private FrameLayout sign_in_fr, register_fr , da_address_fr;
	private TableRow option_tr;
	private Button log_in_btn, create_ac_btn , logout_btn;
	
	private LinearLayout Progress ;
	
	private CustomAlert alert;
	/**
	 * Filled by SignIn or SignUp right before a task starts; doInBackground reads them, so they
	 * must be set before execute.
	 */
	private String postUrl, postValue;
	private JSONObject jsonObj;
	/**
	 * Written by a task's doInBackground and read by its onPostExecute; null there means the
	 * request threw.
	 */
	private JSONArray jsonArr;
	
	UserPreferences pref;
	
	private EditText email_li_et, passward_li_et , r_firstName_et , r_lastName_et , r_email_et ,r_mobile_et,
					 r_passward_et , r_conPass_et, r_street_et , r_landmark_et , r_city_et , r_state_et ,r_pincode_et ;
			
	
	private TextView da_name_tv , da_email_tv , da_mobile_tv , da_address_tv ;
	/**
	 * "True" is written on sign-out and "False" after a successful sign-in; null means no sign-in
	 * has been recorded.
	 */
	private String Status ;
	EmailValidator validate ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account, container,
				false);
		// Views must be found first, because addListener and invokeUserPref dereference them.
		initElements(rootView) ;
		addListener() ;
		invokeUserPref() ;
		return rootView;
	}
	
	
	
	/**
	 * Picks the starting panel from the stored logout status, and creates the validator and alert
	 * helper that onClick and the tasks use later.
	 */
	private void invokeUserPref() {
		pref = new UserPreferences(getActivity()) ;
		Status = pref.getLogoutStatus() ;
		validate = new EmailValidator();
		alert = new CustomAlert() ;
		// Both null and "True" hide the address panel and leave the sign-in panel showing; any
		// other value counts as signed in.
		if(Status != null){
			if(Status.equals("True")){
				da_address_fr.setVisibility(View.GONE) ;
			}else{
			da_address_fr.setVisibility(View.VISIBLE) ;
			sign_in_fr.setVisibility(View.GONE) ;
			register_fr.setVisibility(View.GONE) ;
			option_tr.setVisibility(View.GONE) ;
			
			da_name_tv.setText(pref.getUserName() + " " + pref.getUserLastName() ) ;
			da_email_tv.setText(pref.getUserMail()) ;
			da_mobile_tv.setText(pref.getUserMobile()) ;
			
			// Null parts become the text "null", and only those that follow a comma are removed.
			// For example, street "MG Road" with a null landmark gives "MG Road ,null", which
			// becomes "MG Road ".
			String address = (pref.getUserStreet() + " ," + pref.getLandmark() + "\n"+ pref.getUserCity() +" ,"+ pref.getState() + "\n"+ pref.getUserPincode()).replace(",null", "") ;
			da_address_tv.setText(address) ;
			}
		}else{da_address_fr.setVisibility(View.GONE) ;}
		

	}



	private void initElements(View rootView) {
		
		login_tv = (TextView) rootView.findViewById(R.id.login_textView) ;
		register_tv = (TextView) rootView.findViewById(R.id.register_textView) ;
		sign_in_fr = (FrameLayout) rootView.findViewById(R.id.login_frame) ;
		register_fr = (FrameLayout) rootView.findViewById(R.id.register_frame) ;
		da_address_fr = (FrameLayout) rootView.findViewById(R.id.address_frame) ;
		option_tr = (TableRow) rootView.findViewById(R.id.option_tableRow) ;
		Progress = (LinearLayout) rootView.findViewById(R.id.HeaderProgress) ;
		
		log_in_btn = (Button) rootView.findViewById(R.id.login_button) ;
		create_ac_btn = (Button) rootView.findViewById(R.id.creat_ac_btn) ;
		logout_btn = (Button) rootView.findViewById(R.id.logout_button) ;
		forget_pw_li_tv = (TextView) rootView.findViewById(R.id.forget_textView) ;
		
		da_name_tv = (TextView) rootView.findViewById(R.id.da_name_tv) ;
		da_email_tv = (TextView) rootView.findViewById(R.id.da_email_tv) ;
		da_mobile_tv = (TextView) rootView.findViewById(R.id.da_mobile_tv) ;
		da_address_tv = (TextView) rootView.findViewById(R.id.da_address_tv) ;
		
		
		email_li_et = (EditText) rootView.findViewById(R.id.email_et) ;
		passward_li_et = (EditText) rootView.findViewById(R.id.password_et) ;
		// Registration starts hidden, so the sign-in panel is what shows first.
		register_fr.setVisibility(View.GONE) ;
		
		r_firstName_et = (EditText) rootView.findViewById(R.id.firstName_et) ;
		r_lastName_et = (EditText) rootView.findViewById(R.id.lastName_et) ;
		r_email_et = (EditText) rootView.findViewById(R.id.email_et_reg) ;
		r_mobile_et = (EditText) rootView.findViewById(R.id.phone_et) ;
		r_passward_et = (EditText) rootView.findViewById(R.id.password_et_reg) ;
		r_conPass_et = (EditText) rootView.findViewById(R.id.con_pw_et) ;
		
		r_street_et = (EditText) rootView.findViewById(R.id.street_et) ;
		r_landmark_et = (EditText) rootView.findViewById(R.id.landmark_et) ;
		r_city_et = (EditText) rootView.findViewById(R.id.city_et) ;
		r_state_et = (EditText) rootView.findViewById(R.id.state_et) ;
		r_pincode_et = (EditText) rootView.findViewById(R.id.pincode_et) ;
	}

	private void addListener() {
		login_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		log_in_btn.setOnClickListener(this);
		create_ac_btn.setOnClickListener(this);
		logout_btn.setOnClickListener(this);
		forget_pw_li_tv.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {

		// The two tab labels switch panels, and the active one is coloured green.
		if (login_tv.getId() == v.getId()) {
			sign_in_fr.setVisibility(View.VISIBLE);
			register_fr.setVisibility(View.GONE);
			login_tv.setTextColor(Color.GREEN);
			register_tv.setTextColor(Color.BLACK);
			
			
		}else if (register_tv.getId() == v.getId()) {
			sign_in_fr.setVisibility(View.GONE);
			register_fr.setVisibility(View.VISIBLE);
			login_tv.setTextColor(Color.BLACK);
			register_tv.setTextColor(Color.GREEN);
			
		}else if (log_in_btn.getId() == v.getId()) {
			// Needs an address that EmailValidator accepts and a password of at least 2
			// characters; otherwise no request is sent.
			if (validate.validate(getEmail()) && getPassword().length() > 1){
				SignIn() ;			
			}else{
				Toast.makeText(getActivity(), "Please Enter Valid Email and Password!", Toast.LENGTH_SHORT).show() ;
			}
		}else if (logout_btn.getId() == v.getId()) {
			SignOut();
		}else if (create_ac_btn.getId() == v.getId()) {
			// The checks run in order, and the first failure picks the toast. First and last name
			// and street need 2 or more characters, the email must validate, the mobile must be
			// exactly 10 characters, the password needs 2 or more and must equal the confirmation,
			// and the pincode must be exactly 6 characters. Landmark, city and state are not
			// checked.
			if (getFirstName().length() > 1 && getLastName().length() > 1 && getStreet().length() > 1) {
				if (validate.validate(getEmailReg()) && getMobile().length() == 10) {
					if (getPasswordReg().length() > 1 && getPasswordReg().equals(getConPasswordReg())) {
						if (getPincode().length() == 6) {
							SignUp() ;
						} else
							Toast.makeText(getActivity(),
								"Please Enter Correct Pincode!", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(getActivity(),
								"Please Enter Correct Password!", Toast.LENGTH_SHORT)
								.show();
				} else
					Toast.makeText(getActivity(),
							"Please Enter Valid Email & 10 Digit Phone Number!" ,Toast.LENGTH_SHORT)
							.show();
			} else
				Toast.makeText(getActivity(), "Please Enter Valid Values!" ,Toast.LENGTH_SHORT)
						.show();}
		else if (forget_pw_li_tv.getId() == v.getId()) {
			// Password recovery is not handled in the app: it opens the store's customer login
			// page in a browser.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/customer/account/login/"));
				startActivity(browserIntent);
			}
		}
	
	private void SignIn() {
		postUrl = "http://store.example/webservices.php" ;
		// Each value is percent-encoded with Uri.encode, so characters such as & or = in a
		// password cannot split the body.
		postValue = "email="+Uri.encode(getEmail())+"&password="+Uri.encode(getPassword()) ;
		new getSignIn().execute();
		}

	private void SignUp() {
		postUrl = "http://store.example/webservices.php" ;
		// Sign-up posts to the same endpoint as sign-in, and the two are told apart only by the
		// parameter names.
		postValue = "name="+Uri.encode(getFirstName())+"&email="+Uri.encode(getEmailReg())+"&password="+
					Uri.encode(getPasswordReg())+"&lname="+Uri.encode(getLastName())+"&telephone="+Uri.encode(getMobile())+"&streetadd="+Uri.encode(getStreet())+"&landmark="+
					Uri.encode(getLandmark())+"&city="+Uri.encode(getCity())+"&state="+Uri.encode(getState())+"&pin="+Uri.encode(getPincode()) ;
		new getSignUp().execute();	
	}
	
	/**
	 * Only the status flag changes; the stored profile fields stay, and the next sign-in
	 * overwrites them.
	 */
	private void SignOut() {
		pref.setLogoutStatus("True");
		da_address_fr.setVisibility(View.GONE) ;
		option_tr.setVisibility(View.VISIBLE) ;
		sign_in_fr.setVisibility(View.VISIBLE);
	}
	
	private String getEmail() {
		return email_li_et.getText().toString();
	}
	
	/**
	 * Unlike invokeUserPref, each address part goes on its own line and null parts become empty
	 * strings through removeNull.
	 */
	public void SetAllDetails() {
		sign_in_fr.setVisibility(View.GONE);
		register_fr.setVisibility(View.GONE);
		da_address_fr.setVisibility(View.VISIBLE);
		option_tr.setVisibility(View.GONE);
		
		da_name_tv.setText(pref.getUserName()+" "+pref.getUserLastName());
		da_email_tv.setText(pref.getUserMail());
		da_mobile_tv.setText(pref.getUserMobile());
		
		da_address_tv.setText(removeNull(pref.getUserStreet())+"\n"+removeNull(pref.getLandmark())+"\n"+removeNull(pref.getUserCity())
				+"\n"+removeNull(pref.getState())+"\n"+removeNull(pref.getUserPincode()));
	}
	
	private String removeNull(String replacement) {
		if(replacement==null)
		return "";
		else
		return replacement;
	}

	
	private String getPassword() { 
		return passward_li_et.getText().toString();
	}

	private String getFirstName() {
		return r_firstName_et.getText().toString();
	}
	private String getLastName() {
		return r_lastName_et.getText().toString();
	}
	private String getEmailReg() {
		return r_email_et.getText().toString();
	}
	private String getMobile() {
		return r_mobile_et.getText().toString();
	}
	private String getPasswordReg() {
		return r_passward_et.getText().toString();
	}
	private String getConPasswordReg() {
		return r_conPass_et.getText().toString();
	}
	private String getStreet() {
		return r_street_et.getText().toString();
	}
	private String getLandmark() {
		return r_landmark_et.getText().toString();
	}
	private String getCity() {
		return r_city_et.getText().toString();
	}
	private String getState() {
		return r_state_et.getText().toString();
	}
	private String getPincode() {
		return r_pincode_et.getText().toString();
	}

	



	/**
	 * Runs the sign-in request. The network call happens in doInBackground, and the UI is changed
	 * only in the pre- and post-execute callbacks on the main thread.
	 */
	public class getSignIn extends AsyncTask<String, Void, Void> {

		String status;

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
						// Only the first element of the reply is read; an empty array throws here
						// and is reported as "No Response!".
						jsonObj = (JSONObject) jsonArr.get(0);

						// The status text is compared without regard to case.
						if (jsonObj.getString("status").equalsIgnoreCase("true")) {
							try {
								
									// A missing key makes getString throw, which jumps to the
									// catch below, so the profile can be left partly written and
									// the server's message is shown.
									pref.setUserId(jsonObj.getString("CustomerId"));
									pref.setUserName(jsonObj.getString("FirstName"));
									pref.setUserLastName(jsonObj.getString("LasttNm"));
									pref.setUserMobile(jsonObj.getString("telephone"));
									pref.setUserStreet(jsonObj.getString("street"));
									pref.setLandmark(jsonObj.getString("landmark"));
									pref.setUserCity(jsonObj.getString("city"));
									pref.setState(jsonObj.getString("state"));
									pref.setUserPincode(jsonObj.getString("postcode"));
									// The email is taken from the login field, not from the reply.
									pref.setUserMail(getEmail());
									// Written before SetAllDetails so that a later onCreateView
									// also opens on the address panel.
									pref.setLogoutStatus("False");
								
									SetAllDetails() ;
							} catch (Exception e) {
								alert.getAlert(jsonObj.getString("message"), getActivity()) ;
							}
						} else
							alert.getAlert(jsonObj.getString("message"), getActivity()) ;
				} else
					Toast.makeText(getActivity(), "No Response!", Toast.LENGTH_LONG)
							.show();

			} catch (Exception e) {
				Toast.makeText(getActivity(), "No Response!", Toast.LENGTH_LONG).show();
			}

		}

	}
	
	/**
	 * Runs the registration request; success does not sign the user in and only switches back to
	 * the sign-in panel.
	 */
	public class getSignUp extends AsyncTask<String, Void, Void> {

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

				} 
			catch (Exception e) { jsonArr = null; }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			Progress.setVisibility(View.GONE);
			try {

				if (jsonArr != null) {
						jsonObj = (JSONObject) jsonArr.get(0);
							String status= jsonObj.getString("status");
							// Unlike sign-in, this comparison is case-sensitive, so "True" takes
							// the failure branch and shows the "result" field.
							if(status.equals("true")){
							try {
								
								alert.getAlert("You are Registered Successfully ,Please Sign In with your Id and Password to countinue your shopping." ,getActivity()) ;
								sign_in_fr.setVisibility(View.VISIBLE);
								register_fr.setVisibility(View.GONE);
								login_tv.setTextColor(Color.GREEN);
								register_tv.setTextColor(Color.BLACK);
							} catch (Exception e) {
								
								alert.getAlert(status ,getActivity()) ;
									}
							} else
								alert.getAlert(jsonObj.getString("result") ,getActivity()) ;
				} else
					Toast.makeText(getActivity(), "No Response!", Toast.LENGTH_LONG)
							.show();

			} catch (Exception e) {
				Toast.makeText(getActivity(), "No Response!", Toast.LENGTH_LONG).show();
			}
		}


	}
}
