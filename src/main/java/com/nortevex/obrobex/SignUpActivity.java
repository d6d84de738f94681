/*
 * Hosts the account screen: tabs switch between a sign-in form and a registration form, and a
 * panel shows the stored profile once signed in. Setup runs from onCreateOptionsMenu rather than
 * onCreate; after that, onClick validates input and starts one of three AsyncTasks. Those tasks
 * take postUrl and postValue as input and write jsonArr, jsonObj or smsResult as output; the
 * caller sets the input before execute, and onPostExecute reads the output. A successful sign-in
 * saves the returned profile to UserPreferences and returns result code 1 to the caller, while
 * back navigation returns 2. A successful registration switches to the sign-in tab and requests a
 * welcome SMS.
 */
package com.nortevex.obrobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {
	private TextView login_tv, register_tv, forget_pw_li_tv;
	private EditText email_li_et, passward_li_et;
	private EditText r_firstName_et, r_lastName_et, r_email_et, r_mobile_et,
			r_landmark_et, r_city_et, r_state_et, r_pincode_et;
	private EditText r_passward_et, r_conPass_et, r_street_et;
	private Button log_in_btn, create_ac_btn, logout_btn;
	private FrameLayout sign_in_fr, register_fr, da_address_fr;
	private TextView da_name_tv, da_email_tv, da_mobile_tv, da_address_tv;
	private TableRow option_tr;
	/* Json Parsing variable */
	private JSONObject jsonObj;
	/**
	 * Shared by the sign-in and sign-up tasks: each writes jsonArr in doInBackground and reads it,
	 * then jsonObj, in onPostExecute.
	 */
	private JSONArray jsonArr;
	private LinearLayout Progress;

	/* WebService Post Data variable */
	private String postUrl, postValue;

	EmailValidator validate;
	private CustomAlert alert;
	UserPreferences pref;
	/**
	 * Status holds the stored logout flag: "True" means signed out, and any other non-null value
	 * means signed in. smsResult is the raw SMS reply, or null if the request threw.
	 */
	private String Status, smsResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here. View lookup, listeners, validate and alert are all set up
		// in onCreateOptionsMenu, so they are null until the menu has been created.
		setContentView(R.layout.activity_sign_up);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sign_up, menu);
		SetActionBarHome();
		// initElements must run before invokeUserPref, which changes the visibility of the frames
		// that initElements looks up.
		initElements();
		addListener();
		invokeUserPref();
		return true;
	}

	private void SetActionBarHome() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	private void invokeUserPref() {
		this.pref = new UserPreferences(getApplicationContext());
		this.Status = pref.getLogoutStatus();
		validate = new EmailValidator();
		alert = new CustomAlert();
		// A null flag is handled like "True": the profile panel stays hidden and the forms remain.
		if (this.Status != null) {
			if (this.Status.equals("True")) {
				da_address_fr.setVisibility(View.GONE);
			} else {
				da_address_fr.setVisibility(View.VISIBLE);
				sign_in_fr.setVisibility(View.GONE);
				register_fr.setVisibility(View.GONE);
				option_tr.setVisibility(View.GONE);
				// Signed in: both forms and the tab row are hidden, and the saved profile is shown
				// with one address part per line.
				da_name_tv
						.setText(pref.getUserName() + " " + pref.getUserLastName());
				da_email_tv.setText(pref.getUserMail());
				da_mobile_tv.setText(pref.getUserMobile());
				da_address_tv.setText(pref.getUserStreet() + "\n"
						+ pref.getLandmark() + "\n" + pref.getUserCity()
						+ "\n" + pref.getState() + "\n"
						+ pref.getUserPincode());
			}
		} else {
			da_address_fr.setVisibility(View.GONE);
		}
	}

	private void initElements() {
		this.login_tv = (TextView) findViewById(R.id.login_textView);
		this.register_tv = (TextView) findViewById(R.id.register_textView);
		this.sign_in_fr = (FrameLayout) findViewById(R.id.login_frame);
		this.register_fr = (FrameLayout) findViewById(R.id.register_frame);
		this.da_address_fr = (FrameLayout) findViewById(R.id.address_frame);
		this.option_tr = (TableRow) findViewById(R.id.option_tableRow);
		this.Progress = (LinearLayout) findViewById(R.id.HeaderProgress);
		this.log_in_btn = (Button) findViewById(R.id.login_button);
		this.create_ac_btn = (Button) findViewById(R.id.creat_ac_btn);
		this.logout_btn = (Button) findViewById(R.id.logout_button);
		this.forget_pw_li_tv = (TextView) findViewById(R.id.forget_textView);

		this.da_name_tv = (TextView) findViewById(R.id.da_name_tv);
		this.da_email_tv = (TextView) findViewById(R.id.da_email_tv);
		this.da_mobile_tv = (TextView) findViewById(R.id.da_mobile_tv);
		this.da_address_tv = (TextView) findViewById(R.id.da_address_tv);

		this.email_li_et = (EditText) findViewById(R.id.email_et);
		this.passward_li_et = (EditText) findViewById(R.id.password_et);

		// The register form starts hidden, so sign-in is the default tab.
		register_fr.setVisibility(View.GONE);
		this.r_firstName_et = (EditText) findViewById(R.id.firstName_et);
		this.r_lastName_et = (EditText) findViewById(R.id.lastName_et);
		this.r_email_et = (EditText) findViewById(R.id.email_et_reg);
		this.r_mobile_et = (EditText) findViewById(R.id.phone_et);
		this.r_passward_et = (EditText) findViewById(R.id.password_et_reg);
		this.r_conPass_et = (EditText) findViewById(R.id.con_pw_et);
		this.r_street_et = (EditText) findViewById(R.id.street_et);
		this.r_landmark_et = (EditText) findViewById(R.id.landmark_et);
		this.r_city_et = (EditText) findViewById(R.id.city_et);
		this.r_state_et = (EditText) findViewById(R.id.state_et);
		this.r_pincode_et = (EditText) findViewById(R.id.pincode_et);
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
		// Views are matched by id. The two tab labels are also recolored, with green marking the
		// active tab.
		if (login_tv.getId() == v.getId()) {
			sign_in_fr.setVisibility(View.VISIBLE);
			register_fr.setVisibility(View.GONE);
			login_tv.setTextColor(Color.GREEN);
			register_tv.setTextColor(Color.BLACK);
		} else if (register_tv.getId() == v.getId()) {
			sign_in_fr.setVisibility(View.GONE);
			register_fr.setVisibility(View.VISIBLE);
			login_tv.setTextColor(Color.BLACK);
			register_tv.setTextColor(Color.GREEN);
		} else if (log_in_btn.getId() == v.getId()) {
			// Sign-in needs an address accepted by EmailValidator and a password of at least two
			// characters.
			if (validate.validate(getEmail()) && getPassword().length() > 1) {
				SignIn();
			} else {
				Toast.makeText(getApplicationContext()
						, "Please Enter Valid Email and Password!",
						Toast.LENGTH_SHORT).show();
			}
		} else if (logout_btn.getId() == v.getId()) {
			SignOut();
		} else if (create_ac_btn.getId() == v.getId()) {
			// Registration is checked in stages, each with its own message. First and last name
			// and street need at least two characters. The email must validate and the phone must
			// be exactly ten characters. The password needs two or more characters and must equal
			// the confirmation. The pincode must be exactly six characters. Only lengths are
			// counted, so "a1" is enough for a first name.
			if (getFirstName().length() > 1 && getLastName().length() > 1
					&& getStreet().length() > 1) {
				if (validate.validate(getEmailReg())
						&& getMobile().length() == 10) {
					if (getPasswordReg().length() > 1
							&& getPasswordReg()
									.equals(getConPasswordReg())) {
						if (getPincode().length() == 6) {
							SignUp();
						} else {
							Toast.makeText(getApplicationContext(),"Please Enter Correct Pincode!",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),"Please Enter Correct Password!",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),"Please Enter Valid Email & 10 Digit Phone Number!",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),"Please Enter Valid Values!",Toast.LENGTH_SHORT).show();
			}
		} else if (forget_pw_li_tv.getId() == v.getId()) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://grocer.example/customer/account/login/"));
			startActivity(browserIntent);
		}
	}

	private void SignIn() {
		// Sign-in and sign-up post to this same endpoint, differing only in the form fields they
		// send.
		this.postUrl = "http://grocer.example/webservices.php";
		// Values are URL-encoded so that a & or = typed in a field cannot split the body; for
		// example, a b&c becomes a+b%26c.
		this.postValue = "email=" + encode(getEmail()) + "&password=" + encode(getPassword());
		new getSignIn().execute();
	}

	private void SignUp() {
		this.postUrl = "http://grocer.example/webservices.php";
		this.postValue = "name="
				+ encode(getFirstName()) + "&email=" + encode(getEmailReg()) + "&password="
				+ encode(getPasswordReg()) + "&lname=" + encode(getLastName()) + "&telephone="
				+ encode(getMobile()) + "&streetadd=" + encode(getStreet()) + "&landmark="
				+ encode(getLandmark()) + "&city=" + encode(getCity()) + "&state=" + encode(getState())
				+ "&pin=" + encode(getPincode());
		new getSignUp().execute();
	}

	// Encodes a value for use as a URL query or form body parameter
	private String encode(String value) {
		try {
			// Java platforms are required to support UTF-8, so the fallback of returning the raw
			// value is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void SignOut() {
		// Only the logout flag changes, and the stored profile values stay in preferences.
		// invokeUserPref reads this flag to pick the screen the next time the menu is created.
		pref.setLogoutStatus("True");
		da_address_fr.setVisibility(View.GONE);
		option_tr.setVisibility(View.VISIBLE);
		sign_in_fr.setVisibility(View.VISIBLE);
	}

	public void SignInComplete() {
		Intent in = new Intent();
		in.putExtra("result", "login");
		// Result code 1 with result=login tells the calling activity that a sign-in finished;
		// onBackPressed sends code 2 instead.
		setResult(1, in);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Returns true for every item, whether or not it was the home button.
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		// The result is set before the activity finishes so the caller receives code 2, and the
		// slide animation is applied after finish.
		setResult(2, in);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private String getEmail() {
		return email_li_et.getText().toString();
	}

	public void SetAllDetails() {
		sign_in_fr.setVisibility(View.GONE);
		register_fr.setVisibility(View.GONE);
		da_address_fr.setVisibility(View.VISIBLE);
		option_tr.setVisibility(View.GONE);
		da_name_tv.setText(pref.getUserName() + " " + pref.getUserLastName());
		da_email_tv.setText(pref.getUserMail());
		da_mobile_tv.setText(pref.getUserMobile());
		// removeNull turns missing stored parts into empty lines instead of the text null.
		da_address_tv.setText(removeNull(pref.getUserStreet())+"\n"
				+ removeNull(pref.getLandmark()) + "\n" + removeNull(pref.getUserCity())+"\n"
				+ removeNull(pref.getState()) + "\n"+ removeNull(pref.getUserPincode()));
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	private String removeNull(String value){
		if (value == null) {
			return "";
		}else {
			return value;
		}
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

	private void sendSMSonOrder() {
		// Only the message is encoded. The mobile number is appended to the URL as typed in the
		// registration form, and the request is sent with an empty body.
		String smsMsg = encode("Welcome & Thank You For Registering on GreenBasket. Enjoy Shopping!");
		postUrl = "http://www.smscountry.com/SMSCwebservice_Bulk.aspx?User=YOUR_SMS_USER&passwd=YOUR_SMS_PASSWORD&mobilenumber="
				+ getMobile()
				+ "&message="
				+ smsMsg
				+ "&sid=SMSCountry&mtype=N&DR=Y";
		this.postValue = "";
		new SMSonOrder().execute();
	}

	// Calling webservice for SMS
	public class SMSonOrder extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				WSMain service = new WSMain();
				smsResult = service.getRawResult(postValue, postUrl);
			} catch (Exception e) {
				smsResult = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Only a failed request is reported; the text of any reply is not examined.
				if (smsResult == null) {
					Toast.makeText(getApplicationContext(), "No Response!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	// Fetch Sign Up result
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
					// The reply's first element carries status and, on failure, the message in its
					// result field.
					jsonObj = (JSONObject) jsonArr.get(0);
					String status = jsonObj.getString("status");
					// This is an exact, case-sensitive match on "true", whereas sign-in uses
					// equalsIgnoreCase.
					if (status.equals("true")) {
						try {
							alert.getAlert("You are Registered Successfully ,Please Sign In with your Id and Password to countinue your shopping.",SignUpActivity.this);
							sign_in_fr.setVisibility(View.VISIBLE);
							register_fr.setVisibility(View.GONE);
							login_tv.setTextColor(Color.GREEN);
							register_tv.setTextColor(Color.BLACK);
							// This runs on the UI thread after this task's background work is
							// done, so reusing postUrl and postValue for the SMS request does not
							// affect this task.
							sendSMSonOrder();
						} catch (Exception e) {
							alert.getAlert(status,SignUpActivity.this);
						}
					} else {
						// A rejected registration shows the reply's result field.
						alert.getAlert(jsonObj.getString("result"),SignUpActivity.this);
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Response!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "No Response!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// Checking User's Sign In
	public class getSignIn extends AsyncTask<String, Void, Void> {
		String str;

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
					jsonObj = (JSONObject) jsonArr.get(0);
					// The status is compared ignoring case, so True or TRUE also count as success.
					if (jsonObj.getString("status").equalsIgnoreCase("true")) {
						try {
							// getString throws if a key is missing, which jumps to the inner catch
							// and shows the message field. Setters that already ran keep the
							// values they stored.
							pref.setUserId(jsonObj.getString("CustomerId"));
							pref.setUserName(jsonObj.getString("FirstName"));
							pref.setUserLastName(jsonObj.getString("LasttNm"));
							pref.setUserMobile(jsonObj.getString("telephone"));
							pref.setUserStreet(jsonObj.getString("street"));
							pref.setLandmark(jsonObj.getString("landmark"));
							pref.setUserCity(jsonObj.getString("city"));
							pref.setState(jsonObj.getString("state"));
							pref.setUserPincode(jsonObj.getString("postcode"));
							// The email comes from the sign-in field, not from the reply.
							pref.setUserMail(getEmail());
							// "False" marks the user as signed in, so invokeUserPref will show the
							// profile panel.
							pref.setLogoutStatus("False");
							SetAllDetails();
							// Finishes with result code 1, so the details just filled in by
							// SetAllDetails are visible only until the activity closes.
							SignInComplete();
						} catch (Exception e) {
							alert.getAlert(jsonObj.getString("message"),SignUpActivity.this);
						}
					} else {
						// A rejected sign-in shows the reply's message field.
						alert.getAlert(jsonObj.getString("message"),SignUpActivity.this);
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Response!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "No Response!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
