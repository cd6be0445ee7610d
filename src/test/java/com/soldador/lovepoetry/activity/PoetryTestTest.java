package com.soldador.lovepoetry.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.PoetryTestGRAdapter;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.view.GuideDialog;
import com.soldador.lovepoetry.view.PoetryTestTextOption;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PoetryTestTest extends AppTestBase {

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Poetry poem(int id) {
		for (Poetry p : AppDataCache.getInstance().getPoetryList()) if (p.poetryId == id) return p;
		return null;
	}

	/** Opens the test the way the study screen does; the first visit's guide is tapped away, then the countdown runs out. */
	private static PoetryTestActivity open(int id) {
		PoetryTestActivity t = launch(PoetryTestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PoetryTestActivity.class).putExtra("poetry_id", id));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide instanceof GuideDialog);
		guide.findViewById(R.id.rl_dialog).performClick();
		idle(2000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return t;
	}

	private static PoetryTestGRAdapter<?> grid(PoetryTestActivity t) {
		return (PoetryTestGRAdapter<?>) ((GridView) t.findViewById(R.id.gv_poetry_gridview)).getAdapter();
	}

	/** The character the current blank asks for (pre-filled cells are skipped). */
	private static String answer(PoetryTestActivity t) {
		PoetryTestGRAdapter<?> a = grid(t);
		int pos = a.getShowItemPosition();
		while (a.getRandomList().contains(pos)) pos++;
		return (String) a.getItem(pos);
	}

	private static TextView option(PoetryTestActivity t, String text) {
		for (TextView v : ((PoetryTestTextOption) t.findViewById(R.id.my_poetrytesttextoption)).textViewList) if (v.getText().toString().equals(text)) return v;
		fail("no option holds " + text);
		return null;
	}

	/** Taps the option that fills the current blank. */
	private static void answerRight(PoetryTestActivity t) {
		option(t, answer(t)).performClick();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every blank answered right ends the test; the stars are kept and the result screen shows the server's ranks and awards. */
	@Test
	public void answeringEveryBlankEndsTheTestAndUploadsTheResult() {
		openMainWithContent();
		PoetryTestActivity t = open(1);
		assertEquals(4, grid(t).getRandomList().size());
		int clicks = 0;
		while (!t.isFinishing()) {
			answerRight(t);
			clicks++;
		}
		assertEquals(20 - 4, clicks);
		assertEquals(3, poem(1).highestStar);
		assertEquals(3, PoetryTable.fetchAllPoetry(t).stream().filter(p -> p.poetryId == 1).findFirst().get().highestStar);

		PoetryTestResultActivity r = follow(t, PoetryTestResultActivity.class);
		waitFor("upload", () -> r.findViewById(R.id.ll_score_rank).getVisibility() == View.VISIBLE);
		assertEquals("1", text(r, R.id.tv_this_score_rank));
		assertEquals("1", text(r, R.id.tv_total_score_rank));
		assertEquals("15", text(r, R.id.tv_award_exp));
		assertEquals("3", text(r, R.id.tv_award_gold));
		idle(3500);
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_star_right).getVisibility());

		// "Again" reopens the same poem; the guide is not shown a second time.
		r.findViewById(R.id.bt_again).performClick();
		PoetryTestActivity again = follow(r, PoetryTestActivity.class);
		assertEquals("静夜思", text(again, R.id.tv_poetry_name));
		assertFalse(ShadowDialog.getLatestDialog() instanceof GuideDialog);
	}

	/** A slow time gives one star; share takes a screenshot and hands it to the share chooser. */
	@Test
	public void resultScreenShowsTheTimeAndShares() {
		openMainWithContent();
		PoetryTestResultActivity r = launch(PoetryTestResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PoetryTestResultActivity.class)
						.putExtra("poetry_id", 2).putExtra("time_score", 83456L));
		assertEquals("01:23.456", text(r, R.id.tv_poetry_result_hour) + ":" + text(r, R.id.tv_poetry_result_minute)
				+ "." + text(r, R.id.tv_poetry_result_millisecond));
		waitFor("upload", () -> r.findViewById(R.id.ll_score_rank).getVisibility() == View.VISIBLE);
		assertEquals("5", text(r, R.id.tv_award_exp));
		idle(3500);
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_star_left).getVisibility());
		assertNotEquals(View.VISIBLE, r.findViewById(R.id.iv_star_center).getVisibility());

		r.findViewById(R.id.bt_share_friend).performClick();
		Intent chooser = shadowOf(r).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(png.getPath()).length() > 0);
	}

	/** Opened with a poem id not in the list, the test screen closes at once. */
	@Test
	public void aTestWithoutItsPoemCloses() {
		openMainWithContent();
		assertTrue(launch(PoetryTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), PoetryTestActivity.class)
				.putExtra("poetry_id", 99)).isFinishing());
	}

	/** A result whose poem is not in the list still shows its time; "again" has no poem to reopen and closes it. */
	@Test
	public void aResultWithoutItsPoemShowsItsTime() {
		openMainWithContent();
		PoetryTestResultActivity r = launch(PoetryTestResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PoetryTestResultActivity.class)
						.putExtra("poetry_id", 99).putExtra("time_score", 83456L));
		assertEquals("23", text(r, R.id.tv_poetry_result_minute));
		r.findViewById(R.id.bt_again).performClick();
		assertTrue(r.isFinishing());
	}

	/** A wrong choice leaves the blank; after a pause the right option is hinted; back asks before leaving. */
	@Test
	public void wrongChoiceHintAndLeaving() {
		openMainWithContent();
		PoetryTestActivity t = open(3);
		String right = answer(t);
		for (TextView v : ((PoetryTestTextOption) t.findViewById(R.id.my_poetrytesttextoption)).textViewList) {
			if (!v.getText().toString().equals(right)) {
				v.performClick();
				break;
			}
		}
		assertEquals(right, answer(t));
		assertFalse(option(t, right).getBackground() instanceof AnimationDrawable);
		idle(5000);
		assertTrue(option(t, right).getBackground() instanceof AnimationDrawable);

		t.findViewById(R.id.btn_back).performClick();
		assertFalse(t.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(t.isFinishing());
	}

	/** A finished line shatters all of its own cells, also when the next line is shorter. */
	@Test
	public void finishedLineShattersItsOwnCells() {
		openMainWithContent();
		poem(4).content = new ArrayList<String>(Arrays.asList("日照香炉生紫烟，", "飞流直下。"));
		PoetryTestActivity t = open(4);
		for (int k = 0; k < 6; k++) answerRight(t);
		idle(100);
		GridView g = (GridView) t.findViewById(R.id.gv_poetry_gridview);
		// Crushed cells play sui_animation, or show fill_noll once drawn again after it; never the plain revealed look.
		for (int pos = 0; pos < 7; pos++) {
			int bg = shadowOf(g.getChildAt(pos).findViewById(R.id.tv_poetry_text).getBackground()).getCreatedFromResId();
			assertTrue("cell " + pos, bg == R.anim.sui_animation || bg == R.drawable.fill_noll);
		}
	}
}
