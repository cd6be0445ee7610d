/*
 * Exercises the main screen against the local server: the nickname dialog and navigation buttons,
 * sharing, retrying a failed first load, and restoring the nickname and best scores. It also
 * covers version checks and downloads, announcements, the exit dialog, music and its pause on
 * Home, the pad notice and push binding. Robolectric only records started services, so started
 * takes their intents off the application and run creates and starts them by hand. settle waits
 * out the app's worker threads. Preferences and the music player outlive a screen, so tests set or
 * close them explicitly.
 */
package com.soldador.lovepoetry.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.baidupush.PushPlatform;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.net.HttpConnect;
import com.soldador.lovepoetry.serverce.PushService;
import com.soldador.lovepoetry.serverce.UpdateService;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.video.MusicPlayer;
import com.soldador.lovepoetry.video.MusicService;
import com.soldador.lovepoetry.view.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import server.AppServer;

public class MainScreenTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The device id the app sends as its user id; the server's records for this user are looked up
	 * by it.
	 */
	private final String me = DeviceUtil.getIMEI();

	private static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The next started service of the class (others are skipped), or null. */
	private Intent started(Class<?> cls) {
		// Each call consumes intents from the application's queue, so an intent skipped or
		// returned here is gone for later calls.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (cls.getName().equals(i.getComponent().getClassName())) return i;
		return null;
	}

	private static <T extends Service> ServiceController<T> run(Class<T> cls, Intent intent) {
		assertNotNull(cls.getSimpleName(), intent);
		// Start id 1 for the first command; later commands on the same controller use id 2.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	/** Until no worker thread runs the app's code and what they posted is handled (twice: a reply may start a download). */
	private static void settle() {
		Thread self = Thread.currentThread();
		for (int i = 0; i < 2; i++) {
			// A thread counts as the app's when it is named Request or any stack frame is in the
			// app's package. The test thread itself is excluded, since its stack is in that
			// package too.
			waitFor("the app's threads", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != self
					&& ("Request".equals(e.getKey().getName()) || Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.soldador")))));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static <T extends Dialog> T shown(Class<T> cls) {
		// Only a dialog still showing counts, so a dismissed dialog of the class yields null.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (cls.isInstance(d) && d.isShowing()) return cls.cast(d);
		return null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameFirstThenTheScreensAndShare() {
		MainActivity main = openMainWithContent();
		assertNull("no pad notice on a phone", shown(DeviceTypeMismatchingDialog.class));
		main.findViewById(R.id.bt_study_mode).performClick();
		InputDialog input = shown(InputDialog.class);
		// Confirming with the field empty must leave the dialog open.
		input.findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue("empty refused", input.isShowing());
		((EditText) input.findViewById(R.id.et_input)).setText("李白");
		input.findViewById(R.id.btn_dialog_positive).performClick();
		assertFalse(input.isShowing());
		// The alias is posted from a worker thread, so the server is polled until it has it.
		waitFor("the alias on the server", () -> "李白".equals(server.alias(me)));
		int[] buttons = {R.id.bt_study_mode, R.id.bt_achievement, R.id.bt_setting};
		Class<?>[] screens = {StudyActivity.class, AchievementActivity.class, SettingActivity.class};
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity consumes the intent, so each loop step sees only the screen
			// its own click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.bt_share).performClick();
		// The share button starts a chooser; the send intent itself rides in the chooser's
		// EXTRA_INTENT extra.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.main_share_content), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.main_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// This tap comes right after the first, inside the double-click guard, so nothing new is
		// started.
		main.findViewById(R.id.bt_share).performClick();
		assertNull("a second tap at once is ignored", shadowOf(main).getNextStartedActivity());
	}

	/** A first load that fails (the server is down) is made again by the study button, which then opens the study screen. */
	@Test
	public void failedFirstLoadIsRetriedByStudy() throws Exception {
		String port = String.valueOf(server.port());
		server.stop();
		// The proxy properties point at the stopped server's port, so the main screen's first load
		// fails to connect.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// With a nickname already stored, the study button does not ask for one.
		SharedPrefHelper.putString("key_user_nickname", "李白");
		MainActivity main = openMain();
		settle();
		// A new server takes over as proxy before the study button retries the load.
		server = AppServer.start().useAsProxy();
		main.findViewById(R.id.bt_study_mode).performClick();
		waitFor("content", () -> !AppDataCache.getInstance().getPoetryList().isEmpty());
		// The first click only retried the load; once content is cached, a second click opens the
		// study screen.
		main.findViewById(R.id.bt_study_mode).performClick();
		assertEquals(StudyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nicknameAndBestResultsFromTheServer() {
		openMainWithContent();
		// Each row is an API path followed by field pairs. The two repeat scores check that 90
		// with 3 medals is kept over the later 70 with 1.
		String[][] posts = {{"user&a=create_user", "user_alias", "杜甫"}, {"score&a=add_repeat", "score", "90", "medal", "3"},
				{"score&a=add_repeat", "score", "70", "medal", "1"}, {"score&a=add_puzzle", "take_time", "30", "star", "2"}};
		for (String[] p : posts) {
			HashMap<String, String> m = new HashMap<>();
			m.put("user_id", me);
			m.put("poetry_id", "2");
			// Pairs start at index 1: for example, {score, 90, medal, 3} adds score=90 and medal=3
			// to the shared user and poem ids.
			for (int i = 1; i < p.length; i += 2) m.put(p[i], p[i + 1]);
			new HttpConnect().openHttp("asgs.php?debug=gs&c=" + p[0], m, "POST");
		}
		// A second main screen fetches the user's data again and applies it to the cache and
		// preferences.
		openMain();
		waitFor("the nickname", () -> "杜甫".equals(SharedPrefHelper.getString("key_user_nickname", "")));
		// The second main screen reloads the content too, so the cache's poem is looked up anew each time.
		java.util.function.Supplier<Poetry> poem = () -> AppDataCache.getInstance().getPoetryList().stream()
				.filter(x -> x.poetryId == 2).findFirst().get();
		waitFor("the best results", () -> poem.get().highestReadScore == 90);
		Poetry p = poem.get();
		// The puzzle's take_time of 30 must come back as 30000 in highestTestTimes, next to 2
		// stars and 3 cups.
		assertArrayEquals(new int[] {2, 3, 30000}, new int[] {p.highestStar, p.highestCup, (int) p.highestTestTimes});
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The server now reports a newer build than the app's, so the main screen offers the
		// update.
		server.setVersion("3", "1.0.1", "");
		MainActivity main = openMain();
		waitFor("the update dialog", () -> shown(ConfirmDialog.class) != null);
		ConfirmDialog dialog = shown(ConfirmDialog.class);
		assertEquals(main.getString(R.string.current_no_latest_version), text(dialog, R.id.tv_dialog_message));
		// The setting button's light shows that an update is available.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_setting_light).getVisibility());
		dialog.findViewById(R.id.btn_dialog_positive).performClick();
		// Confirming only starts UpdateService; running it by hand performs the download.
		run(UpdateService.class, started(UpdateService.class));
		Intent[] install = new Intent[1];
		waitFor("the install request", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file handed to the installer must match the server's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/app.apk").toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		// The service keeps its notification in a static field; the progress text in its custom
		// view must read 100%.
		Notification n = ReflectionHelpers.getStaticField(UpdateService.class, "mNft");
		assertEquals("100%", ((TextView) n.contentView.apply(app, null).findViewById(R.id.progress)).getText().toString());
	}

	/** A failed download says so and drops its notification. */
	@Test
	public void failedDownloadIsReported() {
		// A URL with no file behind it on the server makes the download fail.
		run(UpdateService.class, new Intent(app, UpdateService.class).putExtra("url", server.baseUrl() + "/media/none.apk"));
		waitFor("the failure", () -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		// Once the download fails, nothing may still be posted under the notification id 1111.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111));
	}

	/** Not newer: no dialog, the light goes off. The check runs once a day. */
	@Test
	public void updateCheckOnceADay() {
		// The light starts on from this stored flag; a check that finds no newer version must turn
		// it off.
		SharedPrefHelper.putString("is_news_version", true);
		View light = openMain().findViewById(R.id.bt_setting_light);
		waitFor("the light to go off", () -> light.getVisibility() == View.GONE);
		// A newer version set now must still go unannounced by the next main screen, since today's
		// check already ran.
		server.setVersion("3", "1.1", "");
		openMain();
		settle();
		assertNull("checked already today", shown(ConfirmDialog.class));
	}

	@Test
	public void announcementOpensItsTargetOnce() {
		// Each case pairs a notice target with the screen it should open, and the target ends with
		// the poem id. The URL case has no screen and opens the link itself, with notice type 2.
		String[][] cases = {{"poetry/2", PoetryStudyActivity.class.getName()}, {"puzzle/3", PoetryTestActivity.class.getName()},
				{"repeat/4", PoetryReadActivity.class.getName()}, {"http://example.com/", null}};
		for (String[] c : cases) {
			server.setNotice(c[1] != null ? 1 : 2, c[0]);
			MainActivity main = openMainWithContent();
			waitFor("the announcement", () -> shown(AnnouncementDialog.class) != null);
			shown(AnnouncementDialog.class).findViewById(R.id.iv_gonggao).performClick();
			assertNull(shown(AnnouncementDialog.class));
			Intent next = shadowOf(main).getNextStartedActivity();
			// For screen targets, the target's last digit is appended to the expected class, so
			// one comparison checks both the screen and its poetry_id extra, such as
			// PoetryTestActivity plus 3.
			if (c[1] == null) assertEquals(c[0], next.getDataString());
			else assertEquals(c[1] + c[0].charAt(c[0].length() - 1), next.getComponent().getClassName() + next.getIntExtra("poetry_id", 0));
		}
		// The last notice was already shown once, so a new main screen must not show it again.
		openMain();
		settle();
		assertNull("the same notice again", shown(AnnouncementDialog.class));
	}

	@Test
	public void twoBackPressesExit() {
		// A second main screen checks that exiting closes every open screen, not only the one
		// pressed.
		MainActivity main = openMainWithContent(), other = openMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press alone must not ask to exit yet.
		main.dispatchKeyEvent(back);
		assertNull("one press", shown(ConfirmDialog.class));
		main.dispatchKeyEvent(back);
		ConfirmDialog exit = shown(ConfirmDialog.class);
		assertEquals(main.getString(R.string.sure_you_want_to_exit), text(exit, R.id.tv_dialog_message));
		exit.findViewById(R.id.btn_dialog_positive).performClick();
		waitFor("every screen to close", () -> main.isFinishing() && other.isFinishing());
		// Confirming the exit also kills the app's process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backgroundMusicLoopsUntilHome() {
		// The boolean overload stores a real boolean, which the main screen reads as the music
		// switch.
		SharedPrefHelper.putString("key_setting_music_switch", false);
		openMain();
		assertNull("music off", started(MusicService.class));
		SharedPrefHelper.putString("key_setting_music_switch", true);
		openMain();
		Intent play = started(MusicService.class);
		String path = play.getStringExtra("urlpath");
		assertTrue(path.endsWith("background.mp3") && new File(path).length() > 0);
		// Robolectric's media player only plays sources it has info for: here a 60-second track
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<MusicService> music = run(MusicService.class, play);
		// The MediaPlayer lives in the process-wide MusicPlayer and is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(MusicPlayer.getInstance(), "mMediaPlayer");
		waitFor("the music", player::isPlaying);
		assertTrue(player.isLooping());
		// The same broadcast the system sends on Home, with the reason HomeKeyListener matches.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		// The Home press starts the music service again; passing that command to the running
		// service pauses the player.
		music.withIntent(started(MusicService.class)).startCommand(0, 2);
		waitFor("the pause", () -> !player.isPlaying());
		music.destroy(); // closes the process-wide player, as the system would, for the next test
	}

	/** Music that fails to play is released; the next screen's music gets a fresh player. */
	@Test
	public void musicPlaysAgainAfterAFailure() {
		openMain();
		Intent play = started(MusicService.class);
		DataSource music = DataSource.toDataSource(play.getStringExtra("urlpath"));
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 0);
		// The error is scheduled one second into playback, which the idleFor below reaches.
		broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(music, broken);
		ServiceController<MusicService> service = run(MusicService.class, play);
		MediaPlayer failed = ReflectionHelpers.getField(MusicPlayer.getInstance(), "mMediaPlayer");
		waitFor("the music", failed::isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the failure
		// New info for the same source lets the fresh player play it.
		ShadowMediaPlayer.addMediaInfo(music, new ShadowMediaPlayer.MediaInfo(60000, 0));
		openMain();
		service.withIntent(started(MusicService.class)).startCommand(0, 2);
		MediaPlayer player = ReflectionHelpers.getField(MusicPlayer.getInstance(), "mMediaPlayer");
		waitFor("the music", player::isPlaying);
		service.destroy(); // closes the process-wide player, as the system would, for the next test
	}

	/** On a pad the notice's download fetches the server's newer pad build. */
	@Test
	@Config(qualifiers = "xlarge")
	public void padNoticeOffersTheDownload() {
		// The xlarge qualifier makes the device a pad, so the notice shows as soon as the screen
		// opens.
		MainActivity main = openMain();
		DeviceTypeMismatchingDialog pad = shown(DeviceTypeMismatchingDialog.class);
		assertEquals(main.getString(R.string.pad_device_install_phone_hint), text(pad, R.id.et_input));
		pad.findViewById(R.id.btn_dialog_positive).performClick();
		Intent[] update = new Intent[1];
		waitFor("the download", () -> (update[0] = started(UpdateService.class)) != null);
		assertEquals(server.baseUrl() + "/media/app_pad.apk", update[0].getStringExtra("url"));
	}

	@Test
	public void pushBindingReachesTheServer() {
		openMain();
		// Both services the screen started are run by hand; the binding then reaches the server
		// from a worker thread.
		run(PushService.class, started(PushService.class));
		run(UpdateService.class, started(UpdateService.class));
		waitFor("the binding on the server", () -> server.pushBindings().containsKey(me));
		// The channel id the server stored must equal the one the push platform gave the app.
		assertEquals(PushPlatform.getBinding(app).channelid, server.pushBindings().get(me).channelid());
	}
}
