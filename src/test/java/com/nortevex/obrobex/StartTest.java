/*
 * Checks the launch path. Splash loads the categories from ShopServer, finishes itself and starts
 * MainActivity, which shows four categories and the two sub-categories of Vegetables. The second
 * test stops the server first, then expects the "Network Issue!" toast and no next activity.
 */
package com.nortevex.obrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ShopTestCase {

	/** The start job: what the app shows from its launcher, printed for the README's start command. */
	@Test
	public void splashLoadsCategoriesAndOpensMainWithTheFirstSubCategories() {
		Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);

		ListView categories = main.findViewById(R.id.cat_listView);
		ListView subCategories = main.findViewById(R.id.listView);
		TextView header = main.findViewById(R.id.Cat_textView);
		System.out.println("MainActivity shows categories:");
		// Printing comes before the assertions, so the lists are printed even when a count check
		// fails.
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			System.out.println("  " + ((TextView) row(categories, i).findViewById(R.id.category_tv)).getText());
		}
		System.out.println("and the sub-categories of " + header.getText() + ":");
		for (int i = 0; i < subCategories.getAdapter().getCount(); i++) {
			System.out.println("  " + ((TextView) row(subCategories, i).findViewById(R.id.prgrmName_tv)).getText());
		}
		assertEquals(4, categories.getAdapter().getCount());
		ImageView image = row(categories, 0).findViewById(R.id.cat_image);
		// The settle() inside start() does not wait for the category image, so the test polls the
		// looper until a BitmapDrawable of width 48 is set.
		await("category image not shown", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals("Vegetables", header.getText().toString());
		assertEquals(2, subCategories.getAdapter().getCount());
		// MainActivity also starts BannerActivity, which home() in ShopTestCase discards.
		assertEquals(BannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithoutTheShopShowsNetworkIssue() {
		shop.stop();
		Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("Network Issue!", ShadowToast.getTextOfLatestToast());
		// With the server down, Splash queues no MainActivity.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
