package com.soldador.lovepoetry;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import server.AppServer;

/** Runs the app against the server stand-in: the app reaches it through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		// The database stays open across tests in one JVM: each test starts from empty tables and cache.
		android.database.sqlite.SQLiteDatabase db = com.soldador.lovepoetry.db.DataBase
				.getInstance(AppApplication.getInstance()).getWritableDatabase();
		for (String table : new String[] {"tb_poet", "tb_poetry", "tb_poetrylabel"})
			db.delete(table, null, null);
		AppApplication.getInstance().getSdCache();
		// So is the double-click guard's last click, while each test's clock starts anew.
		java.lang.reflect.Field click = com.soldador.lovepoetry.tool.AppUtil.class.getDeclaredField("sLastClickKey");
		click.setAccessible(true);
		click.set(null, null);
		server = AppServer.start().useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: replies and downloads arrive from worker threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the given one started, created and resumed the way the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !cls.getName().equals(next.getComponent().getClassName()))
			fail("expected " + cls.getSimpleName() + " to be started, got " + next);
		return launch(cls, next);
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Opens the main screen, which loads the content from the server into the database and the cache. */
	public com.soldador.lovepoetry.activity.MainActivity openMainWithContent() {
		com.soldador.lovepoetry.activity.MainActivity main = Robolectric.buildActivity(
				com.soldador.lovepoetry.activity.MainActivity.class).setup().get();
		waitFor("content", () -> {
			AppDataCache c = AppDataCache.getInstance();
			return c.getPoetryList() != null && !c.getPoetryList().isEmpty();
		});
		// Its other replies (the histories reload the cache) land before the test changes the cache.
		waitFor("the main screen's replies",
				() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Request".equals(t.getName())));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
