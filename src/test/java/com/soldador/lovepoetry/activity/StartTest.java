package com.soldador.lovepoetry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	private LogoActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
	}

	/** First start: splash, then the guide; swiping past its last page opens the main screen. Next start skips the guide. */
	@Test
	public void firstStartShowsTheGuideOnce() {
		LogoActivity logo = launch();
		waitFor("splash to finish", logo::isFinishing);
		LogoGuideActivity guide = follow(logo, LogoGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		for (int i = 1; i < 4; i++) pager.setCurrentItem(i, false);
		// A further swipe on the last page.
		pager.beginFakeDrag();
		pager.fakeDragBy(-200);
		pager.endFakeDrag();
		MainActivity main = follow(guide, MainActivity.class);
		assertTrue(main.findViewById(R.id.bt_study_mode).isShown());

		LogoActivity again = launch();
		waitFor("splash to finish", again::isFinishing);
		follow(again, MainActivity.class);
	}

	/** The main screen fills the cached lists from the server's content, through the database. */
	@Test
	public void mainScreenLoadsTheContent() {
		openMainWithContent();
		AppDataCache cache = AppDataCache.getInstance();
		assertEquals(6, cache.getPoetryList().size());
		assertEquals(5, cache.getPoetList().size());
		assertEquals(4, cache.getPoetryLabelList().size());
	}
}
