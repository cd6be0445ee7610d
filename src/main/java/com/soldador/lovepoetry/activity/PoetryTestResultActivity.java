/*
 * Shows the result of a finished poetry test. It reads the poetry id and elapsed milliseconds from
 * the launching intent, finds the matching Poetry in the app data cache, sends the score to the
 * server, and displays the time, the stars and a rotating background. The star count is computed
 * in uploadTestScore and read later by showStar, so onCreate has to run initData, then
 * uploadTestScore, then initUI. Star reveals and sounds are chained through delayed runnables on
 * one Handler, which onDestroy clears. The server's reply arrives in parseResponse and fills the
 * reward and rank views.
 */
package com.soldador.lovepoetry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.soldador.lovepoetry.video.SoundPlayer;

import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class PoetryTestResultActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "PoetryTestResultActivity";
	private static final int MESSAGE_SHOW_HINT_TEXT = 25;
	private static final int MESSAGE_HIDE_HINT_TEXT = 432;
	private static final int MESSAGE_SHOW_TIMER = 342 ;
	protected static final int MESSAGE_SHOW_POET_ICON = 111;
	protected static final int MESSAGE_SHOW_POET_ICON_DEFAULT = 112 ;
	
	private TextView mTvTitle;
	private ImageButton mBtback ;
	private Animation operatingAnim;
	private Button mBtAgain;
    private Button mBtShare;
    
	private TextView mTvTimeMinute;
	private TextView mTvTimeSecond;
	private TextView mTvTimeMillisecond;
	
	private TextView mTvThisScoreRank;
    private TextView mTvTotalScoreRank;
    private LinearLayout mLlscoreRank;
    
    private ArrayList<Poet> poetList;
	private ArrayList<Poetry> poetryList;
	private Poetry mPoetry;
	/**
	 * Elapsed test time in milliseconds, taken from the "time_score" extra; it is -1 when the
	 * extra is absent.
	 */
	private long mTimeScore;
	/**
	 * Star count from AppUtil.getStar. It stays 0 when uploadTestScore returns early, and showStar
	 * then shows only the left star.
	 */
	private int mStar;
	/**
	 * Every delayed runnable on this screen is posted here, so onDestroy can drop them all with
	 * one call.
	 */
	private Handler mHandler = new Handler();
	private SoundPlayer sound;
	private TextView mTvAwardExp;
	private TextView mTvAwardGold;
	
	private ImageView mIvStar_left;
	private ImageView mIvStar_center;
	private ImageView mIvStar_right;
	private ImageView mIvResultBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poetry_result);
		initSoundPlayer();
		initData();
		uploadTestScore();
		initUI();
		// The success sound plays one second after creation, which is the same delay initUI uses
		// before the first star.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playSound("success");
			}
		}, 1000);
	}
	
	private void uploadTestScore() {
		// Missing extras leave mTimeScore at -1 or mPoetry null; in that case nothing is uploaded
		// and mStar keeps its default of 0.
		if(mTimeScore <= -1 || mPoetry == null)
		{
			return ;
		}
		String userId = DeviceUtil.getIMEI();
		String userName = SharedPrefHelper.getString("key_user_nickname", "");
		mStar = AppUtil.getStar(mPoetry, mTimeScore);
		// The long is cast to int before dividing, and the integer division drops the
		// milliseconds, so 83456 ms is sent as "83". The reply comes back through parseResponse.
		ApiClient.uploadTestScore(this, userId, userName, ((int)mTimeScore/1000)+"", mPoetry.poetryId, mStar);
	}

	private void initData() {
		AppDataCache appDataCache = AppApplication.getInstance().getAppDataCache();
		poetList = appDataCache.getPoetList();
		poetryList = appDataCache.getPoetryList();
		Intent intent = getIntent();
		int poetryId = intent.getIntExtra("poetry_id", -1);
		mTimeScore = intent.getLongExtra("time_score", -1);
		// A poetryId of -1 means no extra was given, so the scan is skipped and mPoetry stays
		// null.
		if(poetryId > -1 && poetryList != null)
		{
			for(Poetry poetry : poetryList)
			{
				// The loop has no break, so if two entries share the id, the last one is kept.
				if(poetry.poetryId == poetryId)
				{
					mPoetry = poetry;
				}
			}
		}
		DebugLog.logd(TAG, "mPoetry="+mPoetry);
	}
	
	private void initUI() {
		mTvTitle = (TextView) findViewById(R.id.tv_center);
        mBtback = (ImageButton) findViewById(R.id.btn_back);
        if(mPoetry != null)
        {
        	mTvTitle.setText(mPoetry.poetryTitle2);
        }
        mBtback.setOnClickListener(this);
        
        mLlscoreRank = (LinearLayout) findViewById(R.id.ll_score_rank);
        mTvTimeMinute = (TextView) findViewById(R.id.tv_poetry_result_hour);
        mTvTimeSecond = (TextView) findViewById(R.id.tv_poetry_result_minute);
        mTvTimeMillisecond = (TextView) findViewById(R.id.tv_poetry_result_millisecond);
        
        mTvThisScoreRank = (TextView) findViewById(R.id.tv_this_score_rank);
        mTvTotalScoreRank = (TextView) findViewById(R.id.tv_total_score_rank);
        mTvAwardExp = (TextView) findViewById(R.id.tv_award_exp);
        mTvAwardGold = (TextView) findViewById(R.id.tv_award_gold);

        mIvStar_left = (ImageView) findViewById(R.id.iv_star_left);
        mIvStar_center = (ImageView) findViewById(R.id.iv_star_center);
        mIvStar_right = (ImageView) findViewById(R.id.iv_star_right);
        mIvResultBg = (ImageView)findViewById(R.id.iv_result_bg);
        mBtAgain = (Button)findViewById(R.id.bt_again);
        mBtShare = (Button)findViewById(R.id.bt_share_friend);
        mBtAgain.setOnClickListener(this);
        mBtShare.setOnClickListener(this);
        
        setTime();
        
        // Stars start one second after the layout is set up. showStar reads mStar, which
        // uploadTestScore set earlier in onCreate.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showStar();
			}
		},1000);
        
        // operatingAnim is still null on the first call from onCreate, so the rotation is loaded
        // here. The linear interpolator keeps the spin at a constant speed.
        if(operatingAnim == null)
        {
        	operatingAnim = AnimationUtils.loadAnimation(this, R.anim.poetry_test_result_rotate);
        	LinearInterpolator lin = new LinearInterpolator();  
            operatingAnim.setInterpolator(lin);
        }
        if(operatingAnim!=null)
        {
	        mIvResultBg.startAnimation(operatingAnim);
        }
	}
	
	private void showStar() {
		// Reveals are staggered from the moment showStar runs. With 3 stars, the left appears at
		// 0, the center at 1000 ms and the right at 2000 ms, each with its own translate animation
		// and star sound.
		if(mStar == 3)
		{
			showLeftStar();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showCenterStar();
				}
			}, 1000);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showRightStar();
				}
			} , 2000);
		}else if(mStar == 2 )
		{
			showLeftStar();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showCenterStar();
				}
			}, 1000);
		}else
		{
			// Any value other than 2 or 3, including 0 when nothing was uploaded, shows only the
			// left star. playMp3 is then called again after showLeftStar has already played the
			// star sound.
			showLeftStar();
			playMp3();
		}
	}
	
	private void showRightStar() {
		Animation translate = AnimationUtils.loadAnimation(this, R.anim.star_right_1);
		mIvStar_right.startAnimation(translate);
		mIvStar_right.setVisibility(View.VISIBLE);
		playMp3();
	}
	
	private void showCenterStar() {
		Animation translate = AnimationUtils.loadAnimation(this, R.anim.star_center_1);
		mIvStar_center.startAnimation(translate);
		mIvStar_center.setVisibility(View.VISIBLE);
		playMp3();
	}

	private void showLeftStar() {
		Animation translate = AnimationUtils.loadAnimation(this, R.anim.star_left_1);
		mIvStar_left.startAnimation(translate);
		playMp3();
		mIvStar_left.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Minutes go into the view with the "hour" id and seconds into the one with the "minute" id.
	 * For example, 83456 ms gives "01", "23" and "456".
	 */
	private void setTime() {
		int differSec = (int) (mTimeScore/1000);
		int m = differSec / 60;
		int s = differSec % 60;
		// For a missing score of -1, m and s are 0 while this remainder is -1, because Java's %
		// keeps the sign of the dividend.
		int millisecond = (int) (mTimeScore%1000);
		
		// One formatter is reused: it pads minutes and seconds to two digits, then is widened to
		// three digits for the milliseconds.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumIntegerDigits(2);
		mTvTimeMinute.setText(numberFormat.format(m));
		mTvTimeSecond.setText(numberFormat.format(s));
		
		numberFormat.setMinimumIntegerDigits(3);
		mTvTimeMillisecond.setText(numberFormat.format(millisecond));
		DebugLog.logd(TAG, "setTime- Timescore="+mTimeScore+"---Minute="+m+"--second="+s+"--millisecond="+millisecond);
	}
	
	@Override
	protected void onResume() {
		DebugLog.loge(TAG,"onResume...isUpdate=");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		DebugLog.loge(TAG,"onStop...isUpdate=");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(mHandler!= null)
		{
			// Removing all callbacks keeps pending star reveals and sounds from touching views
			// after the activity is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
		// Stops the rotation that initUI started on the background image.
		mIvResultBg.clearAnimation();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId() ;
		switch (id) {
		case R.id.btn_back: 
			 finish();
			 // Unloads the two sounds registered by initSoundPlayer before leaving.
			 recycleSoundPlayer();
			 break;
		case R.id.bt_again:
			Bundle bundle = new Bundle();
			if(mPoetry != null)
			{
				bundle.putInt("poetry_id", mPoetry.poetryId);
			}
			// PoetryTestActivity reopens the same poetry, with action 1 (without one it closes at
			// once). This screen finishes, so it does not stay under the new test.
			bundle.putInt("action", 1);
			UIHelper.startActivity(this, PoetryTestActivity.class, bundle, -1);
			finish() ;
			recycleSoundPlayer();
			MobclickAgentTool.setEvent(this, "event_poetry_text_again");
			break;
		case R.id.bt_share_friend:
			// Taps that the helper reports as repeats within 3000 ms are ignored, so one share
			// runs per burst of taps.
			if(!AppUtil.isFastDoubleClick(v, 3000)) {
				DebugLog.loge(TAG,"bt_share_friend---onClick");
				String tempDir = FileUtils.getTempFileDir();
				long timeMillis =  System.currentTimeMillis(); 
				// The file name is the current time in milliseconds, so each share writes a new
				// PNG into the temp directory, which SettingActivity counts and wipes as cache.
				String filePath = tempDir + timeMillis+ ".png";
				ScreenShotUtil.shootAddFooter(this, filePath);
				ShareUtil.getInstance().shareWx(this, null, filePath, null);
			}
			break ;
		}
	}
	
	@Override
	public void parseResponse(Request request) {
		JSONObject json = request.getJSONObject();
		if(json != null) {
			String error = json.optString( "error");
			// Only an "error" of "0" counts as success, and any missing reward field falls back to
			// 0. Any other value hides the rank row with INVISIBLE, so the row keeps its space.
			if("0".equals(error)) {
				JSONObject data = json.optJSONObject("data");
				data.optInt("id");
				int top_poetry = data.optInt("top_poetry");
				int top_total = data.optInt("top_total");
				int goldenAmount = data.optInt("goldenAmount", 0);
				int expPoints = data.optInt("expPoints", 0);
				mTvAwardExp.setText(expPoints+"");
				mTvAwardGold.setText(goldenAmount+"");
				mTvThisScoreRank.setText(top_poetry+"");
				mTvTotalScoreRank.setText(top_total+"");
				mLlscoreRank.setVisibility(View.VISIBLE);
			}else {
				mLlscoreRank.setVisibility(View.INVISIBLE);
			}
			// The base class handling runs only when the reply parsed as JSON.
			super.parseResponse(request);
		}
	}
	
	
	
	private void playSound(String soundName) {
		// The player is fetched lazily in case sound is still null. Lookup and file errors are
		// only printed, so a sound that cannot play stays silent.
		if(sound == null)
		{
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
	
	private void playMp3() {
		if(sound == null)
		{
			initSoundPlayer();
		}
		try {
			sound.play("result_star");
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initSoundPlayer() {
		if(sound == null)
		{
			// The player comes from SoundPlayer.getInstance with the application context, not this
			// activity.
			sound = SoundPlayer.getInstance(getApplicationContext());
		}
		try {
			  // The names registered here, "success" and "result_star", are the keys that
			  // playSound, playMp3 and recycleSoundPlayer use.
			  sound.put("success", R.raw.success);
			  sound.put("result_star", R.raw.result_star);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
	}
	private void recycleSoundPlayer() {
		if(sound == null)
		{
			initSoundPlayer();
	    }
		try
		{
			// Both unloads share one try, so an exception on "success" skips unloading
			// "result_star".
			sound.unload("success");
			sound.unload("result_star");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
