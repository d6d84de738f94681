package com.nortevex.obrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import info.obrobex.utility.CartPreference;
import info.obrobex.utility.UserPreferences;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class CheckoutTest extends ShopTestCase {

	private ItemsListActivity items;
	private Intent slotRequest;

	/** Two Spinach (45.00, sold at 40.00) and one Coriander (20.00) put in the cart on the Leafy Greens list, then "checkout". */
	private CheckOut checkout() {
		items = leafyGreens(home());
		ListView list = (ListView) items.findViewById(android.R.id.list);
		View spinach = row(list, 0).findViewById(R.id.plus_tv);
		click(spinach);
		click(spinach);
		click(row(list, 1).findViewById(R.id.plus_tv));
		click(items.findViewById(R.id.cart_checkout));
		return next(items, CheckOut.class);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String coupon(CheckOut checkout, String code) {
		type(checkout, R.id.coupon_et, code);
		click(checkout.findViewById(R.id.apply_code_btn));
		return ShadowToast.getTextOfLatestToast();
	}

	private FinalPlaceOrder placeOrder(CheckOut checkout) {
		click(checkout.findViewById(R.id.place_order_btn));
		return next(checkout, FinalPlaceOrder.class);
	}

	private void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Hands the started activity's result back to the one that asked for it. */
	private void answer(Activity caller, Intent request, Activity started) {
		shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private String confirm(FinalPlaceOrder order) {
		click(order.findViewById(R.id.confirm_btn));
		return ShadowToast.getTextOfLatestToast();
	}

	private TimeSlot slots(FinalPlaceOrder order) {
		click(order.findViewById(R.id.timeslot_btn));
		slotRequest = shadowOf(order).getNextStartedActivityForResult().intent;
		return start(TimeSlot.class, slotRequest);
	}

	private String pick(TimeSlot slots, int position) {
		shadowOf((ListView) slots.findViewById(R.id.time_listView)).performItemClick(position);
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Job 6: totals of the stored cart, a 10% coupon, and Place Order handing cart, payable and coupon on. */
	@Test
	public void checkoutTotalsTheCartAppliesACouponAndOpensPlaceOrder() {
		CheckOut checkout = checkout();
		assertEquals("110.0", text(checkout, R.id.total_amnt_tv));
		assertEquals("10.0", text(checkout, R.id.saved_amnt_tv));
		assertEquals("100.0", text(checkout, R.id.payble_txt));

		coupon(checkout, "FRESH10");
		assertEquals("Coupon FRESH10 applied: 10% off your order.", text(checkout, R.id.coupon_result_tv));
		assertEquals("20.0", text(checkout, R.id.saved_amnt_tv));
		assertEquals("90.0", text(checkout, R.id.payble_txt));

		click(checkout.findViewById(R.id.place_order_btn));
		Intent intent = shadowOf(checkout).getNextStartedActivity();
		assertEquals(FinalPlaceOrder.class.getName(), intent.getComponent().getClassName());
		assertEquals("90.0", intent.getStringExtra("amount"));
		assertEquals("FRESH10", intent.getStringExtra("coupon"));
		ArrayList<?> cart = (ArrayList<?>) intent.getSerializableExtra("cart");
		assertEquals(2, cart.size());
	}

	@Test
	public void checkoutTakesAFixedAmountCoupon() {
		CheckOut checkout = checkout();
		coupon(checkout, "SAVE25");
		assertEquals("35.0", text(checkout, R.id.saved_amnt_tv));
		assertEquals("75.0", text(checkout, R.id.payble_txt));
	}

	/** Too short and unknown coupon codes are refused and leave the payable amount; Place Order then passes "N/A". */
	@Test
	public void checkoutRefusesShortAndUnknownCoupons() {
		CheckOut checkout = checkout();
		assertEquals("Please Enter Valid Copon Code !", coupon(checkout, "F"));
		assertEquals("Coupon code \"BOGUS\" is not valid.", coupon(checkout, "BOGUS"));
		assertEquals("100.0", text(checkout, R.id.payble_txt));
		FinalPlaceOrder order = placeOrder(checkout);
		assertEquals("N/A", text(order, R.id.coupon_tv));
		assertEquals("100.0", text(order, R.id.amount_tv));
	}

	/** Job 7: signed out, sign in through SigninActivity, pick a free slot in TimeSlot and confirm. */
	@Test
	public void placeOrderSignsInPicksASlotAndPlacesTheOrder() {
		CheckOut checkout = checkout();
		coupon(checkout, "FRESH10");
		FinalPlaceOrder order = placeOrder(checkout);
		assertEquals("90.0", text(order, R.id.amount_tv));
		assertEquals("FRESH10", text(order, R.id.coupon_tv));
		assertEquals("Please Sign In or Register to place your order.", text(order, R.id.address_tv));

		click(order.findViewById(R.id.signin_btn));
		IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		SigninActivity signin = start(SigninActivity.class, request.intent);
		type(signin, R.id.email_et, "demo@shop.example");
		type(signin, R.id.password_et, "demo1234");
		click(signin.findViewById(R.id.login_button));
		answer(order, request.intent, signin);
		assertEquals(View.GONE, order.findViewById(R.id.signin_row).getVisibility());
		assertEquals("Asha Rao\n12 MG Road ,Near City Park\nPune ,Maharashtra\n411001\n9876543210", text(order, R.id.address_tv));

		TimeSlot slots = slots(order);
		pick(slots, 0);
		assertTrue(slots.isFinishing());
		answer(order, slotRequest, slots);
		assertEquals("2026-12-18 08:00-10:00\nFriday 8 AM - 10 AM", text(order, R.id.timeslot_tv));

		assertEquals("Your order 100000005 has been placed.", confirm(order));
		ShopServer.Order placed = shop.placedOrders().get(0);
		assertEquals("1", placed.customerId);
		assertEquals("90.0", placed.total);
		assertEquals("FRESH10", placed.coupon);
		assertEquals("2026-12-18 08:00-10:00", placed.slot);
		assertEquals("[Line[productName=Spinach, price=40.00, qty=2, customOption=250 g], "
				+ "Line[productName=Coriander, price=20.0, qty=1, customOption=100 g]]", placed.lines.toString());
		assertTrue(new CartPreference(order).getFavorites().isEmpty());
		assertTrue(order.isFinishing() && checkout.isFinishing() && items.isFinishing());
	}

	/** Signed out (logged out) users can't confirm; registering and coming back signed in still needs a slot. */
	@Test
	public void placeOrderNeedsSignInAndASlot() {
		UserPreferences pref = new UserPreferences(RuntimeEnvironment.getApplication());
		pref.setLogoutStatus("True");
		FinalPlaceOrder order = placeOrder(checkout());
		assertEquals(View.VISIBLE, order.findViewById(R.id.signin_row).getVisibility());
		assertEquals("Please Sign In to place your order!", confirm(order));

		click(order.findViewById(R.id.register_btn));
		IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(SignUpActivity.class.getName(), request.intent.getComponent().getClassName());
		signInDemo();
		shadowOf(order).receiveResult(request.intent, 1, new Intent());
		assertEquals(View.GONE, order.findViewById(R.id.signin_row).getVisibility());
		assertEquals("Please select a delivery time slot!", confirm(order));
		assertTrue(shop.placedOrders().isEmpty());
	}

	/** TimeSlot refuses a booked and a 16:00 slot; Cancel closes it and the order keeps no slot. */
	@Test
	public void timeSlotRefusesTakenSlotsAndCancels() {
		FinalPlaceOrder order = placeOrder(checkout());
		TimeSlot slots = slots(order);
		assertEquals("This timeslot is already booked ,please select another timeslot ! ", pick(slots, 3));
		assertEquals("This timeslot is not available ,please select another timeslot ! ", pick(slots, 2));
		assertFalse(slots.isFinishing());
		click(slots.findViewById(R.id.cancel_tv));
		assertTrue(slots.isFinishing());
		answer(order, slotRequest, slots);
		assertEquals("", text(order, R.id.timeslot_tv));
	}

	/** The shop refusing the order (unknown customer) shows its message in an alert and keeps the cart. */
	@Test
	public void placeOrderShowsTheShopsRefusal() {
		signInDemo();
		new UserPreferences(RuntimeEnvironment.getApplication()).setUserId("99");
		FinalPlaceOrder order = placeOrder(checkout());
		TimeSlot slots = slots(order);
		pick(slots, 1);
		answer(order, slotRequest, slots);
		confirm(order);
		assertEquals("Unknown customer \"99\".", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(order.isFinishing());
		assertEquals(2, new CartPreference(order).getFavorites().size());
	}
}
