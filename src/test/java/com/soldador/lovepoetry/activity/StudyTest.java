/*
 * Exercises the study screen under Robolectric: the poet gallery and poem list, the label-filter
 * popup, the task list with its awards, the profile dialog, and the first-visit guide and
 * old-award offer. Server state is set through the base class's server object or by direct HTTP
 * calls for the test device's IMEI. openStudy enters the way a user does, from the main screen's
 * study button, after storing a nickname and the guide flag. dialog polls until a dialog of the
 * wanted class is showing. row forces a layout pass so list children exist before they are read.
 * later is called before a repeated tap on a guarded control.
 */
package com.soldador.lovepoetry.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.db.TaskBean;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.video.ActivityVideoPlayer;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.GuideDialog;
import com.soldador.lovepoetry.view.MeDialog;
import com.soldador.lovepoetry.view.TaskAwardDialog;
import com.soldador.lovepoetry.view.TaskDialog;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class StudyTest extends AppTestBase {

	/** Main screen with the content and a nickname, then its study button. */
	private StudyActivity openStudy(boolean guideSeen) {
		// The nickname and guide flag are stored after the main screen is up but before the click,
		// so StudyActivity finds them when it is created.
		MainActivity main = openMainWithContent();
		SharedPrefHelper.putString("key_user_nickname", "李白");
		SharedPrefHelper.putString("showed_study_guide", guideSeen);
		main.findViewById(R.id.bt_study_mode).performClick();
		return follow(main, StudyActivity.class);
	}

	private static <T extends Dialog> T dialog(Class<T> cls) {
		// Polls because many dialogs follow server replies. It needs both the wanted class and
		// isShowing, so an earlier dialog of that class that was dismissed does not count.
		waitFor(cls.getSimpleName(), () -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Lets the app's double-click guards pass again. */
	private static void later() {
		// Moves only Robolectric's system clock, by three seconds; no real time passes, so server
		// replies still need waitFor.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
	}

	/** A call straight to the server for the test user (progress made on other screens). */
	private static void serverCall(String query) throws Exception {
		// The reply body is ignored; opening and closing the stream is enough to send the request.
		new URL("http://api.app-server.example/api/asgs.php?debug=gs&user_id=" + DeviceUtil.getIMEI() + "&" + query).openStream().close();
	}

	/** The row after a layout pass (which rebinds only rows whose data was announced as changed). */
	private static View row(ListView lv, int i) {
		// Measures with zero specs, then lays the list out in a 1080 by 4000 box so rows get child
		// views. Index i is a child index, which matches the adapter position only while the list
		// is at its top.
		lv.measure(0, 0);
		lv.layout(0, 0, 1080, 4000);
		return lv.getChildAt(i);
	}

	private static Poet poetAt(Gallery g, int i) {
		// Reads the poet from the adapter, whatever gallery children happen to be laid out.
		return (Poet) g.getAdapter().getItem(i);
	}

	/** Gallery of poets with their poems and "new" markers; a chosen poet is kept; poems open their screens and are stored as read. */
	@Test
	public void poetsAndPoems() {
		MainActivity main = openMainWithContent();
		// Stamping every poem's createTime with the current time makes all poems count as new, so
		// poets carry hasNewPoetry and rows show the news icon.
		for (Poetry p : AppDataCache.getInstance().getPoetryList()) p.createTime = System.currentTimeMillis();
		SharedPrefHelper.putString("key_user_nickname", "李白");
		SharedPrefHelper.putString("showed_study_guide", true);
		main.findViewById(R.id.bt_study_mode).performClick();
		// Built through a controller rather than follow, so the same instance can later be paused,
		// stopped and resumed.
		ActivityController<StudyActivity> c = Robolectric.buildActivity(StudyActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		StudyActivity study = c.get();
		Gallery g = (Gallery) study.findViewById(R.id.gl_poet);
		ListView lv = (ListView) study.findViewById(R.id.lv_poetry);
		assertEquals(5, g.getCount());
		assertEquals(2, g.getSelectedItemPosition());
		assertTrue(poetAt(g, 2).hasNewPoetry);

		g.setSelection(0);
		// Runs the selection callback queued on the main looper, so the poem list refills for poet
		// 0.
		shadowOf(Looper.getMainLooper()).idle();
		Poet poet = poetAt(g, 0);
		Poetry poem = (Poetry) lv.getAdapter().getItem(0);
		assertEquals(poet.poetId, poem.poetId);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_news_icon).getVisibility());

		// The first tap on an unread poem opens the video player, and the database then marks only
		// that poem as read.
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent video = shadowOf(study).getNextStartedActivity();
		assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals(poem.poetryId, video.getIntExtra("poetry_id", -1));
		java.util.List<Poetry> stored = PoetryTable.fetchAllPoetry(study);
		assertFalse(stored.isEmpty());
		for (Poetry p : stored) assertEquals(p.poetryId == poem.poetryId, p.isRead);
		// After a full stop and resume, poet 0 is still selected and the row has lost its news
		// icon, because the read flag is now stored.
		c.pause().stop().restart().start().resume();
		assertEquals(0, g.getSelectedItemPosition());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_news_icon).getVisibility());

		// A second tap on the same poem, now read, opens PoetryStudyActivity with the poem, poet
		// and isRead extras instead of the video.
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent read = shadowOf(study).getNextStartedActivity();
		assertEquals(PoetryStudyActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(poem.poetryId, read.getIntExtra("poetry_id", -1));
		assertEquals(poet.poetId, read.getIntExtra("poet_id", -1));
		assertTrue(read.getBooleanExtra("isRead", false));

		study.findViewById(R.id.btn_ranking).performClick();
		assertEquals(PoetryRankingActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
		study.findViewById(R.id.btn_main).performClick();
		// The main button only finishes the study screen.
		assertTrue(study.isFinishing());
	}

	/** First visit: the two guide pictures, then the old awards are offered and collected once. */
	@Test
	public void guideThenOldAwards() {
		// The server holds 30 gold and 20 experience for this device, which the award dialog must
		// show.
		server.grantOldAward(DeviceUtil.getIMEI(), 30, 20);
		StudyActivity study = openStudy(false);
		GuideDialog guide = dialog(GuideDialog.class);
		View bg = guide.findViewById(R.id.rl_dialog);
		// The guide has two pictures: the first tap advances to the second, and the second tap
		// dismisses it.
		bg.performClick();
		assertTrue(guide.isShowing());
		bg.performClick();
		assertFalse(guide.isShowing());
		ConfirmDialog offer = dialog(ConfirmDialog.class);
		offer.findViewById(R.id.btn_dialog_positive).performClick();
		TaskAwardDialog award = dialog(TaskAwardDialog.class);
		assertEquals("+ 30", text(award.findViewById(R.id.tv_award_gold)));
		assertEquals("+ 20", text(award.findViewById(R.id.tv_award_exp)));
		// Reads with a default of true, so a missing key would fail; only a stored false passes.
		assertFalse(SharedPrefHelper.getBoolean("has_old_awards", true));

		// Paid once: asked again (as after a reinstall), the server has nothing left to offer.
		SharedPrefHelper.putString("has_old_awards", true);
		// Relaunching with the flag set again runs the check once more. The server has nothing
		// left, so the flag is reset and no new dialog appears.
		launch(StudyActivity.class, new Intent(study, StudyActivity.class));
		waitFor("the old-awards check", () -> !SharedPrefHelper.getBoolean("has_old_awards", true));
		assertSame(award, ShadowDialog.getLatestDialog());
	}

	/** A label value keeps the poets with a matching poem, survives a new visit; "all" brings every poet back. */
	@Test
	public void labelFilter() {
		StudyActivity study = openStudy(true);
		Gallery g = (Gallery) study.findViewById(R.id.gl_poet);
		g.setSelection(1); // a chosen poet past the end of the filtered list
		shadowOf(Looper.getMainLooper()).idle();
		study.findViewById(R.id.iv_label_select).performClick();
		// The label selector shows a PopupWindow, which the shadow application records as its
		// latest.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView labels = (ListView) pop.getContentView().findViewById(R.id.lv_label_type);
		row(labels, 0).findViewById(R.id.btn_label_option1).performClick(); // 朝代: 宋
		assertEquals(1, g.getCount());
		assertEquals(5, poetAt(g, 0).poetId);
		assertEquals("宋", text(study.findViewById(R.id.tv_center)));

		// A new StudyActivity opened without extras still shows one poet, so the filter outlives
		// the instance.
		StudyActivity again = launch(StudyActivity.class, new Intent(study, StudyActivity.class));
		assertEquals(1, ((Gallery) again.findViewById(R.id.gl_poet)).getCount());

		later();
		// A value from the second label row replaces the first choice rather than narrowing it.
		// The earlier 宋 choice left only poet 5, yet poets 1 and 4 now show; their order is not
		// checked.
		row(labels, 1).findViewById(R.id.btn_label_option1).performClick(); // 体裁: 七言绝句
		assertEquals(2, g.getCount());
		assertEquals(1 + 4, poetAt(g, 0).poetId + poetAt(g, 1).poetId);

		// Clearing the filter brings back all five poets and sets the title to the "all" string.
		pop.getContentView().findViewById(R.id.btn_select_all).performClick();
		assertEquals(5, g.getCount());
		assertEquals(study.getString(R.string.all), text(study.findViewById(R.id.tv_center)));
	}

	private static View taskButton(TaskDialog d, int row) {
		// The status button in the given row of the task list, read after a layout pass.
		return row((ListView) d.findViewById(R.id.lv_task), row).findViewById(R.id.btn_task_status);
	}

	private static TaskDialog openTasks(StudyActivity study) {
		// Each open first passes the guard, so several opens in one test are not swallowed.
		later();
		study.findViewById(R.id.btn_task).performClick();
		return dialog(TaskDialog.class);
	}

	/** Sign-in, share then claim: each award shows the server's figures, the rows follow, the light goes out when all is done. */
	@Test
	public void taskStatusFlow() throws Exception {
		StudyActivity study = openStudy(true);
		View light = study.findViewById(R.id.bt_task_light);
		// The light is set from a server reply, so the test waits for it before opening the list.
		waitFor("task light", () -> light.getVisibility() == View.VISIBLE);
		TaskDialog tasks = openTasks(study);
		// Row 1's TaskBean names today's poem. The server calls below use it, so the watch, test
		// and read tasks count as done without their screens.
		int poem = ((TaskBean) ((ListView) tasks.findViewById(R.id.lv_task)).getAdapter().getItem(1)).poetryId;
		// Watch, test and read done on their screens, rewards claimed.
		serverCall("c=score&a=collect_poetry_view_times&poetry_id=" + poem);
		serverCall("c=score&a=add_puzzle&take_time=30&star=3&poetry_id=" + poem);
		serverCall("c=score&a=add_repeat&score=90&medal=3&poetry_id=" + poem);
		// Claims the rewards of task ids 2, 3 and 4 on the server, leaving rows 0 and 4 to be
		// handled through the dialog.
		for (int id = 2; id <= 4; id++) serverCall("c=task&a=getrewards&taskid=" + id);

		// Row 0 gives an award of 5 gold, and its button text becomes empty, which is how a
		// finished row shows.
		taskButton(tasks, 0).performClick();
		TaskAwardDialog award = dialog(TaskAwardDialog.class);
		assertEquals("+ 5", text(award.findViewById(R.id.tv_award_gold)));
		assertEquals("", text(taskButton(tasks, 0)));

		later();
		// The share row opens a chooser; afterwards the row switches to the get_rewards label,
		// polled because that follows server state.
		taskButton(tasks, 4).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(study).getNextStartedActivity().getAction());
		String claim = study.getString(R.string.get_rewards);
		waitFor("share row to offer its reward", () -> claim.equals(text(taskButton(tasks, 4))));
		later();
		taskButton(tasks, 4).performClick();
		// Waits for a TaskAwardDialog other than the first one, so the earlier award cannot
		// satisfy the wait.
		waitFor("share award", () -> ShadowDialog.getLatestDialog() != award && ShadowDialog.getLatestDialog() instanceof TaskAwardDialog);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("+ 5", text(shown.findViewById(R.id.tv_award_gold)));
		assertEquals("+ 10", text(shown.findViewById(R.id.tv_award_exp)));
		assertEquals("", text(taskButton(tasks, 4)));
		// With every task done and claimed, the light goes to GONE.
		waitFor("task light to go out", () -> light.getVisibility() == View.GONE);
	}

	/** The watch, test and read tasks open their screens on today's poem and close the list. */
	@Test
	public void tasksOpenTheirScreens() {
		StudyActivity study = openStudy(true);
		Class<?>[] screens = {ActivityVideoPlayer.class, PoetryTestActivity.class, PoetryReadActivity.class};
		// Rows 1 to 3 map to screens[row - 1]: video player, test and reading. Each pass reopens
		// the list, because the tap closes it.
		for (int row = 1; row <= 3; row++) {
			TaskDialog tasks = openTasks(study);
			int poem = ((TaskBean) ((ListView) tasks.findViewById(R.id.lv_task)).getAdapter().getItem(row)).poetryId;
			later();
			taskButton(tasks, row).performClick();
			Intent next = shadowOf(study).getNextStartedActivity();
			assertEquals(screens[row - 1].getName(), next.getComponent().getClassName());
			assertEquals(poem, next.getIntExtra("poetry_id", -1));
			assertFalse(tasks.isShowing());
		}
	}

	/** The profile shows the server's figures; its head icon shows the level guide. */
	@Test
	public void profile() throws Exception {
		// The sign-in happens on the server before the screen opens, so the profile shows the 5
		// gold it earned.
		serverCall("c=task&a=signin");
		StudyActivity study = openStudy(true);
		study.findViewById(R.id.btn_me).performClick();
		MeDialog me = dialog(MeDialog.class);
		assertEquals("5", text(me.findViewById(R.id.tv_gold)));
		assertEquals("LV.1", text(me.findViewById(R.id.tv_level)));
		assertEquals("0  /  100", text(me.findViewById(R.id.tv_level_progress)));
		assertEquals("0  /  18", text(me.findViewById(R.id.tv_star_progress)));
		later();
		// later() first, since the head icon is tapped after the profile button.
		me.findViewById(R.id.iv_head_icon).performClick();
		dialog(GuideDialog.class);
	}
}
