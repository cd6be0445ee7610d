/*
 * Drives the settings screen through Robolectric against the base class's server, covering four
 * things. The nickname is changed through an input dialog and checked in preferences and on the
 * server. The background-music switch is checked through the service intents it starts. The
 * version row is checked through its two dialogs. The cache figure is checked before and after
 * wiping. Each test opens a fresh screen. lastService drains the shadow's service queue, so each
 * call sees only services started after the previous one.
 */
package com.soldador.lovepoetry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.serverce.UpdateService;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.video.MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingTest extends AppTestBase {

	/**
	 * Each call builds a new SettingActivity, so a second call in a test shows only what was
	 * stored, not the first screen's fields.
	 */
	private static SettingActivity open() {
		return launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest dialog, after checking its message. */
	static Dialog dialogSaying(int message) {
		// If no dialog has been shown yet, this is null and the next line throws a
		// NullPointerException, failing the test.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Resolves the expected message through the application, so the check uses the same
		// resources as the screen.
		assertEquals(RuntimeEnvironment.getApplication().getString(message),
				((TextView) d.findViewById(R.id.tv_dialog_message)).getText().toString());
		return d;
	}

	/** The last service intent started since the previous call (null if none). */
	private static Intent lastService(Activity a) {
		Intent last = null;
		// Each getNextStartedService call removes one intent, so the loop empties the queue and
		// keeps only the newest intent; it returns null when nothing was started.
		for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) last = i;
		return last;
	}

	private void rename(SettingActivity s, String name) {
		// The positive button sends the name to the server, and the reply comes later, so callers
		// wait for its effect instead of asserting at once.
		s.findViewById(R.id.rl_setting_nickname).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(name);
		d.findViewById(R.id.btn_dialog_positive).performClick();
	}

	/** The nickname is stored only when the server accepts it; a refused one leaves it unset. */
	@Test
	public void nicknameChangesThroughTheServer() {
		SettingActivity s = open();
		// A name of two spaces is the refused case: the test waits for the failure toast, then
		// checks that the empty default is still stored and that the nickname view is gone.
		rename(s, "  ");
		waitFor("refusal", () -> s.getString(R.string.change_nickname_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SharedPrefHelper.getString("key_user_nickname", ""));
		assertEquals(View.GONE, s.findViewById(R.id.tv_setting_user_nickname).getVisibility());

		rename(s, "诗迷");
		// The accepted name is checked three ways: the preference, the visible text and the
		// server's record for this device's IMEI.
		waitFor("nickname stored", () -> "诗迷".equals(SharedPrefHelper.getString("key_user_nickname", "")));
		assertEquals("诗迷", text(s, R.id.tv_setting_user_nickname));
		assertEquals("诗迷", server.alias(DeviceUtil.getIMEI()));
	}

	/** The switch pauses and restarts the background music, and the screen remembers it. */
	@Test
	public void musicSwitch() {
		SettingActivity s = open();
		// Opening the screen starts MusicService; reading it here leaves the switch's click as the
		// only newer service.
		assertEquals(MusicService.class.getName(), lastService(s).getComponent().getClassName());
		s.findViewById(R.id.cb_setting_background_music).performClick();
		// The first click unchecks the box and sends a service intent with flag 4.
		assertEquals(4, lastService(s).getIntExtra("flag", 0));

		SettingActivity again = open();
		// A new screen opened with the switch off starts no service and shows the box unchecked,
		// so the choice outlived the first screen.
		assertNull(lastService(again));
		assertFalse(((CheckBox) again.findViewById(R.id.cb_setting_background_music)).isChecked());
		again.findViewById(R.id.cb_setting_background_music).performClick();
		Intent play = lastService(again);
		// Checking the box again sends flag 1 with isloop true.
		assertEquals(1, play.getIntExtra("flag", 0));
		assertTrue(play.getBooleanExtra("isloop", false));
	}

	/** The version row says the app is the latest, or offers the server's update through UpdateService. */
	@Test
	public void versionCheck() {
		SettingActivity s = open();
		// Drains the MusicService start from onCreate, so the assertNull below concerns only the
		// version dialog's button.
		lastService(s);
		s.findViewById(R.id.rl_setting_current_versions).performClick();
		// The reply comes from the server asynchronously, so the test polls until any dialog has
		// appeared.
		waitFor("reply", () -> ShadowDialog.getLatestDialog() != null);
		dialogSaying(R.string.current_is_latest_version).findViewById(R.id.btn_dialog_positive).performClick();
		assertNull(lastService(s));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.iv_yuandian).getVisibility());

		// Raising the server's version makes the same click take the update branch, which shows
		// iv_yuandian and a different dialog.
		server.setVersion("3", "1.1", "");
		s.findViewById(R.id.rl_setting_current_versions).performClick();
		waitFor("update offer", () -> s.findViewById(R.id.iv_yuandian).getVisibility() == View.VISIBLE);
		dialogSaying(R.string.current_no_latest_version).findViewById(R.id.btn_dialog_positive).performClick();
		Intent update = lastService(s);
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// The download address handed to UpdateService is the server's base URL plus
		// /media/app.apk.
		assertEquals(server.baseUrl() + "/media/app.apk", update.getStringExtra("url"));
	}

	private static void write(String dir, int bytes) throws IOException {
		// Creates the folder if needed and writes a zero-filled file named "f" plus its size, so
		// the three calls below make three separate files totalling 1230 bytes.
		new File(dir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "f" + bytes))) {
			out.write(new byte[bytes]);
		}
	}

	/** The cache row counts the video, temp and audio folders and empties them after confirmation. */
	@Test
	public void cacheSizeAndWipe() throws IOException {
		write(FileUtils.getVideoFileDir(), 1000);
		write(FileUtils.getTempFileDir(), 200);
		write(FileUtils.getAudioFileDir(), 30);
		SettingActivity s = open();
		// 1000 + 200 + 30 = 1230 bytes, and 1230 / 1024 ≈ 1.201, shown as "1.20KB". This checks a
		// 1024 divisor and two decimals; a 1000 divisor would give 1.23.
		assertEquals(s.getString(R.string.current_cache, "1.20KB"), text(s, R.id.iv_setting_current_cache));
		s.findViewById(R.id.rl_setting_wipe_cache).performClick();
		dialogSaying(R.string.want_to_delete_cache).findViewById(R.id.btn_dialog_positive).performClick();
		// After confirming, the figure reads "0B" and each of the three folders lists no entries.
		assertEquals(s.getString(R.string.current_cache, "0B"), text(s, R.id.iv_setting_current_cache));
		for (String dir : new String[] {FileUtils.getVideoFileDir(), FileUtils.getTempFileDir(), FileUtils.getAudioFileDir()})
			assertEquals(0, new File(dir).list().length);
		// With nothing left to delete, the same row shows no_delete_cache instead of the
		// confirmation.
		s.findViewById(R.id.rl_setting_wipe_cache).performClick();
		dialogSaying(R.string.no_delete_cache);
	}
}
