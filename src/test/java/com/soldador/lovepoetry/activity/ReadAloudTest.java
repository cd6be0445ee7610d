package com.soldador.lovepoetry.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yunzhisheng.pro.USCRecognizer;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.view.GuideDialog;
import com.soldador.lovepoetry.view.ReadTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ReadAloudTest extends AppTestBase {
	private static final String POEM_1 = "床前明月光，疑是地上霜。举头望明月，低头思故乡。";

	@After
	public void forget() {
		System.clearProperty("usc.heard.text");
		System.clearProperty("usc.error");
	}

	/** Opens poem 1's study screen as the study list does and taps "read"; the first visit shows the guide, tapped away. */
	private PoetryReadActivity openRead(String heard) {
		openMainWithContent();
		System.setProperty("usc.heard.text", heard);
		PoetryStudyActivity study = launch(PoetryStudyActivity.class,
				new Intent().putExtra("poetry_id", 1).putExtra("poet_id", 1).putExtra("isRead", true));
		study.findViewById(R.id.bt_poetry_read).performClick();
		PoetryReadActivity read = follow(study, PoetryReadActivity.class);
		((GuideDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rl_dialog).performClick();
		return read;
	}

	/**
	 * Waits for the downloaded backing to start the reading, then runs it out on the looper clock alone: no
	 * wall time passes, so no line gets a volume and the rhythm half of the score is 0.
	 */
	private static void startAndRunOut(PoetryReadActivity read) {
		ImageView mic = (ImageView) read.findViewById(R.id.iv_poetry_read_icon);
		waitFor("the reading to start", () -> mic.getDrawable() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	private static PoetryReadResultActivity readFast(PoetryReadActivity read) {
		startAndRunOut(read);
		return follow(read, PoetryReadResultActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject ask(String query) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/api/asgs.php?user_id=" + DeviceUtil.getIMEI() + "&" + query).openStream()) {
			String reply = new String(in.readAllBytes(), UTF_8);
			return new JSONObject(reply.startsWith("[") ? "{\"data\":" + reply + "}" : reply);
		}
	}

	/**
	 * A whole reading of the poem's own lines, with the looper kept in step with the wall clock (the screen
	 * times each line's volume by it; frames must not move the looper clock on their own): the backing is
	 * downloaded and played, the four lines slide along the track, full marks are kept as the best score,
	 * uploaded and rewarded; then the result screen plays the recording and shares a screenshot.
	 */
	@Test
	public void readingThePoemScoresUploadsAndShares() throws Exception {
		ShadowChoreographer.setPaused(true);
		PoetryReadActivity read = openRead(POEM_1);
		long wall = System.currentTimeMillis(), looper = SystemClock.uptimeMillis();
		while (!read.isFinishing()) {
			Thread.sleep(50);
			long lag = System.currentTimeMillis() - wall - (SystemClock.uptimeMillis() - looper);
			if (lag > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
			assertTrue("reading took too long", System.currentTimeMillis() - wall < 25000);
		}
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frames held back
		ViewGroup track = (ViewGroup) read.findViewById(R.id.iv_read_text_start).getParent();
		int lines = 0;
		for (int i = 0; i < track.getChildCount(); i++) if (track.getChildAt(i) instanceof ReadTextView) lines++;
		assertEquals(4, lines);
		PoetryReadResultActivity result = follow(read, PoetryReadResultActivity.class);
		assertEquals("100", text(result, R.id.tv_read_result_score));
		assertEquals("PERFECT!", text(result, R.id.tv_read_result_rating));
		assertEquals(R.drawable.mic_big_3, shadowOf(((ImageView) result.findViewById(R.id.iv_read_result_mic_trophy))
				.getDrawable()).getCreatedFromResId());
		Poetry poem = AppDataCache.getInstance().getPoetryList().get(0);
		assertEquals(100, poem.highestReadScore);
		assertEquals(3, poem.highestCup);

		waitFor("the award", () -> text(result, R.id.tv_award_exp).equals("10"));
		assertEquals("3", text(result, R.id.tv_award_gold));
		JSONObject mine = ask("c=score&a=my_repeat_top&type=today").getJSONArray("data").getJSONObject(0);
		assertEquals(1, mine.getInt("sort"));
		assertEquals(1, mine.getInt("mic_3"));
		JSONObject history = ask("c=user&a=histories").getJSONArray("data").getJSONObject(0);
		assertEquals(1, history.getInt("poetryId"));
		assertEquals(100, history.getInt("score"));

		List<String> played = new ArrayList<>();
		for (Intent s; (s = shadowOf(result).getNextStartedService()) != null; ) played.add(s.getStringExtra("urlpath"));
		String backing = FileUtils.getAudioFile4Url(poem.repeatAudio);
		assertTrue(played.contains(backing));
		assertEquals(new File("stubs/server/media/p1_repeat.mp3").length(), new File(backing).length());
		result.findViewById(R.id.bt_listen_record).performClick();
		Intent play = shadowOf(result).getNextStartedService();
		assertEquals(AppUtil.getTempRecordPath(result), play.getStringExtra("urlpath"));
		File wav = new File(play.getStringExtra("urlpath"));
		assertTrue("the recording has samples", wav.length() > 44);
		assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, UTF_8));

		result.findViewById(R.id.bt_share_friend).performClick();
		Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	/** Heard as the poem's lines, a reading outscores one heard as other words ("again"); the best score stays, the guide shows once. */
	@Test
	public void theOwnLinesScoreHigherAndTheBestIsKept() {
		PoetryReadResultActivity first = readFast(openRead(POEM_1));
		int own = Integer.parseInt(text(first, R.id.tv_read_result_score));
		System.setProperty("usc.heard.text", "今天天气很好，我们一起去公园散步。");
		Dialog last = ShadowDialog.getLatestDialog();
		first.findViewById(R.id.bt_again).performClick();
		assertTrue(first.isFinishing());
		PoetryReadActivity again = follow(first, PoetryReadActivity.class);
		assertSame("no guide the second time", last, ShadowDialog.getLatestDialog());
		assertEquals(again.getString(R.string.best_score, own), text(again, R.id.tv_read_best_score));
		int other = Integer.parseInt(text(readFast(again), R.id.tv_read_result_score));
		assertTrue(own + " > " + other, own > other);
		assertEquals(own, AppDataCache.getInstance().getPoetryList().get(0).highestReadScore);
	}

	/** Left by the system's back during a reading, the screen stops the recognizer's listening. */
	@Test
	public void backDuringAReadingStopsListening() {
		openMainWithContent();
		SharedPrefHelper.putString("showed_Poetry_read_guide", true);
		ActivityController<PoetryReadActivity> c = Robolectric.buildActivity(PoetryReadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PoetryReadActivity.class).putExtra("poetry_id", 1)).setup();
		ImageView mic = (ImageView) c.get().findViewById(R.id.iv_poetry_read_icon);
		waitFor("the reading to start", () -> mic.getDrawable() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		USCRecognizer listening = ReflectionHelpers.getField(c.get(), "mRecognizer");
		assertTrue(ReflectionHelpers.<Boolean>getField(listening, "mRunning"));
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertFalse(ReflectionHelpers.<Boolean>getField(listening, "mRunning"));
	}

	/** Opened with a poem id not in the list, the reading screen closes at once; so does its result screen. */
	@Test
	public void aReadingWithoutItsPoemCloses() {
		openMainWithContent();
		assertTrue(launch(PoetryReadActivity.class, new Intent(RuntimeEnvironment.getApplication(), PoetryReadActivity.class)
				.putExtra("poetry_id", 99)).isFinishing());
	}

	@Test
	public void aReadResultWithoutItsPoemCloses() {
		openMainWithContent();
		assertTrue(launch(PoetryReadResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), PoetryReadResultActivity.class)
				.putExtra("poetry_id", 99).putExtra("score", 80)).isFinishing());
	}

	/** A failing recognizer shows recognizer_error and gives no result. */
	@Test
	public void aRecognizerErrorIsShown() {
		System.setProperty("usc.error", "no network");
		PoetryReadActivity read = openRead(POEM_1);
		startAndRunOut(read);
		assertEquals(read.getString(R.string.recognizer_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(read).getNextStartedActivity());
	}
}
