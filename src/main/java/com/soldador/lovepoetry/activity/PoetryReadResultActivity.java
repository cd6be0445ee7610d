/*
 * Shows the result of a poem recitation: it reads the poem id and score from the launching intent,
 * finds the poem in the app's cached poetry list, uploads the score with a medal, and shows the
 * score, a rating label and a trophy image. One second after creation it plays a success sound for
 * scores of 60 or more and a failure sound otherwise. Buttons go back, start the recitation again,
 * share a screenshot, or replay the temporary recording. Replies passed to parseResponse fill in
 * the experience and gold award fields.
 */
package com.soldador.lovepoetry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.MobclickAgentTool;
import com.soldador.lovepoetry.tool.ScreenShotUtil;
import com.soldador.lovepoetry.tool.ShareUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.video.SoundPlayer;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

public class PoetryReadResultActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "PoetryReadResultActivity";

	private static final int MESSAGE_SHOW_HINT_TEXT = 25;
	protected static final int MESSAGE_SHOW_POET_ICON = 111;
	protected static final int MESSAGE_SHOW_POET_ICON_DEFAULT = 112;
	private static final int MESSAGE_HIDE_HINT_TEXT = 432;
	private static final int MESSAGE_SHOW_TIMER = 342;
	private ArrayList<Poetry> poetryList;
	private ArrayList<Poet> poetList;

	private Poetry mPoetry;
	private TextView mTvscore;
	private TextView mTvrating;
	private TextView mTvTitle;
	private ImageButton mBtback;

	/**
	 * Only used for the delayed result sound. Its pending callbacks are cleared in onDestroy, so
	 * the sound cannot start after the screen is gone.
	 */
	private Handler mHandler = new Handler();
	private TextView mTvPoetryName;
	private TextView mTvPoetName;
	private ImageView mIvMicTrophy;

	/**
	 * Stays -1 when the intent carries no score. A negative score skips the upload and shows the
	 * empty trophy with the rating hidden.
	 */
	private int mScore;
	private Button mBtAgain;
	private Button mBtShare;
	private Button mBtListenRecord;
	private SoundPlayer sound;
	private TextView mTvAwardExp;
	private TextView mTvAwardGold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poetry_read_result);
		initSoundPlayer();
		// initData must run first, because uploadReadScore and initUI both read mScore and
		// mPoetry, which it sets.
		initData();
		// Without a poem (no id, or one not in the cached list) there is no result to show.
		if (mPoetry == null) {
			finish();
			return;
		}
		uploadReadScore();
		initUI();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The 60 cut-off matches the lowest passing band (NORMAL) in setTvrating.
				if (mScore >= 60) {
					playSound("success");
				} else {
					playSound("failed");
				}
			}
		}, 1000);
	}

	/**
	 * 上传得分，并进行闯关任务奖励
	 */
	private void uploadReadScore() {
		// The medal sent with the score is derived from the score itself. The user name falls back
		// to an empty string when no nickname has been stored.
		if (mScore > -1 && null != mPoetry) {
			String userId = DeviceUtil.getIMEI();
			String userName = SharedPrefHelper.getString("key_user_nickname", "");
			int medal = AppUtil.getMedal(mScore);
			ApiClient.uploadReadScore(this, userId, userName, mPoetry.poetryId, mScore, medal);
		}
	}

	private void initData() {
		AppDataCache appCache = AppApplication.getInstance().getAppDataCache();
		poetList = appCache.getPoetList();
		poetryList = appCache.getPoetryList();
		Intent intent = getIntent();
		int poetryId = intent.getIntExtra("poetry_id", -1);
		mScore = intent.getIntExtra("score", -1);
		intent.getIntExtra("poet_id", -1);
		// The loop does not break, so if several cached poems share the id, the last one in the
		// list is used.
		if (poetryId > -1 && poetryList != null) {
			for (Poetry poetry : poetryList) {
				if (poetry.poetryId == poetryId) {
					mPoetry = poetry;
				}
			}
		}
		DebugLog.logd(TAG, "mPoetry=" + mPoetry);
	}

	private void initUI() {
		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle.setText(mPoetry.poetryTitle2);
		mBtback.setOnClickListener(this);

		mTvPoetryName = (TextView) findViewById(R.id.tv_poetry_name);
		mTvPoetName = (TextView) findViewById(R.id.tv_poet_name);

		mTvPoetryName.setText(mPoetry.poetryTitle2);
		mTvPoetName.setText(mPoetry.poetName);

		mTvscore = (TextView) findViewById(R.id.tv_read_result_score);
		mTvrating = (TextView) findViewById(R.id.tv_read_result_rating);
		mIvMicTrophy = (ImageView) this.findViewById(R.id.iv_read_result_mic_trophy);
		mTvAwardExp = (TextView) this.findViewById(R.id.tv_award_exp);
		mTvAwardGold = (TextView) this.findViewById(R.id.tv_award_gold);

		// A missing score leaves the score view with its layout text.
		if (mScore >= 0) {
			mTvscore.setText(String.valueOf(mScore));
		}
		setTvrating(mScore, mTvrating, mIvMicTrophy);
		mBtAgain = (Button) findViewById(R.id.bt_again);
		mBtShare = (Button) findViewById(R.id.bt_share_friend);
		mBtListenRecord = (Button) findViewById(R.id.bt_listen_record);

		mBtListenRecord.setOnClickListener(this);
		mBtAgain.setOnClickListener(this);
		mBtShare.setOnClickListener(this);
	}

	/**
	 * Picks a rating and trophy by band: 85–100 PERFECT with mic_big_3, 75–84 GOOD with mic_big_2,
	 * 60–74 NORMAL with mic_big_1, and lower scores BAD with mic_big_0. For example, 80 shows GOOD
	 * and mic_big_2.
	 */
	private void setTvrating(int score, TextView ratingTV, ImageView micTrophyIv) {
		if (score < 0) {
			ratingTV.setVisibility(View.INVISIBLE);
			micTrophyIv.setImageResource(R.drawable.mic_big_0);
		} else {
			String rating = null;
			if (85 <= score && score <= 100) {
				rating = "PERFECT!";
				micTrophyIv.setImageResource(R.drawable.mic_big_3);
			} else if (75 <= score && score < 85) {
				rating = "GOOD!";
				micTrophyIv.setImageResource(R.drawable.mic_big_2);
			} else if (60 <= score && score < 75) {
				rating = "NORMAL!";
				micTrophyIv.setImageResource(R.drawable.mic_big_1);
			} else {
				rating = "BAD!";
				micTrophyIv.setImageResource(R.drawable.mic_big_0);
			}
			ratingTV.setText(rating);
		}
	}

	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "onResume...isUpdate=");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		DebugLog.loge(TAG, "onPause...");
		// Pairs with playRecord in onClick, so playback started by the listen button is stopped
		// when the screen is left.
		MusicCeontrol.stopRecord(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (null != mHandler) {
			// A null token removes every pending callback and message, including the one-second
			// sound runnable.
			mHandler.removeCallbacksAndMessages(null);
		}
		recycleSoundPlayer();
		// 系统主动回收一些内存
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_again: {
			Bundle bundle = new Bundle();
			// Reopens the recitation screen for the same poem with action 1. Finishing this screen
			// afterwards keeps the back stack from returning to an old result.
			bundle.putInt("poetry_id", mPoetry.poetryId);
			bundle.putInt("action", 1);
			UIHelper.startActivity(this, PoetryReadActivity.class, bundle, -1);
			finish();
			MobclickAgentTool.setEvent(this, "even_poetry_read_again");
			break;
		}
		case R.id.bt_share_friend:
			// The 3-second guard keeps rapid taps from writing several screenshots and opening
			// several share dialogs.
			if (!AppUtil.isFastDoubleClick(v, 3000L)) {
				String dir = FileUtils.getTempFileDir();
				// Naming the file by the current millisecond gives each share its own image file
				// in the temp directory.
				long tempImageId = System.currentTimeMillis();
				String filePath = dir + tempImageId + ".png";
				// The screenshot has to be written before shareWx receives its path.
				ScreenShotUtil.shootAddFooter(this, filePath);
				ShareUtil.getInstance().shareWx(this, null, filePath, null);
			}
			break;
		case R.id.bt_listen_record: {
			String tempRecordPath = AppUtil.getTempRecordPath(this);
			MusicCeontrol.playRecord(this, tempRecordPath);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void parseResponse(Request request) {
		JSONObject result = request.getJSONObject();
		if (result != null) {
			// optInt returns 0 when the key is absent, so a reply with no error field is treated
			// as success.
			int error = result.optInt("error");
			if (error == 0) {
				JSONObject data = result.optJSONObject("data");
				// Award fields missing from the data object show as 0.
				int goldenAmount = data.optInt("goldenAmount", 0);
				int expPoints = data.optInt("expPoints", 0);
				showTaskAward(expPoints, goldenAmount);
			}
			// The base handling runs for any non-null JSON reply, whether or not it succeeded. A
			// null reply skips it.
			super.parseResponse(request);
		}
	}

	private void showTaskAward(int expPoints, int goldenAmount) {
		mTvAwardExp.setText(expPoints + "");
		mTvAwardGold.setText(goldenAmount + "");
	}

	/**
	 * Rebuilds the player if it is missing. Lookup and file errors are printed and swallowed, so a
	 * missing sound does not stop the screen.
	 */
	private void playSound(String soundName) {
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
		// Registers the two names used by playSound and recycleSoundPlayer. Renaming them here
		// means changing them in both places.
		sound = SoundPlayer.getInstance(PoetryReadResultActivity.this);
		try {
			sound.put("success", R.raw.success);
			sound.put("failed", R.raw.failed);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放声音
	 */
	private void recycleSoundPlayer() {
		if (sound == null) {
			initSoundPlayer();
		}
		try {
			// Unloads the same two names that initSoundPlayer registered. Any exception is
			// swallowed so that onDestroy still reaches super.onDestroy.
			sound.unload("success");
			sound.unload("failed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
