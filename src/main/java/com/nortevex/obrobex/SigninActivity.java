/*
 * Signs a user in against the shop web service. On a button tap it checks the email format and
 * that the password has at least two characters, then posts both on a background task. That task
 * writes the parsed reply into the shared jsonArr field, and onPostExecute reads it back on the UI
 * thread. When the reply's status is "true", the customer's details are copied into
 * UserPreferences and the activity ends with result code 1. Otherwise it shows the server's
 * message in an alert or a "No Response!" toast. The forgot-password text opens the shop's account
 * page in a browser.
 */
package com.nortevex.obrobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.utility.CustomAlert;
import info.obrobex.utility.EmailValidator;
import info.obrobex.utility.UserPreferences;
import info.obrobex.utility.WSMain;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigninActivity extends Activity implements View.OnClickListener {
	
	private EditText email_li_et,passward_li_et;
	private TextView forget_pw_li_tv;
	private CustomAlert alert;
	private Button log_in_btn;
	private LinearLayout  Progress;


	private JSONArray jsonArr;
	private JSONObject jsonObj;
	/**
	 * SignIn sets postUrl and postValue before each task starts, and doInBackground reads them;
	 * Status holds the logout status read from preferences at creation.
	 */
	private String postUrl, postValue, Status;

	EmailValidator validate;
	UserPreferences pref;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signin);


		initElements();
		addListener();
		// This runs after the listeners are set, but Android delivers clicks only after onCreate
		// returns, so pref, validate and alert exist before onClick uses them.
		invokeUserPref();
	}

	private void invokeUserPref() {
		pref = new UserPreferences(getApplicationContext());
		Status = pref.getLogoutStatus();

		validate = new EmailValidator();
		alert = new CustomAlert();
	}

	private void initElements() {
		Progress = (LinearLayout)findViewById(R.id.HeaderProgress);
		log_in_btn = (Button)findViewById(R.id.login_button);
		forget_pw_li_tv = (TextView)findViewById(R.id.forget_textView);
		email_li_et = (EditText)findViewById(R.id.email_et);
		passward_li_et = (EditText)findViewById(R.id.password_et);


	}

	private void addListener() {

		log_in_btn.setOnClickListener(this);
		forget_pw_li_tv.setOnClickListener(this);
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		if(log_in_btn.getId()==v.getId())
		{
			// Both checks must pass: length() > 1 rejects "a" but accepts "ab", so a password
			// needs at least two characters.
			if(validate.validate(getEmail())&&(getPassword().length()>1))
			{
				SignIn();
			}
			else
			{

				Toast.makeText(getApplicationContext(), "Please Enter Valid Email and Password!", Toast.LENGTH_SHORT).show();
			}
		}
		else if(forget_pw_li_tv.getId()==v.getId())
		{       
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/customer/account/login/"));
			startActivity(browserIntent);             
		}
	}

	private void SignIn() {

		postUrl = "http://shop.example/webservices.php";
		// Uri.encode escapes reserved characters, so a password such as "a&b=c" stays a single
		// form value instead of adding extra parameters.
		postValue = "email="+Uri.encode(getEmail())+"&password="+Uri.encode(getPassword());
		// Each valid tap starts a new task, and all tasks write the same jsonArr and jsonObj
		// fields.
		new getSignIn().execute();
	}

	private String getEmail() {
		String email = email_li_et.getText().toString();
		return email;
	}
	
	/**
	 * Result code 1 with the extra "result" set to "login" tells the calling activity that sign-in
	 * succeeded; finish then returns control to it.
	 */
	public void SignInComplete(){
		Intent in = new Intent();
		in.putExtra("result", "login");
	    setResult(1, in);
	    finish();
	}
	

	private String getPassword() {
		String password = passward_li_et.getText().toString();
		return password;
	}


	public class getSignIn extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			Progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {

				WSMain service = new WSMain();
				// This runs off the UI thread; any exception leaves jsonArr null, which
				// onPostExecute reports as "No Response!".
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

					// Only the first element is read; an empty array throws here, and the outer
					// catch shows "No Response!".
					jsonObj = (JSONObject) jsonArr.get(0);
					// The status comparison ignores case, so "TRUE" and "true" both count as
					// success.
					if (jsonObj.getString("status").equalsIgnoreCase("true")) {
						// A missing key makes getString throw partway through; setters that
						// already ran keep their values, and the server message is shown instead
						// of finishing.
						try{
							pref.setUserId(jsonObj.getString("CustomerId"));
							pref.setUserName(jsonObj.getString("FirstName"));
							pref.setUserLastName(jsonObj.getString("LasttNm"));
							pref.setUserMobile(jsonObj.getString("telephone"));
							pref.setUserStreet(jsonObj.getString("street"));
							pref.setLandmark(jsonObj.getString("landmark"));
							pref.setUserCity(jsonObj.getString("city"));
							pref.setState(jsonObj.getString("state"));
							pref.setUserPincode(jsonObj.getString("postcode"));
							// The stored email comes from the input field, not from the response.
							pref.setUserMail(getEmail());
							pref.setLogoutStatus("False");
							SignInComplete();
						}catch(Exception ex)
						{
							alert.getAlert(jsonObj.getString("message"), SigninActivity.this);
						}
					
					} else {

						alert.getAlert(jsonObj.getString("message"), SigninActivity.this);
					}

				} else {
					Toast.makeText(getApplicationContext(), "No Response!",Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "No Response!",Toast.LENGTH_LONG).show();
			}
		}
	}
}
