/*
 * Drives the video player and the video cache screen against the test server in AppTestBase, which
 * serves the poem videos from stubs/server/media. Before each test, external storage is reported
 * as mounted and the main screen is opened, so AppDataCache holds the poem list that poem()
 * searches. The helpers compare downloaded files with the server's bytes (media), put a video in
 * the cache ahead of time (cache), launch the player for a poem id (open) and read today's watch
 * task from the server (watchTask). Downloads run off the main thread, so those tests poll with
 * waitFor. Other tests call the VideoView's listeners and idle the main looper by hand.
 */
package com.soldador.lovepoetry.video;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.activity.PoetryStudyActivity;
import com.soldador.lovepoetry.activity.SettingActivity;
import com.soldador.lovepoetry.activity.VideoBufferManageActivity;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.view.TextGuideDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class VideoTest extends AppTestBase {

	@Before
	public void content() {
		// This runs before openMainWithContent, so the app already sees external storage as
		// mounted when it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMainWithContent();
	}

	/**
	 * A linear search of the cached list; an unknown id fails the test with an AssertionError
	 * instead of a NullPointerException later.
	 */
	static Poetry poem(int id) {
		for (Poetry p : AppDataCache.getInstance().getPoetryList())
			if (p.poetryId == id) return p;
		throw new AssertionError("no poem " + id);
	}

	/** The server's bytes of the poem's video. */
	static byte[] media(Poetry p) throws Exception {
		// The file name is the part of the video URL after its last '/'; a URL ending in
		// /media/a.mp4 gives stubs/server/media/a.mp4, read relative to the working directory.
		return Files.readAllBytes(new File("stubs/server/media", p.video.substring(p.video.lastIndexOf('/') + 1)).toPath());
	}

	/** Puts the poem's video in the video cache, as if watched before. */
	static File cache(int id) throws Exception {
		// The cache folder may not exist yet, so it is created before the server's bytes are
		// written to the path the app uses for this video.
		File f = new File(AppUtil.getLocalVideoPath(poem(id).video));
		f.getParentFile().mkdirs();
		return Files.write(f.toPath(), media(poem(id))).toFile();
	}

	/** The player as the study screen and the video task open it. */
	static ActivityVideoPlayer open(int id) {
		// Only poetry_id is passed; the study screen's extra isRead is not, and the skip button
		// then shows (compare the poem-screen test).
		return launch(ActivityVideoPlayer.class, new Intent().putExtra("poetry_id", id));
	}

	static ShadowVideoView video(Activity a) {
		return shadowOf((VideoView) a.findViewById(R.id.bbvideoview));
	}

	/** Today's watch task on the server: {poetryId, status}. */
	int[] watchTask() {
		// Checked exceptions are wrapped so that this can be called inside waitFor lambdas.
		try {
			String s = new String(new URL(server.baseUrl() + "/api/asgs.php?c=task&a=checktaskitem&userid="
					+ DeviceUtil.getIMEI()).openStream().readAllBytes(), UTF_8);
			// Index 1 of data is the second task in the list; the server lists task ids 1 to 5 in
			// order, so this is task 2, the video task.
			JSONObject t = new JSONObject(s).getJSONArray("data").getJSONObject(1);
			return new int[] {t.getInt("poetryId"), t.getInt("status")};
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** From the poem screen: downloaded, moved into the cache and played; the view completes the watch task; the end just closes. */
	@Test
	public void poemScreenDownloadsAndPlaysTheVideo() throws Exception {
		// The poem of today's video task is chosen, so playing it can complete that task.
		Poetry p = poem(watchTask()[0]);
		for (String audio : new String[] {p.audio, p.repeatAudio}) { // present, so the poem screen downloads nothing
			File f = new File(FileUtils.getAudioFile4Url(audio));
			f.getParentFile().mkdirs();
			// Empty files are enough because the comment above relies only on the files being
			// present.
			f.createNewFile();
		}
		PoetryStudyActivity study = launch(PoetryStudyActivity.class, new Intent().putExtra("poetry_id", p.poetryId)
				.putExtra("poet_id", p.poetId).putExtra("isRead", true));
		study.findViewById(R.id.bt_video_play).performClick();
		ActivityVideoPlayer player = follow(study, ActivityVideoPlayer.class);
		assertEquals(View.GONE, player.findViewById(R.id.iv_skip_animation).getVisibility());
		File local = new File(AppUtil.getLocalVideoPath(p.video));
		ShadowVideoView v = video(player);
		// Polls until the player is pointed at the cache path, which happens only after the
		// download has finished and the file has been moved.
		waitFor("the downloaded video to play", () -> local.getPath().equals(v.getVideoPath()));
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		assertArrayEquals(media(p), Files.readAllBytes(local.toPath()));
		// The temp file must be gone once the finished download is moved into the cache.
		assertFalse(new File(AppUtil.getLocalVideoTempPath(p.video)).exists());
		// Status 2 is the server's "done, reward not yet claimed" state, which the view count sets
		// for today's poem.
		waitFor("the view to be counted", () -> watchTask()[1] == 2);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_load_animation_bg).getVisibility());
		// Until onPrepared runs, the loading overlay stays up; idle() then runs the main-thread
		// work that hides it.
		v.getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, player.findViewById(R.id.rl_load_animation_bg).getVisibility());
		// When opened from the poem screen, completion only finishes the player and starts
		// nothing, unlike the cached-video test below.
		v.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	/** Resume rule: a partly downloaded temp file is completed from where it stopped. */
	@Test
	public void partlyDownloadedVideoIsCompleted() throws Exception {
		Poetry p = poem(2);
		File temp = new File(AppUtil.getLocalVideoTempPath(p.video));
		temp.getParentFile().mkdirs();
		// A temp file with the first 500 bytes stands for a download that stopped; the full file
		// must match, so the rest has to be fetched from byte 500 on and appended.
		Files.write(temp.toPath(), Arrays.copyOf(media(p), 500));
		ActivityVideoPlayer player = open(2);
		File local = new File(AppUtil.getLocalVideoPath(p.video));
		waitFor("the completed video to play", () -> local.getPath().equals(video(player).getVideoPath()));
		assertArrayEquals(media(p), Files.readAllBytes(local.toPath()));
	}

	/** A server that gives no length: the video is still downloaded and played. */
	@Test
	public void videoWithoutLengthIsDownloaded() throws Exception {
		// The server then replies with response length 0 (chunked), so the client gets no
		// Content-Length to size the download with.
		server.setMediaLength(false);
		ActivityVideoPlayer player = open(4);
		File local = new File(AppUtil.getLocalVideoPath(poem(4).video));
		waitFor("the downloaded video to play", () -> local.getPath().equals(video(player).getVideoPath()));
		assertArrayEquals(media(poem(4)), Files.readAllBytes(local.toPath()));
	}

	/** A video the server lacks, or a server out of reach: the network error over the loading screen. */
	@Test
	public void downloadFailuresShowTheNetworkError() {
		// The missing file gets a 404, and port 1 on loopback refuses the connection, so the two
		// kinds of failure are covered.
		poem(6).video = server.baseUrl() + "/media/missing.mp4";
		poem(5).video = "http://127.0.0.1:1/p5.mp4";
		for (int id : new int[] {6, 5}) {
			// The toast record is cleared for each poem, so the second check cannot pass on the
			// first poem's toast.
			ShadowToast.reset();
			ActivityVideoPlayer player = open(id);
			waitFor("the network error", () -> player.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.VISIBLE, player.findViewById(R.id.rl_load_animation_bg).getVisibility());
		}
	}

	/** Opened for a poem not in the list (e.g. after the cache was lost), the player just closes. */
	@Test
	public void playerWithoutItsPoemCloses() {
		// No poem with id 99 is in the list.
		assertTrue(open(99).isFinishing());
	}

	/** A cached video plays at once; skip and the end open the poem screen; back just closes. */
	@Test
	public void cachedVideoPlaysAtOnceAndLeadsToThePoem() throws Exception {
		File local = cache(3);
		ActivityVideoPlayer player = open(3);
		// No waitFor is needed here, because the cached file is played on launch.
		assertEquals(local.getPath(), video(player).getVideoPath());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		// Skip both finishes the player and starts the poem screen with poetry_id 3 and isRead
		// true.
		player.findViewById(R.id.iv_skip_animation).performClick();
		assertTrue(player.isFinishing());
		Intent poem = shadowOf(player).getNextStartedActivity();
		assertEquals(PoetryStudyActivity.class.getName(), poem.getComponent().getClassName());
		assertEquals(3, poem.getIntExtra("poetry_id", -1));
		assertTrue(poem.getBooleanExtra("isRead", false));

		// Each check launches a new player, because the previous one is already finishing.
		player = open(3);
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals(poem.getComponent(), shadowOf(player).getNextStartedActivity().getComponent());

		player = open(3);
		player.findViewById(R.id.btn_back).performClick();
		assertTrue(player.isFinishing());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	/** Touching the video shows the title bar, which fades after 3 seconds. */
	@Test
	public void touchShowsTheTitleForAWhile() throws Exception {
		cache(4);
		ActivityVideoPlayer player = open(4);
		View title = player.findViewById(R.id.title);
		// An ACTION_DOWN at (5, 5), with down and event times 0 and no meta state.
		player.findViewById(R.id.bbvideoview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, title.getVisibility());
		// Advancing the main looper's clock by 3 seconds runs the delayed hide of the title bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, title.getVisibility());
	}

	/** Playback errors restart playback four times, from where it stopped; the fifth gives up with network_error and the loading screen. */
	@Test
	public void playbackErrorsRetryThenShowNetworkError() throws Exception {
		cache(5);
		ActivityVideoPlayer player = open(5);
		VideoView view = (VideoView) player.findViewById(R.id.bbvideoview);
		ShadowVideoView v = shadowOf(view);
		// The position is set to 3000 ms, so each restart can be checked to go on past that point.
		view.seekTo(3000); // played for 3 seconds
		for (int i = 0; i < 4; i++) {
			// Pausing first makes the START check below prove that the error handler restarted
			// playback.
			view.pause();
			// what 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN.
			v.getOnErrorListener().onError(null, 1, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
			assertTrue("resumes where it stopped", view.getCurrentPosition() > 3000);
		}
		// After four errors the player has only retried and has not yet shown the network error.
		assertNotEquals(player.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		v.getOnErrorListener().onError(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The fifth error leaves the video paused, with the error toast and the loading overlay.
		assertEquals(ShadowVideoView.PAUSE, v.getCurrentVideoState());
		assertEquals(player.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_load_animation_bg).getVisibility());
	}

	/** The cache button waits while the video loads (here one the server lacks). */
	@Test
	public void cacheButtonWaitsWhileTheVideoLoads() {
		// The missing video keeps the player in its loading state, so the click comes while it is
		// loading.
		poem(6).video = server.baseUrl() + "/media/missing.mp4";
		ActivityVideoPlayer player = open(6);
		player.findViewById(R.id.iv_video_buffer).performClick();
		// The player stays open, and the toast asks the user to wait.
		assertEquals(player.getString(R.string.video_is_loading), ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
	}

	/** The cache screen: videos by poet, free space and used share, the explanation, deletion after confirmation, back to the player. */
	@Test
	public void cacheScreenListsAndDeletesVideos() throws Exception {
		// 100 blocks, with 25 free and 25 available; ShadowStatFs uses 4096-byte blocks, so 25 ×
		// 4096 = 102400 bytes shows as 100.00KB, and the used share is (100 − 25) / 100 = 75.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25);
		File wang = cache(3), du = cache(5);
		ActivityVideoPlayer player = open(3);
		player.findViewById(R.id.iv_video_buffer).performClick();
		VideoBufferManageActivity buffer = follow(player, VideoBufferManageActivity.class);
		GridView grid = (GridView) buffer.findViewById(R.id.gv_video_buffer);
		// The grid lists only the two cached videos, with the poem 5 video first, as the delete
		// below of child 0 removes du.
		assertEquals(2, grid.getChildCount());
		assertEquals("绝句", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_peotry_name)).getText().toString());
		assertEquals("登鹳雀楼", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_peotry_name)).getText().toString());
		assertEquals(buffer.getString(R.string.available_size) + "100.00KB",
				((TextView) buffer.findViewById(R.id.tv_disk_space)).getText().toString());
		assertEquals(75, ((ProgressBar) buffer.findViewById(R.id.pb_disk_space)).getProgress());

		buffer.findViewById(R.id.iv_explain).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TextGuideDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		grid.getChildAt(0).findViewById(R.id.bt_down_state).performClick();
		// Cancelling the confirmation keeps the file.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		assertTrue(du.exists());
		grid.getChildAt(0).findViewById(R.id.bt_down_state).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		// The deletion is finished on the main looper, so the file is checked only after idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(du.exists());
		assertTrue(wang.exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(buffer.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());

		buffer.findViewById(R.id.btn_back).performClick();
		assertTrue(buffer.isFinishing());
		// Opened from the player, back on the cache screen starts the player again, which plays
		// the one video still cached.
		player = follow(buffer, ActivityVideoPlayer.class);
		assertEquals(wang.getPath(), video(player).getVideoPath());
	}

	/** From the settings with nothing cached: the empty text; back only closes. */
	@Test
	public void emptyCacheScreenFromTheSettings() {
		// Opened from the settings rather than the player, so back has no player to return to.
		SettingActivity setting = launch(SettingActivity.class, new Intent());
		setting.findViewById(R.id.rl_video_buffer).performClick();
		VideoBufferManageActivity buffer = follow(setting, VideoBufferManageActivity.class);
		View empty = ((GridView) buffer.findViewById(R.id.gv_video_buffer)).getEmptyView();
		// The grid's empty view shows the no_video_buffer text, because no video is cached.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(buffer.getString(R.string.no_video_buffer), ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());
		buffer.findViewById(R.id.btn_back).performClick();
		assertTrue(buffer.isFinishing());
		assertNull(shadowOf(buffer).getNextStartedActivity());
	}
}
