package com.nortevex.obrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import info.obrobex.utility.UserPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ShopTestCase {

	private static final int[] FORM = { R.id.firstName_et, R.id.lastName_et, R.id.email_et_reg, R.id.phone_et, R.id.password_et_reg,
			R.id.con_pw_et, R.id.street_et, R.id.landmark_et, R.id.city_et, R.id.state_et, R.id.pincode_et };
	private static final String[] GOOD = { "Ravi", "Kumar", "ravi@shop.example", "9123456789", "secret1", "secret1", "5 Park Street",
			"Opp Mall & Bank", "Pune", "Maharashtra", "411002" };
	private final UserPreferences pref = new UserPreferences(RuntimeEnvironment.getApplication());

	/** MainActivity, started from Splash, showing the account tab. */
	private MainActivity account() {
		MainActivity main = home();
		click(main.findViewById(R.id.account_tab));
		return main;
	}

	private <T extends Activity> T fromPlaceOrder(int button, Class<T> type) {
		FinalPlaceOrder order = start(FinalPlaceOrder.class, new Intent());
		click(order.findViewById(button));
		return next(order, type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void signIn(Activity a, String email, String password) {
		((TextView) a.findViewById(R.id.email_et)).setText(email);
		((TextView) a.findViewById(R.id.password_et)).setText(password);
		click(a.findViewById(R.id.login_button));
	}

	/** Fills the registration form with good values, field i with value, and creates the account. */
	private void register(Activity a, int i, String value) {
		click(a.findViewById(R.id.register_textView));
		for (int f = 0; f < FORM.length; f++) {
			((TextView) a.findViewById(FORM[f])).setText(f == i ? value : GOOD[f]);
		}
		click(a.findViewById(R.id.creat_ac_btn));
	}

	private void assertNotInUrls(String secret) {
		assertTrue(shop.requestUris().stream().noneMatch(u -> u.contains(secret)));
	}

	private static void assertToast(String message) {
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void assertAlert(String message) {
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Registration rules; each case breaks one field of a good form (index, value, toast). */
	private void assertRegistrationRules(Activity a, Object... cases) {
		for (int c = 0; c < cases.length; c += 3) {
			register(a, (Integer) cases[c], (String) cases[c + 1]);
			assertToast((String) cases[c + 2]);
		}
		register(a, 2, "demo@shop.example");
		assertAlert("There is already an account with this email address.");
		assertTrue(shown(a, R.id.register_frame));
		assertEquals(0, shop.registeredCustomers().size());
	}

	@Test
	public void accountSignInShowsTheCustomerAndSignOutShowsTheSignInFormAgain() {
		MainActivity main = account();
		signIn(main, "demo@shop.example", "demo1234");
		assertTrue(shown(main, R.id.address_frame));
		assertFalse(shown(main, R.id.login_frame));
		assertEquals("Asha Rao", text(main, R.id.da_name_tv));
		assertEquals("demo@shop.example", text(main, R.id.da_email_tv));
		assertEquals("9876543210", text(main, R.id.da_mobile_tv));
		assertEquals("12 MG Road\nNear City Park\nPune\nMaharashtra\n411001", text(main, R.id.da_address_tv));
		assertNotInUrls("demo1234");

		click(main.findViewById(R.id.logout_button));
		assertTrue(shown(main, R.id.login_frame));
		assertFalse(shown(main, R.id.address_frame));
		assertEquals("True", pref.getLogoutStatus());
		click(main.findViewById(R.id.forget_textView));
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

		shop.stop();
		signIn(main, "demo@shop.example", "demo1234");
		assertToast("No Response!");
		assertFalse(shown(main, R.id.address_frame));
	}

	@Test
	public void accountRejectsAnInvalidEmailAndShowsTheServersWrongPasswordMessage() {
		MainActivity main = account();
		signIn(main, "demo.shop.example", "demo1234");
		assertToast("Please Enter Valid Email and Password!");
		signIn(main, "demo@shop.example", "wrong");
		assertAlert("Invalid login or password.");
		assertTrue(shown(main, R.id.login_frame));
	}

	@Test
	public void accountRegistersAndSwitchesToSignIn() {
		MainActivity main = account();
		register(main, -1, null);
		assertEquals("ravi@shop.example", shop.registeredCustomers().get(0).email());
		assertEquals("5 Park Street", shop.registeredCustomers().get(0).street());
		assertEquals("Opp Mall & Bank", shop.registeredCustomers().get(0).landmark());
		assertNotInUrls("secret1");
		assertTrue(shown(main, R.id.login_frame));
		assertFalse(shown(main, R.id.register_frame));
		assertAlert("You are Registered Successfully ,Please Sign In with your Id and Password to countinue your shopping.");
	}

	@Test
	public void accountRegistrationChecksEachField() {
		assertRegistrationRules(account(), 0, "R", "Please Enter Valid Values!", 3, "912345678", "Please Enter Valid Email & 10 Digit Phone Number!",
				5, "secret2", "Please Enter Correct Password!", 10, "41100", "Please Enter Correct Pincode!");
	}

	@Test
	public void signUpSignInEndsWithResult1AndBackWithResult2() {
		SignUpActivity signUp = fromPlaceOrder(R.id.register_btn, SignUpActivity.class);
		signIn(signUp, "demo@shop.example", "demo1234");
		assertTrue(signUp.isFinishing());
		assertEquals(1, shadowOf(signUp).getResultCode());
		assertEquals("1", pref.getUserId());

		SignUpActivity back = fromPlaceOrder(R.id.register_btn, SignUpActivity.class);
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(2, shadowOf(back).getResultCode());
	}

	@Test
	public void signUpRegistersAndSendsTheWelcomeSms() {
		SignUpActivity signUp = fromPlaceOrder(R.id.register_btn, SignUpActivity.class);
		register(signUp, -1, null);
		assertEquals("ravi@shop.example", shop.registeredCustomers().get(0).email());
		assertEquals("9123456789", shop.smsMessages().get(0).number());
		assertTrue(shop.smsMessages().get(0).message().startsWith("Welcome & Thank You For Registering"));
		assertNotInUrls("secret1");
		assertTrue(shown(signUp, R.id.login_frame));
		assertAlert("You are Registered Successfully ,Please Sign In with your Id and Password to countinue your shopping.");
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void signUpChecksSignInAndEachRegistrationField() {
		SignUpActivity signUp = fromPlaceOrder(R.id.register_btn, SignUpActivity.class);
		signIn(signUp, "", "demo1234");
		assertToast("Please Enter Valid Email and Password!");
		signIn(signUp, "demo@shop.example", "wrong");
		assertAlert("Invalid login or password.");
		assertFalse(signUp.isFinishing());
		assertRegistrationRules(signUp, 6, "5", "Please Enter Valid Values!", 2, "ravi@shop", "Please Enter Valid Email & 10 Digit Phone Number!",
				4, "secret2", "Please Enter Correct Password!", 10, "4110021", "Please Enter Correct Pincode!");
		assertEquals(0, shop.smsMessages().size());
	}

	@Test
	public void signinStoresTheCustomerAndEndsWithResult1() {
		SigninActivity signin = fromPlaceOrder(R.id.signin_btn, SigninActivity.class);
		signIn(signin, "demo@shop.example", "demo1234");
		assertEquals("1", pref.getUserId());
		assertEquals("Asha", pref.getUserName());
		assertEquals("9876543210", pref.getUserMobile());
		assertEquals("False", pref.getLogoutStatus());
		assertNotInUrls("demo1234");
		assertTrue(signin.isFinishing());
		assertEquals(1, shadowOf(signin).getResultCode());
	}

	@Test
	public void signinRejectsBadInputAndShowsTheServersWrongPasswordMessage() {
		SigninActivity signin = fromPlaceOrder(R.id.signin_btn, SigninActivity.class);
		signIn(signin, "demo@", "demo1234");
		assertToast("Please Enter Valid Email and Password!");
		ShadowToast.reset();
		signIn(signin, "demo@shop.example", "x");
		assertToast("Please Enter Valid Email and Password!");
		signIn(signin, "demo@shop.example", "wrong");
		assertAlert("Invalid login or password.");
		assertFalse(signin.isFinishing());
		assertEquals(null, pref.getLogoutStatus());
	}
}
