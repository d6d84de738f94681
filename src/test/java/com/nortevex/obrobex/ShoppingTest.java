/*
 * Drives the home screen, the item list, the cart and the item detail in Robolectric against
 * ShopServer. The tests cover category and sub-category taps, searches from the field and from
 * both menus, the plus and minus buttons that fill the cart read back through CartPreference, and
 * the detail screen. Searches are typed and then submitted with Enter key events, and results are
 * read from TextViews in adapter-built rows. Tests that call shop.stop() check that the app shows
 * "No Response!" instead of data.
 */
package com.nortevex.obrobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import info.obrobex.utility.CartPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShoppingTest extends ShopTestCase {


	/**
	 * Sends a full Enter press, down then up, so that whichever action the field's key listener
	 * handles is delivered. settle() then waits for the search request and its results.
	 */
	private void search(Activity activity, String text) {
		EditText field = activity.findViewById(R.id.search_editText);
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
	}

	/** Types one letter into the cleared search field and returns what it then holds. */
	private String typeKey(Activity activity) {
		EditText field = activity.findViewById(R.id.search_editText);
		field.setText("");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
		return field.getText().toString();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Looks the id up in the whole window through the decor view.
	 */
	private String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private ListView list(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** Job 2: a category lists its sub-categories; a sub-category and a search open the item list. */
	@Test
	public void homeOpensTheItemsOfASubCategoryAndOfASearch() {
		MainActivity main = home();
		// The second category, Fruits, replaces the header and the sub-category list, which then
		// has 2 rows.
		shadowOf(list(main, R.id.cat_listView)).performItemClick(1);
		settle();
		assertEquals("Fruits", text(main, R.id.Cat_textView));
		ListView subs = list(main, R.id.listView);
		assertEquals(2, subs.getAdapter().getCount());
		assertEquals("Exotic Fruits", text(row(subs, 1), R.id.prgrmName_tv));
		// The started intent is read directly rather than through next(), so its extras can be
		// checked without starting the activity. A sub-category passes its id and name as a
		// two-element array.
		shadowOf(subs).performItemClick(1);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemsListActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("Fruits", in.getStringExtra("main_cat"));
		assertArrayEquals(new String[] { "22", "Exotic Fruits" }, in.getStringArrayExtra("catId"));

		// For a search, catId is a single string with the spaces trimmed, so " kiwi " becomes
		// "kiwi", and main_cat is "Search".
		search(main, " kiwi ");
		in = shadowOf(main).getNextStartedActivity();
		assertEquals("Search", in.getStringExtra("main_cat"));
		assertEquals("kiwi", in.getStringExtra("catId"));
		ItemsListActivity items = start(ItemsListActivity.class, in);
		// The path text starts with a space.
		assertEquals(" Search Result for kiwi", text(items, R.id.path_tv));
		assertEquals("Kiwi", text(row(list(items, android.R.id.list), 0), R.id.item_name_tv));
	}

	@Test
	public void homeSearchNeedsTwoCharacters() {
		MainActivity main = home();
		// " k " is one character once trimmed, so it is rejected with a toast and no activity is
		// started.
		search(main, " k ");
		assertEquals("Please enter valid product name for search.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals("k", typeKey(main));
	}

	/** Job 3: the sub-category's products with prices, discount, quantity type and availability. */
	@Test
	public void itemListShowsTheSubCategoryProducts() {
		MainActivity main = home();
		shadowOf(list(main, R.id.listView)).performItemClick(0);
		ItemsListActivity items = next(main, ItemsListActivity.class);
		// Item 0 is the first sub-category of the first category, shown as "Vegetables > Leafy
		// Greens".
		assertEquals("Vegetables > Leafy Greens", text(items, R.id.path_tv));
		ListView list = list(items, android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View spinach = row(list, 0), coriander = row(list, 1), fenugreek = row(list, 2);
		assertEquals("Spinach", text(spinach, R.id.item_name_tv));
		assertEquals("250 g", text(spinach, R.id.qwantity_tv));
		assertEquals("40", text(spinach, R.id.price_tv));
		// ShopServer sends ProdDprice as the text "null" when a product has no discounted price.
		// Coriander has none, so its discount row is hidden.
		assertEquals("45", text(spinach, R.id.d_price_tv));
		assertEquals("20", text(coriander, R.id.price_tv));
		assertEquals(View.GONE, coriander.findViewById(R.id.d_price_rl).getVisibility());
		assertEquals("0", text(coriander, R.id.no_of_item_tv));
		// ShopServer sends ProdAvailable "1" for an unavailable product and "0" for an available
		// one. The unavailable fenugreek shows "N/A" instead of a count and hides its plus button.
		assertEquals("N/A", text(fenugreek, R.id.no_of_item_tv));
		assertEquals(View.GONE, fenugreek.findViewById(R.id.plus_ll).getVisibility());
	}

	/** Job 3: searching from the list's menu and from the main menu. */
	@Test
	public void itemListSearchesFromTheMenus() {
		MainActivity main = home();
		// From the main menu, the search opens ItemsListActivity with the search row already
		// shown. From a sub-category's list, the row starts hidden and the list's own menu shows
		// it.
		shadowOf(main).clickMenuItem(R.id.action_search);
		ItemsListActivity items = next(main, ItemsListActivity.class);
		assertEquals(View.VISIBLE, items.findViewById(R.id.search_tr).getVisibility());

		items = leafyGreens(home());
		View searchRow = items.findViewById(R.id.search_tr);
		assertEquals(View.GONE, searchRow.getVisibility());
		shadowOf(items).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, searchRow.getVisibility());
		// "an" is long enough to pass. ShopServer matches it case-insensitively anywhere in a
		// product name and returns matches in catalogue order, which puts Banana third of three.
		// The search row hides again and no toast appears.
		search(items, "an");
		assertEquals(View.GONE, searchRow.getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(" Search Result for an", text(items, R.id.path_tv));
		ListView list = list(items, android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Banana", text(row(list, 2), R.id.item_name_tv));
	}

	@Test
	public void itemSearchRejectsShortTextAndToastsAnEmptyResult() {
		ItemsListActivity items = leafyGreens(home());
		// "x" is rejected before any request. "zz" reaches the server, gets an empty array back,
		// and gives a toast plus an empty adapter.
		search(items, "x");
		assertEquals("Please enter valid product name for search.", ShadowToast.getTextOfLatestToast());
		search(items, "zz");
		assertEquals("No product found, please try again..", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(items, android.R.id.list).getAdapter().getCount());
		assertEquals("k", typeKey(items));
		shop.stop();
		search(items, "an");
		assertEquals("No Response!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeAndItemListWithoutTheShopToastNoResponse() {
		MainActivity main = home();
		shop.stop();
		// A new MainActivity started after the stop gives the first "No Response!" toast.
		start(MainActivity.class, new Intent());
		assertEquals("No Response!", ShadowToast.getTextOfLatestToast());
		ItemsListActivity items = leafyGreens(main);
		// The count of 2 shows that opening the list from the old main added exactly one toast.
		// Its adapter stays null because no data arrived.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("No Response!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, list(items, android.R.id.list).getAdapter());
		shadowOf(list(main, R.id.cat_listView)).performItemClick(1);
		settle();
		assertEquals("No Response!", ShadowToast.getTextOfLatestToast());
		// The failed category load leaves the earlier header, "Vegetables", in place.
		assertEquals("Vegetables", text(main, R.id.Cat_textView));
	}

	@Test
	public void itemListReopenedWithACartShowsItsCountsAndTotal() {
		MainActivity main = home();
		// One Spinach is added on a first list activity. The cart outlives that activity, so the
		// second list shows 1 product at 40.0 and a row count of 1.
		click(row(list(leafyGreens(main), android.R.id.list), 0).findViewById(R.id.plus_tv));
		ItemsListActivity items = leafyGreens(main);
		View bar = items.findViewById(R.id.cart_row);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, items.findViewById(R.id.minBal_row).getVisibility());
		assertEquals("1", text(bar, R.id.cart_items));
		assertEquals("40.0", text(bar, R.id.cart_price));
		assertEquals("1", text(row(list(items, android.R.id.list), 0), R.id.no_of_item_tv));
	}

	/** Job 4: + and - on the rows and in the cart drawer keep the cart, its count and total. */
	@Test
	public void plusAndMinusFillTheCartAndCheckoutOpensCheckOut() {
		ItemsListActivity items = leafyGreens(home());
		View bar = items.findViewById(R.id.cart_row);
		assertEquals(View.GONE, bar.getVisibility());
		ListView list = list(items, android.R.id.list);
		// Uses the children the ListView has laid out, because these views are read again after
		// the clicks. A detached row() copy is not the view the clicks act on.
		View spinach = list.getChildAt(0), coriander = list.getChildAt(1);
		click(spinach.findViewById(R.id.plus_tv));
		click(spinach.findViewById(R.id.plus_tv));
		click(coriander.findViewById(R.id.plus_tv));
		assertEquals("2", text(spinach, R.id.no_of_item_tv));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("2", text(bar, R.id.cart_items));
		// 2 × 40 + 1 × 20 = 100.0. cart_items counts distinct products, here 2, not units. Field 7
		// of the first cart entry holds Spinach's count.
		assertEquals("100.0", text(bar, R.id.cart_price));
		assertEquals("2", new CartPreference(items).getFavorites().get(0)[7]);

		SlidingDrawer drawer = (SlidingDrawer) items.findViewById(R.id.slidingDrawer);
		drawer.open();
		ListView cart = list(items, R.id.cart_item_listView);
		assertEquals("Coriander", text(row(cart, 1), R.id.item_name_tv));
		// Minus on Coriander's single unit drops it from the drawer, leaving 1 entry. Plus on
		// Spinach then makes 3 × 40 = 120.0.
		click(row(cart, 1).findViewById(R.id.minus_tv));
		click(row(cart, 0).findViewById(R.id.plus_tv));
		assertEquals(1, cart.getAdapter().getCount());
		assertEquals("1", text(bar, R.id.cart_items));
		assertEquals("120.0", text(bar, R.id.cart_price));
		drawer.close();
		// After the drawer closes and the looper settles, the list rows show the changed counts.
		settle();
		assertEquals("3", text(spinach, R.id.no_of_item_tv));
		assertEquals("0", text(coriander, R.id.no_of_item_tv));
		// Four presses against a count of 3. The fourth press finds zero and leaves it at 0, so
		// the cart ends empty.
		for (int i = 0; i < 4; i++) {
			click(spinach.findViewById(R.id.minus_tv));
		}
		assertEquals("0", text(spinach, R.id.no_of_item_tv));
		assertEquals("0", text(bar, R.id.cart_items));
		assertEquals(0, new CartPreference(items).getFavorites().size());

		// Checkout starts CheckOut even with an empty cart.
		click(items.findViewById(R.id.cart_checkout));
		assertEquals(CheckOut.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 5: "more" opens the product's detail, which shows its prices and closes on cancel. */
	@Test
	public void moreOpensTheItemDetail() {
		ItemsListActivity items = leafyGreens(home());
		ListView list = list(items, android.R.id.list);
		click(row(list, 0).findViewById(R.id.more_tv));
		ItemDetail detail = next(items, ItemDetail.class);
		assertEquals("Spinach", text(detail, R.id.item_name_tv));
		assertEquals("250 g", text(detail, R.id.qwantity_tv));
		assertEquals("40", text(detail, R.id.price_tv));
		assertEquals("45", text(detail, R.id.d_price_tv));
		assertEquals("Fresh green spinach leaves.", text(detail, R.id.item_description_tv));
		// The cancel button finishes the detail activity.
		click(detail.findViewById(R.id.cancle_imageButton));
		assertTrue(detail.isFinishing());

		click(row(list, 1).findViewById(R.id.more_tv));
		detail = next(items, ItemDetail.class);
		assertEquals("20", text(detail, R.id.price_tv));
		// Coriander has no discounted price, so the detail hides its discount row too.
		assertEquals(View.GONE, detail.findViewById(R.id.d_price_rl).getVisibility());
	}
}
