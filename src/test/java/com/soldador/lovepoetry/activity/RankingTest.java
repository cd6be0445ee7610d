/*
 * Robolectric tests of the ranking screen reached from the study screen, run against a local
 * server whose clock the test controls. start() must come first: it pins the server clock to noon
 * on day 14, opens the main screen with content, stores a nickname and follows into the study
 * screen, which upload() and openRanking() both use. upload() moves the clock to the result's day,
 * sends a read or test score through ApiClient, waits until the server holds that upload's alias,
 * then puts the clock back to day 14. Replies arrive asynchronously, so every check of rows goes
 * through expect(), which polls rows() until the page matches.
 */
package com.soldador.lovepoetry.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.fragment.FragmentGoldRanking;
import com.soldador.lovepoetry.fragment.FragmentReadRanking;
import com.soldador.lovepoetry.fragment.FragmentTestRanking;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/** The ranking screen, from the study screen's button, over results uploaded at set times (today: Wed 14 May 2025). */
public class RankingTest extends AppTestBase {
	private static final String BOB = "bob", ANN = "ann";
	private String me; // this device's user id
	private StudyActivity study;
	/**
	 * The server's current time in epoch milliseconds; only upload() moves it away from day 14.
	 */
	private long now;
	private int uploads;

	/**
	 * Noon in the system zone, so day(2) is 2 May 2025 at 12:00 and day(14) is the tests' today.
	 */
	private static long day(int d) {
		return LocalDate.of(2025, 5, d).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private void start() {
		me = DeviceUtil.getIMEI();
		now = day(14);
		// The server reads the clock through this lambda, so later assignments to now take effect
		// without setting the clock again.
		server.setClock(() -> now);
		MainActivity main = openMainWithContent();
		SharedPrefHelper.putString("key_user_nickname", "me");
		main.findViewById(R.id.bt_study_mode).performClick();
		study = follow(main, StudyActivity.class);
	}

	/** A read (medal) or test (stars, seconds) result of the user, uploaded by the app on that day of May 2025. */
	private void upload(String user, int day, int poem, int medal, int stars, int seconds) {
		now = day(day);
		// The counter is shared by all users: in the read test bob's upload is the third call and
		// shows as "bob3".
		String alias = user + ++uploads; // a new nickname each time tells when the server has stored it
		// Zero stars selects a read score (score 90 with the medal); otherwise a test score with
		// the seconds as a string and the stars.
		if (stars == 0) ApiClient.uploadReadScore(study, user, alias, poem, 90, medal);
		else ApiClient.uploadTestScore(study, user, alias, "" + seconds, poem, stars);
		// The clock is reset only after the server has stored the upload, so the record cannot be
		// dated on day 14 by mistake.
		waitFor("upload " + alias, () -> alias.equals(server.alias(user)));
		now = day(14);
	}

	private PoetryRankingActivity openRanking() {
		study.findViewById(R.id.btn_ranking).performClick();
		return follow(study, PoetryRankingActivity.class);
	}

	private static View page(PoetryRankingActivity a, Class<? extends Fragment> cls) {
		// Finds the page by its fragment class among the attached fragments, failing with the
		// class name if none matches.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
		throw new AssertionError(cls.getSimpleName());
	}

	/** Rows as shown: "rank name cup-sum column". */
	private static List<String> rows(View page) {
		ListView lv = (ListView) page.findViewById(R.id.lv_ranking);
		List<String> l = new ArrayList<>();
		// Before any reply the list may have no adapter; that reads as no rows, as the
		// network-failure test expects.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			l.add(text(v, R.id.tv_ranking) + " " + text(v, R.id.tv_username) + " " + text(v, R.id.tv_cup_sum));
		}
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the period button (0: none) and waits until the page shows these rows. */
	private static void expect(View page, int button, String... rows) {
		if (button != 0) page.findViewById(button).performClick();
		// The failure message carries the rows last shown, to tell a wrong order from a reply that
		// never came.
		waitFor(Arrays.toString(rows) + ", shown " + rows(page), () -> rows(page).equals(Arrays.asList(rows)));
	}

	@Test
	public void readRankingCountsMedalsPerPeriodWithMeFirst() {
		start();
		upload(me, 2, 2, 3, 0, 0);
		upload(me, 2, 3, 3, 0, 0);
		upload(BOB, 12, 1, 3, 0, 0);
		upload(me, 14, 1, 1, 0, 0);
		View read = page(openRanking(), FragmentReadRanking.class);
		expect(read, 0, "1 我 1");
		// My row is listed first even when it ranks second, as here where bob3's day-12 upload
		// ranks 1.
		expect(read, R.id.bt_week_ranking, "2 我 1", "1 bob3 1");
		expect(read, R.id.bt_month_ranking, "1 我 3", "2 bob3 1");
		read.findViewById(R.id.bt_today_ranking).performClick();
		// Checked without waiting: the earlier today reply is shown again at once.
		assertEquals(Arrays.asList("1 我 1"), rows(read)); // from the cache, without a request
	}

	@Test
	public void testRankingTabShowsStarsThenTimeAndMeUnranked() {
		start();
		upload(BOB, 14, 1, 0, 2, 30);
		upload(ANN, 14, 2, 0, 2, 20);
		upload(me, 12, 1, 0, 3, 75);
		PoetryRankingActivity a = openRanking();
		a.findViewById(R.id.ll_test_ranking).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());
		assertEquals(a.getResources().getColor(R.color.poet_info_text_highlight),
				((TextView) a.findViewById(R.id.tv_test_ranking)).getCurrentTextColor());
		View test = page(a, FragmentTestRanking.class);
		expect(test, 0, "未上榜 我 无", "1 ann2 20秒", "2 bob1 30秒");
		// Over the week my three stars outrank both faster times, and 75 seconds shows as 1分15秒.
		expect(test, R.id.bt_week_ranking, "1 我 1分15秒", "2 ann2 20秒", "3 bob1 30秒");
	}

	/** The cursor's last move starts under one tab and ends under another. */
	private static void assertCursorMoves(PoetryRankingActivity a, int... tabs) {
		View c = a.findViewById(R.id.iv_cursor);
		Animation an = c.getAnimation();
		// The animation is sampled by hand at 0 and 1000 ms, and the cursor's centre plus the
		// matrix's x translation is compared with the tab's centre to within one pixel.
		an.initialize(c.getWidth(), c.getHeight(), 0, 0);
		an.setStartTime(0);
		Transformation t = new Transformation();
		float[] m = new float[9];
		for (int i = 0; i < 2; i++) {
			an.getTransformation(i * 1000, t);
			t.getMatrix().getValues(m);
			View tab = a.findViewById(new int[] {R.id.ll_read_ranking, R.id.ll_test_ranking, R.id.ll_gold_ranking}[tabs[i]]);
			assertEquals(x(tab) + tab.getWidth() / 2f, x(c) + c.getWidth() / 2f + m[Matrix.MTRANS_X], 1);
		}
	}

	private static int x(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy[0];
	}

	/** A slow drag of one whole page: no fling past it and nothing left to settle. */
	private static void swipe(ViewPager pager) {
		// Idling two seconds after the drag begins keeps its velocity low, so ending it lands on
		// exactly the next page.
		pager.beginFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
	}

	@Test
	public void goldRankingBySwipeSumsRewardGold() {
		start();
		upload(me, 5, 2, 3, 0, 0);
		upload(BOB, 14, 1, 3, 0, 0);
		upload(me, 14, 1, 0, 1, 50);
		PoetryRankingActivity a = openRanking();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_content);
		swipe(pager);
		swipe(pager);
		assertCursorMoves(a, 1, 2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(a.getResources().getColor(R.color.poet_info_text_highlight),
				((TextView) a.findViewById(R.id.tv_gold_ranking)).getCurrentTextColor());
		View gold = page(a, FragmentGoldRanking.class);
		// Today my one-star test gives 1 and bob's read gives 3; the month adds my day-5 read,
		// giving my total of 4.
		expect(gold, 0, "2 我 1", "1 bob2 3");
		expect(gold, R.id.bt_month_ranking, "1 我 4", "2 bob2 3");
	}

	@Test
	public void networkFailureShowsToastAndTheNextTapAsksAgain() throws Exception {
		start();
		String port = "" + server.port();
		server.stop();
		// Requests are routed to the stopped server's port, so each connection fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		PoetryRankingActivity a = openRanking();
		waitFor("network toast", () -> a.getString(R.string.networkUnavailable).equals(ShadowToast.getTextOfLatestToast()));
		View read = page(a, FragmentReadRanking.class);
		assertEquals(0, rows(read).size());
		// A new server takes over as proxy; the next tap sends a fresh request instead of reusing
		// the failure.
		server = AppServer.start().useAsProxy();
		expect(read, R.id.bt_today_ranking, "未上榜 我 无");
	}

	/** Replies that fail only after the screen is closed reach no page and bring nothing down. */
	@Test
	public void repliesAfterTheScreenIsClosedAreDropped() throws Exception {
		start();
		// Port 0 picks a free port; connections are queued but nothing is ever read or answered.
		try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and never answers
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			study.findViewById(R.id.btn_ranking).performClick();
			// The screen is destroyed straight after setup, so any reply can only come after it is
			// gone.
			Robolectric.buildActivity(PoetryRankingActivity.class, shadowOf(study).getNextStartedActivity()).setup().destroy();
		}
		// Once the request threads have ended, idling the main looper runs whatever they posted;
		// the test passes if none of it throws.
		waitFor("the failed replies",
				() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Request".equals(t.getName())));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
