/*
 * Tests the orders tab and the order detail screen against the ShopServer that ShopTestCase starts
 * and points the app at. Each path signs in the demo customer, opens MainActivity the way Splash
 * does and switches to the orders tab, then reads the rows the adapters build. Cancelling goes
 * through an AlertDialog whose buttons the tests press, and the result is checked on the server
 * through shop.findOrder. orders() sets the main field, and open() and the tests read it
 * afterwards, so orders() must run before any next(main, ...).
 */
package com.nortevex.obrobex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends ShopTestCase {

	/**
	 * Null until orders() runs. It is the activity whose queued intent next() turns into the
	 * OrderDeatils under test.
	 */
	private MainActivity main;

	/**
	 * The demo user id "1" and logout status "False" are written to UserPreferences before home()
	 * starts Splash, so they are in place when the activities read them. The tab is pressed
	 * through click(), which settles, so the list's loading tasks have finished before the
	 * ListView is returned.
	 */
	private ListView orders() {
		signInDemo();
		main = home();
		click(main.findViewById(R.id.orders_tab));
		return main.findViewById(R.id.order_listView);
	}

	/**
	 * Calls orders() each time, so each call signs in again and builds a new Splash and
	 * MainActivity chain. position indexes the rows in adapter order.
	 */
	private OrderDeatils open(int position) {
		click(row(orders(), position).findViewById(R.id.order_details_btn));
		return next(main, OrderDeatils.class);
	}

	/**
	 * Casts, so an id that is not a TextView throws ClassCastException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The circles' backgrounds as g(reen), n (gray) or r(ed), then the final status text. */
	private static String circles(View v) {
		// Gets one letter per circle, always in the order blue, orange, green. For example, "gnn"
		// means only the first circle has the green background. getCreatedFromResId gives the
		// drawable resource a background was inflated from, and "?" marks a resource other than
		// the three listed.
		String s = "";
		for (int id : new int[] { R.id.blue_circle, R.id.orange_circle, R.id.green_circle }) {
			int res = shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
			s += res == R.drawable.bg_circle_green ? "g" : res == R.drawable.bg_circle_gray ? "n" : res == R.drawable.bg_circle_red ? "r" : "?";
		}
		return s + " " + text(v, R.id.status_final);
	}

	/**
	 * Leaves the dialog open so answer() can press one of its buttons.
	 */
	private String cancel(OrderDeatils details) {
		click(details.findViewById(R.id.order_cancel_btn));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Settles after the press so that any request the button sends, and its toast, are done before
	 * the test reads the server's state.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	@Test
	public void ordersListStatusesAndAPendingOrderOpensAndCancels() {
		ListView list = orders();
		assertEquals(4, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("100000001", text(first, R.id.order_id));
		assertEquals("2026-11-02 10:15:00", text(first, R.id.order_date));
		assertEquals("Rs. 162.0", text(first, R.id.order_amount));
		assertEquals("pending", text(first, R.id.order_status));
		// Pending shows "gnn", processing shows "ggn" and complete shows "ggg". Only the canceled
		// order turns every circle red and changes the final text from "Complete" to "Canceled".
		assertEquals("gnn Complete", circles(first));
		assertEquals("ggn Complete", circles(row(list, 1)));
		assertEquals("ggg Complete", circles(row(list, 2)));
		assertEquals("rrr Canceled", circles(row(list, 3)));

		click(first.findViewById(R.id.order_details_btn));
		OrderDeatils details = next(main, OrderDeatils.class);
		assertEquals("Rs. 162.0", text(details.getWindow().getDecorView(), R.id.order_amount));
		assertEquals("gnn Complete", circles(details.getWindow().getDecorView()));
		ListView lines = details.findViewById(R.id.deatil_listView);
		assertEquals(3, lines.getAdapter().getCount());
		View line = row(lines, 0);
		// The five fields are joined with single spaces so that one string checks number, name,
		// quantity, price and count. The line is 2 at 40, giving 80.
		assertEquals("1. Spinach 500 g 40 2 = 80", text(line, R.id.item_number_tv) + " " + text(line, R.id.item_name_tv) + " "
				+ text(line, R.id.qwantity_tv) + " " + text(line, R.id.price_tv) + " " + text(line, R.id.no_of_item_tv));

		assertEquals("Are you sure you want to proceed with cancelling this order?", cancel(details));
		// The negative button must leave the order pending on the server.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("pending", shop.findOrder("100000001").status());
		cancel(details);
		// After the second dialog, the positive button leads ShopServer.cancel to change the
		// status from pending to "canceled". It answers "Order 100000001 has been cancelled.",
		// which the toast shows.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("canceled", shop.findOrder("100000001").status());
		assertEquals("Order 100000001 has been cancelled.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyAPendingOrderCanBeCancelled() {
		// No button is pressed here, and each of these texts differs from every reply
		// ShopServer.cancel builds. So the app chooses them from the order's status, and the later
		// status checks confirm that nothing changed.
		assertEquals("Your order is already out for Delivery, pls call us if you have any queries. \nRgds, \nTeam FreshCart.", cancel(open(1)));
		assertEquals("Your order has already been Delivered and Completed. \nRgds, \nTeam FreshCart.", cancel(open(2)));
		assertEquals("This order has already been cancelled. \nRgds, \nTeam FreshCart.", cancel(open(3)));
		assertEquals("processing", shop.findOrder("100000002").status());
		assertEquals("complete", shop.findOrder("100000003").status());
	}

	@Test
	public void ordersAndCancellingWithoutTheShopShowNoResponse() {
		ListView list = orders();
		click(row(list, 0).findViewById(R.id.order_details_btn));
		// Stopping the HTTP server makes every later request through the proxy fail.
		shop.stop();
		click(main.findViewById(R.id.orders_tab));
		assertEquals("No Response!", ShadowToast.getTextOfLatestToast());
		// The details intent was queued by the click before the stop, so it can still be started
		// here.
		OrderDeatils details = next(main, OrderDeatils.class);
		// Clears earlier toasts so the last assertion passes only on a toast raised by this
		// cancel.
		ShadowToast.reset();
		cancel(details);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("No Response!", ShadowToast.getTextOfLatestToast());
	}
}
