package com.nortevex.obrobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import info.obrobex.utility.UserPreferences;

import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shop.ShopServer;

/** Starts the stand-in shop on a free port, points the JVM's http proxy at it and waits for the app's AsyncTasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected ShopServer shop;
	private final AtomicInteger running = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	@Before
	public void startShop() throws Exception {
		shop = new ShopServer(Paths.get("stubs/shop"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(shop.start(0)));
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopShop() {
		shop.stop();
		pool.shutdownNow();
	}

	/** Runs the main looper until every AsyncTask has finished and nothing is left to run. */
	protected void settle() {
		long end = System.currentTimeMillis() + 15000;
		while (running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("AsyncTasks still running");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until done holds, for work that is not an AsyncTask. */
	protected void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that the given one asked for last, from the intent it built. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	protected View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** MainActivity as Splash opens it, its banner taken off the started list. */
	protected MainActivity home() {
		MainActivity main = next(start(Splash.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	/** The item list of Leafy Greens, the first category's first sub-category, picked on main's home tab. */
	protected ItemsListActivity leafyGreens(MainActivity main) {
		shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
		settle();
		return next(main, ItemsListActivity.class);
	}

	protected void signInDemo() {
		UserPreferences pref = new UserPreferences(RuntimeEnvironment.getApplication());
		pref.setUserId("1");
		pref.setLogoutStatus("False");
	}
}
