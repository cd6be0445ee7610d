package com.soldador.lovepoetry.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.PoetryTextFMAdapter;
import com.soldador.lovepoetry.adapter.PoetryTranslateFMAdapter;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.image.NetImageUtils;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** The poem screen: pages, recitation with highlight, word glosses, poet page, buttons to the other screens. */
public class PoetryStudyTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private PoetryStudyActivity study;

	@After
	public void leave() {
		if (study != null) study.findViewById(R.id.btn_back).performClick(); // stops the highlight threads
	}

	private Poetry poem(int id) {
		for (Poetry p : AppDataCache.getInstance().getPoetryList()) if (p.poetryId == id) return p;
		return null;
	}

	/** Poem 1 of poet 1, with the study list's extras; change() edits the content first. */
	private void open(Runnable change) {
		openMainWithContent();
		change.run();
		study = launch(PoetryStudyActivity.class, new Intent(app, PoetryStudyActivity.class)
				.putExtra("poetry_id", 1).putExtra("poet_id", 1).putExtra("isRead", true));
	}

	private int color(int res) {
		return app.getResources().getColor(res);
	}

	private String text(int id) {
		return ((TextView) study.findViewById(id)).getText().toString();
	}

	private boolean playing() {
		return study.findViewById(R.id.bt_poetry_play).isSelected();
	}

	/** MusicService commands sent since the last call, as flag:path. */
	private List<String> music() {
		List<String> out = new ArrayList<>();
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
			out.add(s.getIntExtra("flag", -1) + ":" + s.getStringExtra("urlpath"));
		return out;
	}

	/** The highlighted translation row, or -1. */
	private int lit() {
		ListView lv = (ListView) study.findViewById(R.id.lv_poetry_translate);
		for (int i = 0; i < lv.getCount(); i++)
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_translate)).getCurrentTextColor()
					== color(R.color.poetry_translate_highlight_text)) return i;
		return -1;
	}

	@Test
	public void opensOnTheTextAndSwitchesPagesByTheirHeaders() {
		open(() -> {});
		ViewPager pager = (ViewPager) study.findViewById(R.id.vp_content);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("静夜思 李白", text(R.id.tv_center) + " " + text(R.id.tv_poet_name));
		int[] tabs = {R.id.tv_poet, R.id.tv_poetry, R.id.tv_translate};
		for (int t : new int[] {2, 0, 1}) {
			study.findViewById(tabs[t]).performClick();
			assertEquals(t, pager.getCurrentItem());
			for (int i = 0; i < 3; i++)
				assertEquals(color(i == t ? R.color.poet_info_text_highlight : R.color.peotry_study_name),
						((TextView) study.findViewById(tabs[i])).getCurrentTextColor());
		}
	}

	/** Both audio files come under the loading dialog, then the recitation plays and lights its lines; pause keeps the place. */
	@Test
	public void downloadsAndPlaysTheRecitationAndPausesInPlace() {
		open(this::music);
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		String audio = FileUtils.getAudioFile4Url(poem(1).audio);
		waitFor("the recitation", this::playing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(FileUtils.getAudioFile4Url(poem(1).repeatAudio)).length() > 0);
		assertEquals("started once", Arrays.asList("1:" + audio), music());
		waitFor("a line to light", () -> lit() >= 0);

		study.findViewById(R.id.bt_poetry_play).performClick();
		int line = lit();
		assertFalse(playing());
		assertEquals(Arrays.asList("4:null"), music());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(line, lit());

		study.findViewById(R.id.bt_poetry_play).performClick();
		assertTrue(playing());
		assertEquals(Arrays.asList("1:" + audio), music());
		waitFor("the last line to light", () -> lit() == 3);
	}

	@Test
	public void aMissingAudioFileThatCannotBeFetchedIsReported() {
		open(() -> poem(1).audio = server.baseUrl() + "/media/none.mp3");
		waitFor("the failed download", () -> !ShadowDialog.getLatestDialog().isShowing());
		study.findViewById(R.id.bt_poetry_play).performClick();
		assertEquals(app.getString(R.string.audio_file_not_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(playing());
	}

	/** Without timing text the recitation still plays: the highlight threads end at once, without failing. */
	@Test
	public void aPoemWithoutTimingPlaysWithoutHighlight() {
		List<Throwable> failures = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		try {
			open(() -> poem(1).audioOrc = "");
			waitFor("the recitation", this::playing);
			waitFor("the highlight threads", () -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getSimpleName().equals("ShowColorThread")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), failures);
	}

	/** Taps the link on word in the given text row and returns the popup's text. */
	private String tap(int row, String word) {
		ListView lv = (ListView) study.findViewById(R.id.lv_poetry);
		TextView tv = (TextView) lv.getAdapter().getView(row, null, lv);
		Spanned s = (Spanned) tv.getText();
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(word)) {
				span.onClick(tv);
				return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
						.findViewById(R.id.tv_dialog_message)).getText().toString();
			}
		throw new AssertionError("no link on " + word + " in " + s);
	}

	/** A tapped word shows the first gloss that starts with it once brackets are dropped; one merely containing it is skipped. */
	@Test
	public void tappingAWordShowsItsGloss() {
		open(() -> {});
		assertEquals("床：井上的围栏，一说指睡觉的床。", tap(0, "床"));
		assertEquals("故乡：出生或长期住过的地方，家乡。", tap(1, "故乡"));
		poem(1).words = new ArrayList<>(Arrays.asList("望明月：看月亮。", "【明月】明亮的月亮。", "明月：后一条。"));
		assertEquals("【明月】明亮的月亮。", tap(1, "明月"));
	}

	private int photoWidth(PoetryStudyActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_poet_photo)).getDrawable()).getBitmap().getWidth();
	}

	/** The poet's card with the server's picture (cached), facts and poems; another poem switches the screen to it. */
	@Test
	public void thePoetPageShowsThePoetAndSwitchesToAnotherPoem() throws Exception {
		open(() -> {});
		study.findViewById(R.id.tv_poet).performClick();
		assertEquals("李白(701-762)", text(R.id.tv_name) + text(R.id.tv_age));
		waitFor("the poet's picture", () -> photoWidth(study) == 96); // the placeholder is 80 wide
		String card = study.getPoet().card;
		waitFor("the cached picture", () -> new File(AppUtil.getCacheRootDir(app), MD5Util.md5(card)).length() > 0);

		ListView poems = (ListView) study.findViewById(R.id.lv_poet_poetry);
		assertEquals(2, poems.getCount());
		poems.performItemClick(poems.getAdapter().getView(1, null, poems), 1, 1);
		assertEquals("望庐山瀑布", text(R.id.tv_center));
		assertEquals(1, ((ViewPager) study.findViewById(R.id.vp_content)).getCurrentItem());
		ListView lines = (ListView) study.findViewById(R.id.lv_poetry);
		assertEquals("日照香炉生紫烟，遥看瀑布挂前川。",
				((TextView) lines.getAdapter().getView(0, null, lines)).getText().toString());
		music();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it looks for the new audio a second later
		waitFor("the new poem's recitation", this::playing);
		assertEquals(Collections.singleton("1:" + FileUtils.getAudioFile4Url(poem(4).audio)), new HashSet<>(music()));

		// After a restart (empty memory cache) the picture comes from the disk cache, with the server gone.
		server.stop();
		java.lang.reflect.Field memory = NetImageUtils.class.getDeclaredField("imageCache");
		memory.setAccessible(true);
		((Map<?, ?>) memory.get(null)).clear();
		PoetryStudyActivity again = launch(PoetryStudyActivity.class, study.getIntent());
		assertEquals(96, photoWidth(again));
		again.findViewById(R.id.btn_back).performClick();
	}

	@Test
	public void theTestButtonOpensTheTestForThisPoem() {
		open(() -> {});
		study.findViewById(R.id.bt_poetry_test).performClick();
		Intent next = shadowOf(study).getNextStartedActivity();
		assertEquals(PoetryTestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("poetry_id", -1));
	}

	/** A timing index lights the row it falls in: a text row holds two content lines, a translation row one. */
	@Test
	public void theTimingIndexPicksTheLineByCharactersPerRow() {
		openMainWithContent();
		Poetry p = poem(1);
		PoetryTranslateFMAdapter<String> tr = new PoetryTranslateFMAdapter<>(app, p.content, p.translate);
		tr.setShowColor(5, true);
		for (int i = 0; i < 4; i++)
			assertEquals(color(i == 1 ? R.color.poetry_translate_highlight_text : R.color.poetry_translate_translate_text),
					((TextView) tr.getView(i, null, (ViewGroup) null).findViewById(R.id.tv_translate)).getCurrentTextColor());

		PoetryTextFMAdapter<String> text = new PoetryTextFMAdapter<>(app,
				Arrays.asList(p.content.get(0) + p.content.get(1), p.content.get(2) + p.content.get(3)));
		text.setShowColor(true);
		text.setShowText(10, "举"); // the row's first character: shown unshaded, but shown
		assertEquals("举头望明月，低头思故乡。", ((TextView) text.getView(1, null, (ViewGroup) null)).getText().toString());
		text.setShowText(12, "望");
		assertEquals(color(R.color.poetry_study_text), ((TextView) text.getView(0, null, (ViewGroup) null)).getCurrentTextColor());
		TextView current = (TextView) text.getView(1, null, (ViewGroup) null);
		assertEquals("举头望明月，低头思故乡。", current.getText().toString());
		assertNotEquals(color(R.color.poetry_study_text), current.getCurrentTextColor());
		text.setShowText(13, "明");
		for (int i = 0; i < 2; i++) { // laid out twice, the row stays shaded up to the 明 just read
			Spanned shaded = (Spanned) ((TextView) text.getView(1, null, (ViewGroup) null)).getText();
			assertEquals(4, shaded.getSpanEnd(shaded.getSpans(0, shaded.length(), ForegroundColorSpan.class)[0]));
		}
	}
}
