/*
 * Runs a timed fill-in-the-blank test on one poem, chosen by the "poetry_id" extra. Every
 * character of the formatted sentences becomes a grid cell, and one random cell per sentence
 * starts revealed. The player taps the hidden characters in order from a sorted option row that
 * holds the current sentence plus distinct filler characters from the whole poem. A countdown
 * dialog opens the test, after which MyHandler drives a one-second timer loop, a hint after five
 * idle seconds and the poet icon animations. After the last cell, the elapsed time is saved as the
 * best score if lower, and the result screen opens.
 */
package com.soldador.lovepoetry.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.PoetryTestGRAdapter;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.SoundPlayer;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.GuideDialog;
import com.soldador.lovepoetry.view.PoetryTestTextOption;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class PoetryTestActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "PoetryTestActivity";
	/**
	 * The message codes are the what values MyHandler switches on; they only need to be distinct
	 * from each other.
	 */
	private static final int MESSAGE_SHOW_HINT_TEXT = 25;
	private static final int MESSAGE_HIDE_HINT_TEXT = 432;
	private static final int MESSAGE_SHOW_TIMER = 342;
	protected static final int MESSAGE_SHOW_POET_ICON = 111;
	protected static final int MESSAGE_SHOW_POET_ICON_DEFAULT = 112;
	protected static final int MESSAGE_SHOW_POET_ERROR_ICON = 114;
	private PoetryTestTextOption mPoetryTestTextOption;
	private PoetryTestGRAdapter<String> grAdapter;
	private AnimationDrawable animationDrawable_guangyun;
	private TextView mTvTitle;
	private TextView mTvPoetryName;
	private TextView mTvPoetName;
	private ImageView mIvPoetIcon;
	private TextView mTvSecondTens;
	private TextView mTvSecondUnits;
	private TextView mTvMinuteTens;
	private TextView mTvMinuteUnits;
	private TextView mTvHighestScore;
	private ImageButton mBtback;
	private GridView mGvpoetry;
	private ArrayList<Poetry> poetryList;
	private ArrayList<Poet> poetList;
	private Poetry mPoetry;
	private SoundPlayer sound; // 播放音效
	/**
	 * One entry per character of every formatted sentence, in reading order; grid cell i and
	 * answer i share this index.
	 */
	private ArrayList<String> mPoetryText;
	/**
	 * Grid index of the one pre-revealed cell in each sentence, one entry per sentence, in
	 * sentence order.
	 */
	private ArrayList<Integer> mRandomList;
	/**
	 * getTestText deals this sentence next and then increments it, so after a deal it counts the
	 * sentences dealt so far.
	 */
	private int mTestline = 0; // 测试到的句
	private Dialog readyGoDialog = null;
	private ImageView iv_guang = null;
	private Animation guang_animation = null;
	private ConfirmDialog mConfirmDialog;
	private AnimationDrawable anim_success;
	private AnimationDrawable anim_normal;
	private AnimationDrawable anim_error;
	private AnimationDrawable mAnimationBtnClick;
	/**
	 * Characters of the option set now shown; onSelectItem checks it to tell whether the next
	 * answer still belongs to the current sentence.
	 */
	private StringBuilder testTextBuilder;
	/**
	 * Set when the countdown ends; the clock display and the final score both measure milliseconds
	 * from it.
	 */
	private long startTimeMillis;
	private long differTime;
	/**
	 * Best time in milliseconds read from the poem; 0 or less means there is no best yet.
	 */
	private long mHighestScore;
	/**
	 * Grid index of the cell the player must fill next; it equals mPoetryText.size() once every
	 * cell is done.
	 */
	private int currentTestTextIndex;
	/**
	 * Created on the main thread, so its messages and posted runnables run there; it holds the
	 * activity only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poetry_test);
		initSoundPlayer();
		initData();
		// Without a poem (no id, or one not in the cached list) there is nothing to test.
		if (mPoetry == null) {
			finish();
			return;
		}
		initUI();
		// showGuide returns true when it shows the guide, whose dismissal starts the countdown
		// itself, so starting it here as well would run it twice.
		if (!showGuide()) {
			runStartAm();
		}
		DebugLog.logd(TAG, "onCreate");
	}

	/** 倒数动画 */
	private void runStartAm() {
		// Not cancelable, so the countdown can't be skipped; the timer starts only when the go
		// animation ends.
		readyGoDialog = new Dialog(PoetryTestActivity.this, R.style.dialogStyle);
		readyGoDialog.setCancelable(false);
		readyGoDialog.show();
		readyGoDialog.getWindow().setContentView(R.layout.readygo_tisi);
		iv_guang = (ImageView) readyGoDialog.getWindow().findViewById(R.id.iv_guang);
		guang_animation = AnimationUtils.loadAnimation(this,
				R.anim.guang_animation);
		LinearInterpolator lin = new LinearInterpolator();
		guang_animation.setInterpolator(lin);
		iv_guang.startAnimation(guang_animation);
		final ImageView iv_star = (ImageView) readyGoDialog.getWindow()
				.findViewById(R.id.iv_star);
		Animation star = AnimationUtils.loadAnimation(this,
				R.anim.star_animation);
		iv_star.startAnimation(star);

		final ImageView iv_ready = (ImageView) readyGoDialog.getWindow()
				.findViewById(R.id.iv_ready);
		Animation ready = AnimationUtils.loadAnimation(this,
				R.anim.ready_animation);
		iv_ready.startAnimation(ready);
		final ImageView iv_go = (ImageView) readyGoDialog.getWindow().findViewById(
				R.id.iv_go);
		final Animation go = AnimationUtils.loadAnimation(this, R.anim.go_animation);
		// Chains the two phases: the ready animation plays its sound 200 ms after it starts, and
		// it launches the go animation when it ends.
		ready.setAnimationListener(new Animation.AnimationListener() {// 设置动画的监听器
					@Override
					public void onAnimationStart(Animation animation) {
							// 动画开始后执行的代码
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								playSound("ready_go");
							}
						}, 200);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// 动画重复时执行的代码
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 动画结束时执行的代码
						iv_go.startAnimation(go);
					}
				});
		go.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv_ready.setVisibility(View.INVISIBLE);
				iv_go.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the countdown has finished, this clears the animations and closes the
				// dialog. Only now does it start the hint wait, the clock and the idle poet
				// animation.
				iv_guang.clearAnimation();
				iv_star.clearAnimation();
				iv_go.clearAnimation();
				iv_ready.clearAnimation();
				readyGoDialog.dismiss();
				startHintThread();
				initTimer();
				mHandler.sendEmptyMessage(MESSAGE_SHOW_POET_ICON_DEFAULT);
			}
		});
	}

	private boolean showGuide() {
		// The flag is stored only in the dismiss listener, so the guide keeps being shown until it
		// has been dismissed once.
		boolean isShow = SharedPrefHelper.getBoolean(
				"showed_Poetry_test_guide", false);
		if (!isShow) {
			GuideDialog guideDialog = GuideDialog.showGuideDialog(this,
					R.drawable.guide_write);
			guideDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							SharedPrefHelper.putString(
									"showed_Poetry_test_guide", true);
							runStartAm();
						}
					});
			return true;
		}
		return false;
	}

	private void showHighestScore() {
		String format;
		if (mPoetry != null) {
			format = getString(R.string.highest_score);
			// Scores are elapsed milliseconds shown as seconds: a best of 83450 passes 83.45 to
			// the format string.
			mHighestScore = mPoetry.highestTestTimes;
			if (mHighestScore > 0) {
				mTvHighestScore
						.setText(String.format(format, mHighestScore / 1000f));
			} else {
				mTvHighestScore.setVisibility(View.GONE);
			}
		}

	}

	private void setHighestScore(long highestScore) {
		// Lower times are better. The time is saved when it beats the stored best, or when there
		// is no best yet (mHighestScore 0 or less). With a best of 90000, a run of 85000 is saved
		// and one of 95000 is not.
		if (mPoetry != null && highestScore < mHighestScore || mHighestScore <= 0) {
			mPoetry.highestTestTimes = highestScore;
			// The star count is derived from the new time, and the poem is written to both the
			// in-memory cache and the database table.
			int star = AppUtil.getStar(mPoetry, highestScore);
			mPoetry.highestStar = star;
			AppDataCache.getInstance().updatePoetry(mPoetry);
			PoetryTable.updatePoetryStatus(getApplicationContext(), mPoetry);
		}
	}

	/**
	 * handler计时器
	 */
	private void initTimer() {
		// The start time is recorded once, and every tick recomputes the elapsed time from it, so
		// late ticks add no drift.
		startTimeMillis = System.currentTimeMillis();
		updateTimer();
	}

	private void updateTimer() {
		// Schedules one tick a second later; the MESSAGE_SHOW_TIMER case calls this again, so the
		// loop runs until the handler's messages are removed.
		Message message = new Message();
		message.what = MESSAGE_SHOW_TIMER;
		mHandler.sendMessageDelayed(message, 1000);
	}

	private void startHintThread() {
		DebugLog.logd(TAG, "startHintThread");
		// Removing the pending hint first makes each call restart the 5 second wait instead of
		// queuing a second hint. The hint therefore appears only after 5 seconds without a right
		// answer.
		mHandler.removeMessages(MESSAGE_SHOW_HINT_TEXT);
		Message message = new Message();
		message.what = MESSAGE_SHOW_HINT_TEXT;
		mHandler.sendMessageDelayed(message, 5000);
	}

	private void initData() {
		AppApplication app = AppApplication.getInstance();
		AppDataCache appDataCache = app.getAppDataCache();
		poetList = appDataCache.getPoetList();
		poetryList = appDataCache.getPoetryList();
		// -1 marks a missing extra; mPoetry then stays null and onCreate finishes.
		int poetryId = getIntent().getIntExtra("poetry_id", -1);
		if (poetryId > -1 && poetryList != null) {
			// There is no break, so if ids repeat, the last match wins.
			for (Poetry poetry : poetryList) {
				if (poetry.poetryId == poetryId) {
					mPoetry = poetry;
				}
			}
		} else {
			return;
		}

	}

	private void initUI() {
		animationDrawable_guangyun = new AnimationDrawable();
		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle.setText(R.string.test_poetry_expert);
		mBtback.setOnClickListener(this);
		mTvPoetryName = (TextView) findViewById(R.id.tv_poetry_name);
		mTvPoetName = (TextView) findViewById(R.id.tv_poet_name);
		mTvMinuteTens = (TextView) findViewById(R.id.tv_minute_tens);
		mTvMinuteUnits = (TextView) findViewById(R.id.tv_minute_units);
		mTvSecondTens = (TextView) findViewById(R.id.tv_second_tens);
		mTvSecondUnits = (TextView) findViewById(R.id.tv_second_units);
		mTvHighestScore = (TextView) findViewById(R.id.tv_highest_score);
		mIvPoetIcon = (ImageView) findViewById(R.id.iv_poet_icon);
		mTvPoetryName.setText(mPoetry.poetryTitle2);
		mTvPoetName.setText(mPoetry.poetName); // 显示诗人

		mGvpoetry = (GridView) findViewById(R.id.gv_poetry_gridview);

		// Flattens the poem into single characters and, for each sentence, picks one cell inside
		// that sentence's range, from min up to but not including max, to reveal.
		mPoetryText = new ArrayList<String>();
		mRandomList = new ArrayList<Integer>();
		String sentence;
		int size = mPoetry.content.size();
		Random random = new Random();
		int randomInt;
		for (int i = 0; i < size; i++) {
			sentence = mPoetry.content.get(i);
			sentence = AppUtil.formatString(sentence);
			int min = mPoetryText.size();
			for (int j = 0; j < sentence.length(); j++) {
				mPoetryText.add(String.valueOf(sentence.charAt(j)));
			}
			int max = mPoetryText.size();
			// Maps a random int into min..max, and the clamps then keep it inside the sentence.
			// With min 7 and max 12, nextInt(12) % 6 gives 0 to 5, so 7 to 12, and 12 is clamped
			// to 11.
			randomInt = random.nextInt(max) % (max - min + 1) + min;
			if (randomInt < min)
				randomInt = min;
			if (randomInt >= max)
				randomInt = max - 1;
			mRandomList.add(randomInt);
		}
		grAdapter = new PoetryTestGRAdapter<String>(this, mPoetryText);
		grAdapter.setRandomList(mRandomList);
		// setNumColumns calls grAdapter.setSentenceLen, so the adapter must already exist here.
		setNumColumns();
		mGvpoetry.setAdapter(grAdapter);
		mPoetryTestTextOption = (PoetryTestTextOption) findViewById(R.id.my_poetrytesttextoption);
		// Deals the options for sentence 0 and advances mTestline to 1.
		char[] testTextArray = getTestText();
		mPoetryTestTextOption.setText(testTextArray);
		mPoetryTestTextOption.setOptionListener(optionListener);
		currentTestTextIndex = 0;
		// If the first cell is the revealed one, the player starts from the second.
		if (posIsRandom(currentTestTextIndex)) {
			currentTestTextIndex++;
		}
		showHighestScore();
	}

	private String mPoetryContent;

	/**
	 * 随机文字
	 */
	private char[] getTestText() {
		// Returns null once every sentence has been dealt.
		if (mPoetry == null || mTestline >= mPoetry.content.size())
			return null;
		String testText = AppUtil.formatString(mPoetry.content
				.get(mTestline));// 测试句
		testTextBuilder = new StringBuilder(testText);
		mPoetryContent = mPoetry.sContent;
		mPoetryContent = AppUtil.formatString(mPoetryContent);
		// Fills the option set up to 10 characters with characters from the whole poem text that
		// are not already in it. A 7-character line gets 3 fillers; a line of 10 or more gets
		// none.
		int selectTextCount = 10 - testText.length();
		for (int i = 0; i < selectTextCount; i++) {
			int selectIndex = (int) (Math.random() * mPoetryContent.length());
			String selectText = String.valueOf(mPoetryContent.charAt(selectIndex));
			// A character already in the set, whether from the sentence or an earlier filler, is
			// rejected, and the draw is repeated by undoing the i increment.
			if (testTextBuilder.indexOf(selectText) == -1) {
				testTextBuilder.append(selectText);
			} else {
				i--;
			}
		}
		char[] testTextArray = testTextBuilder.toString().toCharArray();
		// Sorting by char value hides the order of the answer.
		Arrays.sort(testTextArray);
		DebugLog.logd(TAG, " test text testTextArray.length" + testTextArray.length);
		mTestline++;
		return testTextArray;
	}

	private void showHintView() {
		if (mPoetryTestTextOption != null && mPoetryText != null) {
			// Shows the answer for the current cell; nothing happens once all cells are filled.
			if (currentTestTextIndex < mPoetryText.size()) {
				String currentHintText = mPoetryText.get(currentTestTextIndex);
				mPoetryTestTextOption.showHintView(currentHintText);
			}
		}
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages don't keep a finished
	 * activity alive.
	 */
	static class MyHandler extends Handler {
		public WeakReference<PoetryTestActivity> mActivityReference;

		MyHandler(PoetryTestActivity activity) {
			mActivityReference = new WeakReference<PoetryTestActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DebugLog.logd(TAG, "--handleMessage---");
			// Once the activity is gone or finishing, drops every queued message, which also ends
			// the timer loop.
			if (mActivityReference == null
					|| mActivityReference.get() == null
					|| (mActivityReference.get().isFinishing())) {
				removeCallbacksAndMessages(null);
				return;
			}
			PoetryTestActivity activity = mActivityReference.get();
			switch (msg.what) {
			case MESSAGE_SHOW_HINT_TEXT:
				DebugLog.logd(TAG, "MESSAGE_SHOW_HINT_TEXT");
				activity.showHintView();
				break;
			case MESSAGE_HIDE_HINT_TEXT:
				DebugLog.logd(TAG, "MESSAGE_HIDE_HINT_TEXT");
				activity.mPoetryTestTextOption.hideHintView();
				break;
			// Each icon case swaps the poet image to an animation resource and starts it; the cast
			// needs those drawables to be animation lists.
			case MESSAGE_SHOW_POET_ICON:
				activity.mIvPoetIcon.setImageResource(R.drawable.success_p_animation);
				activity.anim_success = (AnimationDrawable) activity.mIvPoetIcon
						.getDrawable();
				activity.anim_success.start();
				break;
			case MESSAGE_SHOW_POET_ICON_DEFAULT:
				activity.mIvPoetIcon.setImageResource(R.drawable.default_p_animation);
				activity.anim_normal = (AnimationDrawable) activity.mIvPoetIcon
						.getDrawable();
				activity.anim_normal.start();
				break;
			case MESSAGE_SHOW_POET_ERROR_ICON:
				activity.mIvPoetIcon.setImageResource(R.drawable.error_p_animation);
				activity.anim_error = (AnimationDrawable) activity.mIvPoetIcon
						.getDrawable();
				activity.anim_error.start();
				break;
			case MESSAGE_SHOW_TIMER:
				long currentTimeMillis = System.currentTimeMillis();
				activity.differTime = currentTimeMillis - activity.startTimeMillis;
				// Splits elapsed time into two-digit minutes and seconds: 125400 ms is 125 s, so m
				// is 2 and s is 5, shown as 0 2 : 0 5.
				int differSec = (int) (activity.differTime / 1000);
				int m = differSec / 60;
				int s = differSec % 60;
				activity.mTvMinuteTens.setText(String.valueOf(m / 10));
				activity.mTvMinuteUnits.setText(String.valueOf(m % 10));
				activity.mTvSecondTens.setText(String.valueOf(s / 10));
				activity.mTvSecondUnits.setText(String.valueOf(s % 10));
				DebugLog.loge(TAG, "timer=" + m + ":" + s);
				activity.updateTimer();
				break;
			}
		}
	}

	private void setNumColumns() {
		if (mPoetry == null && mGvpoetry == null) {
			return;
		}
		// The column count is the length of the longest formatted sentence, so the longest
		// sentence fills exactly one row.
		ArrayList<String> content = mPoetry.content;
		if (content == null || content.size() <= 0)
			return;
		int length = 0, sentenceLength = 0;
		for (String sentence : content) {
			sentenceLength = AppUtil.formatString(sentence).length();
			if (length < sentenceLength) {
				length = sentenceLength;
			}
		}
		mGvpoetry.setNumColumns(length);
		grAdapter.setSentenceLen(length);
		Resources r = getResources();
		// The bitmap is decoded only to measure one cell, then recycled.
		Bitmap itemBitmap = BitmapFactory.decodeResource(r,
				R.drawable.fill_blank_remind);
		int width = itemBitmap.getWidth();
		int padding = r
				.getDimensionPixelSize(R.dimen.poetry_test_gridview_padding);
		int horizontalSpacing = r
				.getDimensionPixelSize(R.dimen.poetry_test_gridview_horizontalSpacing);
		// Grid width is one cell plus spacing and padding per column: a 60 px cell, 4 px spacing
		// and 8 px padding with 7 columns give 72 * 7 = 504 px.
		int w = (width + horizontalSpacing + padding) * length;
		itemBitmap.recycle();
		// The height matches the parent, so only the width is fixed.
		mGvpoetry.setLayoutParams(new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT));
		mGvpoetry.setColumnWidth(width);
		mGvpoetry.setGravity(Gravity.CENTER);
		mGvpoetry.setPadding(0, padding, padding, padding);
	}

	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "onResume...isUpdate=");
		super.onResume();

	}

	@Override
	protected void onStop() {
		DebugLog.loge(TAG, "onStop...isUpdate=");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DebugLog.loge(TAG, "onDestroy...");
		// Clearing the reference and the queue stops the timer and any pending hint, icon or click
		// runnable. A message sent later by an icon thread is dropped by the null check in
		// handleMessage.
		if (mHandler != null) {
			if (mHandler.mActivityReference != null) {
				mHandler.mActivityReference.clear();
			}
			mHandler.removeCallbacksAndMessages(null);
		}
		cancelDialog(mConfirmDialog);
		cancelDialog(readyGoDialog);
		guang_animation = null;
		anim_error = null;
		anim_normal = null;
		animationDrawable_guangyun = null;
		anim_success = null;
		// Unloads the four sounds registered in initSoundPlayer.
		recycleSoundPlayer();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.btn_back:
			showExitDialog();
			break;
		}
	}

	private void playSound(String soundName) {
		// The player is created and registered lazily, and a failed play is only logged.
		if (sound == null) {
			initSoundPlayer();
		}
		try {
			sound.play(soundName);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initSoundPlayer() {
		// Registers each sound effect under the name that playSound and recycleSoundPlayer use.
		sound = SoundPlayer.getInstance(this);
		try {
			sound.put("ready_go", R.raw.ready_go);
			sound.put("splintering", R.raw.splintering);
			sound.put("right", R.raw.right);
			sound.put("failed", R.raw.failed);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void recycleSoundPlayer() {
		if (sound == null) {
			initSoundPlayer();
		}
		try {
			sound.unload("ready_go");
			sound.unload("right");
			sound.unload("splintering");
			sound.unload("failed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles taps on an option. A wrong character plays the fail sound and the error icon without
	 * advancing. A right one moves to the next hidden cell and either keeps the same options or,
	 * at a sentence end, crushes the finished sentence and deals the next.
	 */
	PoetryTestTextOption.PoetryTestOptionListener optionListener = new PoetryTestTextOption.PoetryTestOptionListener() {

		@Override
		public void onSelectItem(int position, String selectString) {

			DebugLog.loge(TAG, "onSelectItem--positionposition=" + position
					+ "--selectString=" + selectString);
			// Ignores taps once every cell is filled.
			if (mPoetryText == null || currentTestTextIndex >= mPoetryText.size()) {
				return;
			}
			String currentHintText = mPoetryText.get(currentTestTextIndex);// 当前答案
			if (selectString == null || !selectString.equals(currentHintText)) {
				playSound("failed");
				showErrorPoetIcon();
				return;
			}
			currentTestTextIndex++;
			ArrayList<String> content = mPoetry.content;
			// isFirst becomes true when currentTestTextIndex lands exactly on the start of a later
			// sentence; passing it back in keeps it true while the loop skips revealed cells.
			boolean isFirst = indexIsBeginningLine(content, false);
			// Revealed cells are never filled by the player, so the index jumps over them.
			while(posIsRandom(currentTestTextIndex)){
				currentTestTextIndex++;
				isFirst = indexIsBeginningLine(content, isFirst);
			}
			// A right answer hides the hint and restarts the 5 second wait.
			mHandler.sendEmptyMessage(MESSAGE_HIDE_HINT_TEXT);
			startHintThread();
			grAdapter.setShowItemPosition(currentTestTextIndex);
			grAdapter.notifyDataSetChanged();
			playSound("right");
			playClickAm(position);
			if (currentTestTextIndex < mPoetryText.size()) {
				String nextHintText = mPoetryText
						.get(currentTestTextIndex);// 当前答案
				// While the sentence is unfinished, the next answer is still in the current option
				// set, so the options stay; reaching a sentence start means the sentence is
				// complete.
				if (!isFirst && testTextBuilder.indexOf(nextHintText) != -1) {
					return;
				}

				showRightPoetIcon();
				// Sums the lengths of the first mTestline sentences to get the end of the range to
				// crush. The start is that end minus the length of the finished sentence, at
				// mTestline - 1. With lines of 7 and 5 and mTestline 1, the range is 0 to 7.
				int sentenceEndIndex = 0;
				for (int i = 0; i < mTestline; i++) {
					String lenString = content.get(i);
					int len = AppUtil.formatString(lenString).length();
					sentenceEndIndex += len;
				}
				String sentence = content.get(mTestline - 1);
				int length = AppUtil.formatString(sentence).length();
				int sentenceStartIndex = sentenceEndIndex - length;
				grAdapter.setCrushIndex(sentenceStartIndex, sentenceEndIndex);
				playSound("splintering");
				char[] testTextArray = getTestText();
				mPoetryTestTextOption.setText(testTextArray);
				scrollGridView();
			} else {
				mHandler.sendEmptyMessage(MESSAGE_HIDE_HINT_TEXT);
				// 完成，跳到结果页
				differTime = System.currentTimeMillis() - startTimeMillis;
				// The time saved is the one measured at the final tap, not at the last timer tick.
				setHighestScore(differTime);
				startResultActivity();
			}
		}

		/** gridview滚动 */
		private void scrollGridView() {
			// Scrolls one row, a cell height plus vertical spacing, over 200 ms, starting once the
			// third sentence has been dealt.
			if (mTestline > 2) {
				Resources r = getResources();
				Bitmap itemBitmap = BitmapFactory.decodeResource(r,
						R.drawable.fill_blank_remind);
				int height = itemBitmap.getHeight();
				int verticalSpacing = r
						.getDimensionPixelSize(R.dimen.poetry_test_gridview_verticalSpacing);
				mGvpoetry.smoothScrollBy(height + verticalSpacing, 200);
				itemBitmap.recycle();
			}
		}

		/**
		 * 按钮动画
		 */
		private void playClickAm(final int position) {
			// Plays the click animation on the tapped option view and restores its normal
			// background after 500 ms.
			final TextView tv_click = mPoetryTestTextOption.textViewList
					.get(position);// 取出按下的按钮
			tv_click.clearAnimation();
			runPeopleFrame(animationDrawable_guangyun, "fill_word_bg_reply", 3,
					tv_click, 300, true);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					tv_click
							.setBackgroundResource(R.drawable.btn_poetry_test_text_option);
				}
			}, 500);
		}

		// Walks the sentences, subtracting their lengths from currentTestTextIndex. If the
		// remainder equals a sentence's length, the index is the first cell after that sentence
		// and true is returned; otherwise the input isFirst comes back unchanged. With lengths 7
		// and 7, index 7 returns true and index 5 returns the input.
		private boolean indexIsBeginningLine(ArrayList<String> content, boolean isFirst) {
			int len = 0;
			int remaining = currentTestTextIndex;
			for (String sentence : content) {
				int sentenceLength = AppUtil.formatString(sentence).length(); // 一句诗的长度
				if (remaining > sentenceLength) {
					len++;
					remaining -= sentenceLength;
				} else if (remaining == sentenceLength) {
					isFirst = true;
					break;
				} else {
					break;
				}
			}
			return isFirst;
		}

	};

	private void startResultActivity() {
		Bundle bundle = new Bundle();
		// The result screen receives the poem id and the elapsed milliseconds, and this activity
		// finishes, so back does not return to a completed test.
		bundle.putInt("poetry_id", mPoetry.poetryId);
		bundle.putLong("time_score", differTime);
		UIHelper.startActivity(this, PoetryTestResultActivity.class, bundle, -1);
		finish();
	}

	private void showRightPoetIcon() {
		// A worker thread sleeps between the two messages so the main thread is not blocked. The
		// handler shows success for 500 ms, then the idle animation; the error variant below waits
		// 1400 ms.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {// 防止崩溃
					mHandler.sendEmptyMessage(MESSAGE_SHOW_POET_ICON);
					Thread.sleep(500);
					mHandler.sendEmptyMessage(MESSAGE_SHOW_POET_ICON_DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void showErrorPoetIcon() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {// 防止崩溃
					mHandler.sendEmptyMessage(MESSAGE_SHOW_POET_ERROR_ICON);
					Thread.sleep(1400);
					mHandler.sendEmptyMessage(MESSAGE_SHOW_POET_ICON_DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void showExitDialog() {
		// Builds a new dialog only when none is showing, so repeated back taps don't stack
		// dialogs; confirming finishes the activity.
		if (mConfirmDialog == null || !mConfirmDialog.isShowing()) {
			mConfirmDialog = ConfirmDialog.createExitDialog(this, R.string.ok,
					R.string.cancel, R.string.sure_you_want_to_exit_test,
					new ConfirmDialog.OnSelectListener() {

						@Override
						public void onSelect() {
							PoetryTestActivity.this.finish();
						}

						@Override
						public void onCancel() {

						}

					});
			mConfirmDialog.setCanceledOnTouchOutside(true);
		}
	}

	private boolean posIsRandom(int position) {
		// A linear scan of the revealed cells, true when position is one of them.
		if (mRandomList != null && mRandomList.size() > 0) {
			for (int i = 0; i < mRandomList.size(); i++) {
				Integer index = mRandomList.get(i);
				if (position == index) {
					return true;
				}

			}
		}
		return false;
	}

	public void runPeopleFrame(AnimationDrawable animationDrawable,
			String picName, int picCount, View view, int duration,
			boolean oneShot) {
		// The click animation is loaded once and reused for every tapped option; it becomes the
		// view's background and is restarted.
		if (mAnimationBtnClick == null) {
			mAnimationBtnClick = ((AnimationDrawable) getResources()
					.getDrawable(R.anim.poetrytext_btn_click_animation));
		}
		view.setBackgroundDrawable(mAnimationBtnClick);
		mAnimationBtnClick.start();
	}
}
