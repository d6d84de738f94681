package com.nortevex.obrobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.payUMoney.sdk.entity.Issuer;

import info.obrobex.adapter.PageAdapter;
import info.obrobex.utility.ConnectionDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ContactAndMiscTest extends ShopTestCase {

	private MainActivity main;

	private MainActivity main() {
		main = next(start(Splash.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
		return main;
	}

	private void contact() {
		shadowOf(main()).getNextStartedActivity();
		click(main.findViewById(R.id.contact_tab));
	}

	private void form(String name, String mail, String phone, String message) {
		((TextView) main.findViewById(R.id.Name_et)).setText(name);
		((TextView) main.findViewById(R.id.email_et_reg)).setText(mail);
		((TextView) main.findViewById(R.id.phone_et)).setText(phone);
		((TextView) main.findViewById(R.id.message_et)).setText(message);
		click(main.findViewById(R.id.Submit_btn));
	}

	/** The e-mail a started chooser wraps, checked to go to the shop's address. */
	private Intent mail() {
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "care@obrobex.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return mail;
	}

	@Test
	public void contactUsMailsCallsAndSendsTheFeedbackForm() {
		contact();
		click(main.findViewById(R.id.mail_send));
		mail();
		form("Asha", "asha@example.com", "9876543210", "Great veg");
		assertEquals("Name : Asha\nEmail : asha@example.com\nPhone : 9876543210\nMessage : Great veg",
				mail().getStringExtra(Intent.EXTRA_TEXT));
		click(main.findViewById(R.id.call));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:09000000000", call.getDataString());
	}

	@Test
	public void feedbackWithABadFieldIsRefused() {
		contact();
		String[][] bad = { { "A", "asha@example.com", "9876543210", "Great" }, { "Asha", "asha@", "9876543210", "Great" },
				{ "Asha", "asha@example.com", "987654321", "Great" }, { "Asha", "asha@example.com", "9876543210", "Hi" } };
		for (String[] f : bad) {
			ShadowToast.reset();
			form(f[0], f[1], f[2], f[3]);
			assertEquals(Arrays.toString(f), "Please Enter Correct Details!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void bannerClosesOnItsCancelButton() {
		BannerActivity banner = next(main(), BannerActivity.class);
		click(banner.findViewById(R.id.cancle_imageButton));
		assertTrue(banner.isFinishing());
	}

	@Test
	public void pageAdapterLoadsItsRowsBehindTheLoadingRow() {
		ArrayList<String[]> rows = new ArrayList<>();
		rows.add(new String[] { "Spinach", "101", "40.00", "spinach.jpg" });
		rows.add(new String[] { "Coriander", "102", "20.00", "coriander.jpg" });
		HashMap<String, ArrayList<String>> qty = new HashMap<>();
		qty.put("101", new ArrayList<>(Arrays.asList("500 g")));
		qty.put("102", new ArrayList<>(Arrays.asList("100 g")));
		PageAdapter pages = new PageAdapter(RuntimeEnvironment.getApplication(), rows, R.layout.genre_list_row, R.layout.progress_dialog, qty);
		assertEquals(1, pages.getCount());
		assertNull(pages.getView(0, null, null).findViewById(R.id.item_name_tv));
		await("rows not loaded", () -> pages.getCount() == 2 && pages.getView(1, null, null).findViewById(R.id.item_name_tv) != null);
		TextView name = pages.getView(1, null, null).findViewById(R.id.item_name_tv);
		assertEquals("Coriander", name.getText().toString());
		assertEquals("100 g", ((TextView) pages.getView(1, null, null).findViewById(R.id.qwantity_tv)).getText().toString());
	}

	@Test
	public void issuerIsFoundByItsExactName() {
		assertEquals(Issuer.VISA, Issuer.getIssuer("VISA"));
		assertEquals(Issuer.UNKNOWN, Issuer.getIssuer("visa"));
	}

	@Test
	public void connectionDetectorTellsAConnectedNetworkFromNone() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		ConnectionDetector detector = new ConnectionDetector(app);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_MOBILE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI));
		assertFalse(detector.isConnectingToInternet());
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI));
		assertTrue(detector.isConnectingToInternet());
		cm.setDefaultNetworkActive(false);
		assertFalse(detector.isConnectingToInternet());
	}

	private static NetworkInfo info(NetworkInfo.State state, int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
	}
}
