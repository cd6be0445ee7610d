/*
 * Shows one poem for study. initData looks up the poem, its poet and that poet's other poems in
 * the application's data cache, using the intent extras. initUI builds a three-page ViewPager with
 * an animated cursor under the page titles, and checkAudioFile downloads any missing audio behind
 * a progress dialog. Playing starts MusicCeontrol and lyric highlighting in the text and
 * translation fragments; pausing and cancelling undo both and reset the play button through
 * setButtonPlayState. The test, read and video buttons cancel any playback before starting their
 * activity, and onCreate must run initData before initUI because initUI reads mPoetry.
 */
package com.soldador.lovepoetry.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.fragment.FragmentPoetDetails;
import com.soldador.lovepoetry.fragment.FragmentPoetryText;
import com.soldador.lovepoetry.fragment.FragmentPoetryTranslate;
import com.soldador.lovepoetry.fragment.NetworkFragment;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.FileDownloader;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.MobclickAgentTool;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.ActivityVideoPlayer;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.video.SoundPlayer;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PoetryStudyActivity extends BaseActivity implements
		View.OnClickListener{

	public static final String TAG = "PoetryStudyActivity";
	
	private TextView mTvPoetryName;
	private TextView mTvPoetName;
	private Poetry mPoetry;
	private Poet mPoet;
	private ArrayList<Poet> poetList;
	private ArrayList<Poetry> poetryList;
	private ArrayList<Poetry> mPoetPoetryList;
	/**
	 * Passed to the text and translation fragments through setAutomaticReading when the pager
	 * builds them.
	 */
	private boolean isRead;
	private TextView mTvTitle;
	private ImageButton mBtback;
	private Button mBtnAnimation;
	private Button mBtnPoetryTest;
	private Button mBtnPoetryRead;
	private ImageView mIVCursor;
	/**
	 * Width in pixels of the hover drawable used as the cursor; together with mOffset it fixes how
	 * far the cursor moves per page.
	 */
	private int mBmpWidth;
	/**
	 * Index of the selected page, 0 to 2; onPageSelected uses it as the animation start and
	 * notifyUpdate reads it to pick a fragment.
	 */
	public int mCurrIndex=0;
	private TextView mTvpoet, mTvPoetry, mTvTranslate;
	private ViewPager mViewPager;
	private PoetryPagerAdapter pagerAdapter;
	private PagerTabStrip pagerTabStrip;
	/**
	 * Changed only through setButtonPlayState, which keeps the play button's selected state in
	 * step with it.
	 */
	private boolean isPlaying;

	private Button mBtnVideoPlay;
	/**
	 * Coordinates of the last ACTION_DOWN seen by onTouchEvent, returned by getX and getY.
	 */
	private float x;
	private float y;

	private SoundPlayer sound;
	private int mOffset=0;
	/**
	 * Also read by playAudio: while it is above zero, a missing audio file shows no toast.
	 */
	private int mLoadCount;
	/**
	 * Holds at most one dialog; showProDialog replaces any dialog already shown and dismissDialog
	 * clears it.
	 */
	private Dialog mProDialog;
	private boolean isUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poetry_study);
		initData();
		initUI();
		// Runs after initUI, so a finished download can call playAudio on a built pager and play
		// button.
		checkAudioFile();
	}
	
	/**
	 * Starts a download for each of the two audio files not yet on disk and returns true only when
	 * both were already there. Only the main audio download passes isPlay, so only that one can
	 * start playback when it finishes.
	 */
	private boolean checkAudioFile(){
		boolean isExists=true;
		// 录音
		String repeatAudioFilePath = FileUtils.getAudioFile4Url(mPoetry.repeatAudio);
		if (!FileUtils.checkFilePathExists(repeatAudioFilePath)) {
			loadAudioFile(mPoetry.repeatAudio, repeatAudioFilePath);
			isExists=false;
		}
		// 有声
		String audioPath = FileUtils.getAudioFile4Url(mPoetry.audio);
		if (!FileUtils.checkFileExists(audioPath)) {
			loadAudioFile(mPoetry.audio, audioPath, true);
			isExists=false;
		}
		return isExists;
	}

	private void initData(){
		AppDataCache dataCache = AppApplication.getInstance().getAppDataCache();
		poetList = dataCache.getPoetList();
		poetryList = dataCache.getPoetryList();
		Intent intent = getIntent();
		int poetryId = intent.getIntExtra("poetry_id", -1);
		int poetId = intent.getIntExtra("poet_id", -1);
		isRead      = intent.getBooleanExtra("isRead", false);
		mPoetPoetryList = new ArrayList<Poetry>();
		// Precondition: the intent must carry a poetry_id found in the cached list. initUI and
		// checkAudioFile dereference mPoetry without a null check. If the id occurs more than
		// once, the last match wins.
		if (poetryId>-1&&null!=poetryList) {
			for (Poetry p : poetryList) {
				if (p.poetryId==poetryId) {
					mPoetry = p;
				}
				// Collects every poem whose poetId matches the poet_id extra, whether or not it is
				// the selected poem.
				if (p.poetId==poetId) {
					mPoetPoetryList.add(p);
				}
			}
			// Takes the first poet with a matching id.
			for (Poet p : poetList) {
				if (p.poetId==poetId) {
					mPoet = p;
					break;
				}
			}
		}
		DebugLog.logd(TAG, "mPoetry="+mPoetry.toString());
	}

	/**
	 * Switches the screen to another cached poem matched by poetryId and returns to the text page.
	 * If no cached poem matches, mPoetry keeps its old value and that poem's title is shown again.
	 */
	public void updateData(Poetry poetry){
		int poetryId = poetry.poetryId;
		if (poetryId>-1&&null!=poetryList) {
			for (Poetry p : poetryList) {
				if (p.poetryId==poetryId) {
					mPoetry = p;
				}
			}
		}
		// Clears highlighting and the play state first, so the new poem starts from a stopped
		// state.
		cancelAudio();
		mTvTitle.setText(mPoetry.poetryTitle2);
		mTvPoetryName.setText(mPoetry.poetryTitle2);
		setCurrItemTextColor(1);
		mViewPager.setCurrentItem(1);
		// The one-second delay gives the reselected page time to settle before playback is tried.
		// Playback only starts if both audio files are already present; otherwise the downloads
		// started by checkAudioFile handle it.
		mTvTitle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (checkAudioFile()) {
					playAudio();
				}
			}
		}, 1000);
		DebugLog.logd(TAG, "updateData --mPoetry="+mPoetry.toString());
	}
	
	/**
	 * Binds the title bar, action buttons and page title tabs, then places the cursor and builds
	 * the pager.
	 */
	private void initUI(){
		// 设置标题（居中）
		mTvTitle = (TextView) this.findViewById(R.id.tv_center);
		// 设置返回键
		mBtback = (ImageButton) this.findViewById(R.id.btn_back);
		mTvTitle.setText(mPoetry.poetryTitle2);
		mBtback.setOnClickListener(this);
		mBtnAnimation = (Button) this.findViewById(R.id.bt_poetry_play);
		mBtnPoetryTest = (Button) this.findViewById(R.id.bt_poetry_test);
		mBtnPoetryRead = (Button) this.findViewById(R.id.bt_poetry_read);
		mBtnVideoPlay = (Button) findViewById(R.id.bt_video_play);
		
		
		mBtnAnimation.setOnClickListener(this);
		mBtnPoetryTest.setOnClickListener(this);
		mBtnPoetryRead.setOnClickListener(this);
		mBtnVideoPlay.setOnClickListener(this);
		
		mTvPoetryName = (TextView) this.findViewById(R.id.tv_poetry_name);
		mTvPoetName = (TextView) this.findViewById(R.id.tv_poet_name);
		mTvPoetryName.setText(AppUtil.formatString(mPoetry.poetryTitle2));
		mTvPoetName.setText(mPoetry.poetName);
		mTvpoet = (TextView) this.findViewById(R.id.tv_poet);
		mTvPoetry = (TextView) this.findViewById(R.id.tv_poetry);
		mTvTranslate = (TextView) this.findViewById(R.id.tv_translate);

		// Each title tab jumps to its page index: 0 poet, 1 poem text, 2 translation.
		mTvpoet.setOnClickListener(new PagerTitleClickListener(0));
		mTvPoetry.setOnClickListener(new PagerTitleClickListener(1));
		mTvTranslate.setOnClickListener(new PagerTitleClickListener(2));

		initImageView();
		initViewPager();
	}

	/**
	 * 初始化头标的动画下标
	 */
	private void initImageView() {
		mIVCursor = (ImageView) findViewById(R.id.iv_cursor);
		// The first comma-separated field of the returned string is parsed as the window width in
		// pixels.
		String windowSize = DeviceUtil.getWindowSize(PoetryStudyActivity.this);
		String[] windowArr = windowSize.split(",");
		int windowWidth = Integer.parseInt(windowArr[0]);
		mBmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.hover).getWidth();
		// 头布局左右两侧留有间隔
		int marginLeft = getResources().getDimensionPixelOffset(
				R.dimen.poetry_study_pager_title_marginLeft);
		windowWidth = windowWidth - marginLeft * 2;
		int cursorWidth = getResources().getDimensionPixelOffset(
				R.dimen.poetry_study_pager_title_cursor_width);
		AppUtil.px2dip(getApplicationContext(), cursorWidth);
		RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) mIVCursor
				.getLayoutParams();
		// Centers the cursor inside one third of the usable width. With 1080 px usable and a 120
		// px cursor, each third is 360 px and the offset is (360 - 120) / 2 = 120 px; integer
		// division drops odd pixels.
		mOffset = ((windowWidth / 3) - mBmpWidth) / 2;// 计算偏移量
		cursorParams.setMargins(mOffset + marginLeft, 0,
				mOffset + marginLeft,0);
		cursorParams.addRule(RelativeLayout.BELOW, R.id.ll_pager_title);
		mIVCursor.setLayoutParams(cursorParams);

		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);// 将图片移到初始位置
		mIVCursor.setImageMatrix(matrix);
	}

	/**
	 * 初始化viewPage
	 */
	private void initViewPager() {
		mViewPager = (ViewPager) this.findViewById(R.id.vp_content);
		// A limit of 3 keeps all three pages alive, so the fragments used by the audio methods
		// stay created while another page is shown.
		mViewPager.setOffscreenPageLimit(3);
		FragmentManager fragmentManager = getSupportFragmentManager();
		pagerAdapter = new PoetryPagerAdapter(fragmentManager);
		mViewPager.setAdapter(pagerAdapter);
		// Must come after initImageView, because the listener computes its step sizes from mOffset
		// and mBmpWidth when it is constructed.
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// Opens on the poem text page with its title highlighted.
		setCurrItemTextColor(1);
		mViewPager.setCurrentItem(1);
	}
	
	/**
	 * Highlights the title of the given page and resets the other two; an index outside 0 to 2
	 * changes nothing.
	 */
	private void setCurrItemTextColor(int index) {
		switch (index) {
		case 0:
			mTvpoet.setTextColor(getResources().getColor(
					R.color.poet_info_text_highlight));
			mTvPoetry.setTextColor(getResources().getColor(R.color.peotry_study_name));
			mTvTranslate.setTextColor(getResources().getColor(R.color.peotry_study_name));
			break;
		case 1:
			mTvPoetry.setTextColor(getResources().getColor(
					R.color.poet_info_text_highlight));
			mTvpoet.setTextColor(getResources().getColor(R.color.peotry_study_name));
			mTvTranslate.setTextColor(getResources().getColor(R.color.peotry_study_name));
			break;
		case 2:// 译
			mTvTranslate.setTextColor(getResources().getColor(
					R.color.poet_info_text_highlight));
			mTvPoetry.setTextColor(getResources().getColor(R.color.peotry_study_name));
			mTvpoet.setTextColor(getResources().getColor(R.color.peotry_study_name));
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels only while the play flag is set, before the activity is torn down.
		if(isPlaying){
			cancelAudio();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.btn_back:
			DebugLog.loge(TAG, "----R.id.btn_back");
			if (isPlaying) {
				cancelAudio();
			}
			finish();
			break;
		// Toggles playback: a running playback is paused through stopAudio rather than cancelled,
		// otherwise playAudio is called.
		case R.id.bt_poetry_play:
			
			if (isPlaying) {
				stopAudio();
			} else {
				playAudio();
			}
			break;
		// Each launch below cancels playback first and passes the poem id to the next screen in a
		// Bundle.
		case R.id.bt_poetry_test:
			if (isPlaying) {
				cancelAudio();
			}
			Bundle testBundle = new Bundle();
			testBundle.putInt("poetry_id", mPoetry.poetryId);
			UIHelper.startActivity(this, PoetryTestActivity.class,
					testBundle, -1);
			MobclickAgentTool
					.setOnEvent(this, "event_study_poetry_text");
			break;
		case R.id.bt_poetry_read:
			if (isPlaying) {
				cancelAudio();
			}
			Bundle readBundle = new Bundle();
			readBundle.putInt("poetry_id", mPoetry.poetryId);
			UIHelper.startActivity(this, PoetryReadActivity.class,
					readBundle, -1);
			MobclickAgentTool
					.setOnEvent(this, "event_study_poetry_read");
			break;
		case R.id.bt_video_play:
			if (isPlaying) {
				cancelAudio();
			}
			Bundle videoBundle = new Bundle();
			videoBundle.putInt("poetry_id", mPoetry.poetryId);
			videoBundle.putInt("action", 1);
			UIHelper.startActivity(this, ActivityVideoPlayer.class,
					videoBundle, -1);
			MobclickAgentTool.setEvent4video(this, String.valueOf(mPoetry.poetryId));
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the cursor between title tabs. The step one is the cursor width plus the gap on both
	 * sides, so it equals a third of the usable width: 120 * 2 + 120 = 360 px in the earlier
	 * example.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		int one = mOffset * 2 + mBmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		private boolean isScrolled;

		@Override
		public void onPageScrollStateChanged(int state) {
			if (ViewPager.SCROLL_STATE_SETTLING == state) {
				isScrolled = true;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The start is computed from mCurrIndex before it is overwritten; going from page 1 to
			// page 2 with a 360 px step moves the cursor from 360 to 720 px, and setFillAfter
			// keeps it there.
			Animation animation = new TranslateAnimation(one * mCurrIndex, one
					* position, 0, 0);
			mCurrIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			mIVCursor.startAnimation(animation);
			setCurrItemTextColor(mCurrIndex);
		}
	}

	/**
	 * Sets the color here as well, because clicking the tab of the page already shown does not
	 * fire onPageSelected.
	 */
	class PagerTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public PagerTitleClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
			setCurrItemTextColor(index);
		}
	}
	
	/**
	 * Ends playback: clears lyric highlighting in both fragments, stops the recording through
	 * MusicCeontrol and resets the play button. It does nothing until the adapter has built its
	 * fragments.
	 */
	public synchronized void cancelAudio() {
		DebugLog.loge(TAG, "cancelAudio----");
		if (null != pagerAdapter && null != pagerAdapter.pagerLists
				&& pagerAdapter.pagerLists.size() > 0) {
			FragmentPoetryText poetryText = (FragmentPoetryText) pagerAdapter.pagerLists
					.get(1);
			FragmentPoetryTranslate poetryTranslate = (FragmentPoetryTranslate) pagerAdapter.pagerLists
					.get(2);
			poetryText.cancelLrcColor();
			poetryTranslate.cancelLrcColor();
			MusicCeontrol.stopRecord(this);
			setButtonPlayState(false);
		}
	}
	
	/**
	 * The pause counterpart of cancelAudio: it stops highlighting and pauses MusicCeontrol instead
	 * of stopping it.
	 */
	public void stopAudio() {
		if (null != pagerAdapter && null != pagerAdapter.pagerLists
				&& pagerAdapter.pagerLists.size() > 0) {
			FragmentPoetryText poetryText = (FragmentPoetryText) pagerAdapter.pagerLists
					.get(1);
			FragmentPoetryTranslate poetryTranslate = (FragmentPoetryTranslate) pagerAdapter.pagerLists
					.get(2);
			poetryText.stopLrcColor();
			poetryTranslate.stopLrcColor();
			MusicCeontrol.pauseRecord(this);
			setButtonPlayState(false);
		}
	}

	/**
	 * Checks only the main audio file, not the repeat recording. If the file is missing, a toast
	 * appears only when no download is running. Playback starts only once both the text and
	 * translation fragments report isCreated; otherwise the call leaves the button unplayed.
	 */
	public synchronized void playAudio() {
		// Delayed and download callbacks can arrive after the user leaves, so a finishing activity
		// is skipped.
		if (isFinishing()) {
			return;
		}
		String audioPath = FileUtils.getAudioFile4Url(mPoetry.audio);
		if (!FileUtils.checkFileExists(audioPath)) {
			if (mLoadCount <= 0) {
				showToast(R.string.audio_file_not_exist);
			}
		} else {
			if (null != pagerAdapter && null != pagerAdapter.pagerLists
					&& pagerAdapter.pagerLists.size() > 0) {
				FragmentPoetryText poetryText = (FragmentPoetryText) pagerAdapter.pagerLists
						.get(1);
				FragmentPoetryTranslate poetryTranslate = (FragmentPoetryTranslate) pagerAdapter.pagerLists
						.get(2);
				if (poetryText.isCreated && poetryTranslate.isCreated) {
					poetryText.startLrcColor();
					poetryTranslate.startLrcColor();
					MusicCeontrol.playRecord(this,audioPath);
					setButtonPlayState(true);
				}
			}
		}
	}
	
	private void loadAudioFile(String url, String path) {
		loadAudioFile(url,path,false);
	}
	
	/**
	 * Starts an asynchronous download and shows the shared loading dialog, where the back key
	 * finishes the activity. With isPlay true, a successful download starts playback unless audio
	 * is already playing.
	 */
	private void loadAudioFile(String url, String path,final boolean isPlay) {
		FileDownloader fileDownloader = new FileDownloader(new FileDownloader.FileLoaderListener() {

			@Override
			public void setPercent(int percent) {
			}

			@Override
			public void onDownLoadFailed() {
				DebugLog.logd(TAG, "fileDownloader --DownLoad_Failed");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A failure also counts the download as finished, so the dialog can still
						// close.
						mLoadCount--;
						dismissDialog();
					}
				});
			}

			@Override
			public void onDownLoad() {
				DebugLog.logd(TAG, "fileDownloader ----DownLoad_succeed");
				// FileDownloader calls back on its own thread; the count, dialog and views belong to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLoadCount--;
						dismissDialog();
						// Deferred to the UI thread, the fragments may have started the downloaded file already.
						if(isPlay && !isPlaying){
							playAudio();
						}
					}
				});
			}
		});

		fileDownloader.loadFile(url, path);
		// mLoadCount counts downloads still running. Each one started here is decremented once, on
		// success or on failure. The shared dialog is only dismissed when the count reaches zero,
		// so two parallel downloads keep one dialog up until both end.
		mLoadCount++;
		showProDialog(R.string.loading, false, new LoadonKeyListener());
	}
	
	/**
	 * Called once for each finished download; the dialog stays up while any download is still
	 * running.
	 */
	private void dismissDialog(){
		DebugLog.loge(TAG, "dismissLoadDialog*********mLoadCount="+mLoadCount);
		if(mLoadCount<=0){
			if (mProDialog!=null && mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			mProDialog = null;
		}
	}

	/**
	 * The XOR changes the flag and the button selection only when the state differs, so repeated
	 * calls with the same value do nothing.
	 */
	public void setButtonPlayState(boolean isPlay) {
		if (isPlaying ^ isPlay) {
			isPlaying = isPlay;
			mBtnAnimation.setSelected(isPlaying);
		}
	}

	/**
	 * Creates its three page fragments up front, so getItem returns the same instances that the
	 * audio methods cast and drive.
	 */
	class PoetryPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> pagerLists = new ArrayList<Fragment>();
		private  FragmentManager fm;
		private ArrayList<String> titleList;

		public PoetryPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
			pagerLists.addAll(createFrag());
		}
		
		public ArrayList<Fragment> createFrag() {
			ArrayList<Fragment> fList = new ArrayList<Fragment>();
			FragmentPoetDetails pager1 = new FragmentPoetDetails();
			FragmentPoetryText pager2 = new FragmentPoetryText();
			FragmentPoetryTranslate pager3 = new FragmentPoetryTranslate();
			pager2.setAutomaticReading(isRead);
			pager3.setAutomaticReading(isRead);
			
			// The order here is a contract: index 0 is the poet page, 1 the poem text and 2 the
			// translation. The audio methods cast pagerLists.get(1) and get(2) to these exact
			// types, and the title listeners and setCurrItemTextColor use the same indexes.
			fList.add(pager1);
			fList.add(pager2);
			fList.add(pager3);
			return fList;
		}

		@Override
		public Fragment getItem(int position) {
			return pagerLists.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at three, matching the list built by createFrag.
			return 3;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so they are instantiated again.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container,
				final int position) {
			
			 // Every page fragment must be a NetworkFragment; any other type makes this cast
			 // throw.
			 NetworkFragment item = (NetworkFragment) super.instantiateItem(container,
			 position);
			
			 return item;
		}
		
		/**
		 * When a page other than the poem text is selected, removes its fragment from the
		 * FragmentManager and executes the removal at once. It then inserts a new fragment from a
		 * fresh createFrag list at the same index.
		 */
		public void notifyUpdate(){
			DebugLog.loge(TAG, "notifyUpdate...mCurrIndex="+mCurrIndex);
			if(1!=mCurrIndex){
				FragmentTransaction ft = fm.beginTransaction();
				Fragment oldFragment = pagerLists.get(mCurrIndex);
				ft.remove(oldFragment);
				ft.commit();
				fm.executePendingTransactions();
				ArrayList<Fragment> fList = createFrag();
				Fragment newFragment = fList.get(mCurrIndex);
				pagerLists.add(mCurrIndex, newFragment);
			}

		}
	}

	public Poetry getPoetry() {
		return mPoetry;
	}


	public void setmPoetry(Poetry mPoetry) {
		this.mPoetry = mPoetry;
	}


	public Poet getPoet() {
		return mPoet;
	}


	public void setmPoet(Poet mPoet) {
		this.mPoet = mPoet;
	}


	public ArrayList<Poetry> getPoetPoetryList() {
		return mPoetPoetryList;
	}


	public void setmPoetPoetryList(ArrayList<Poetry> mPoetPoetryList) {
		this.mPoetPoetryList = mPoetPoetryList;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Records only the press position; every event is still passed to the base class.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			x = event.getX();
			y = event.getY();
			Log.v(TAG, "X = " + x + "  Y = " + y);
			break;
		}
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	
	
	
	
	/**
	 * Registers three named sound effects, getting the SoundPlayer instance on first use; load
	 * failures are printed and the remaining effects are not registered.
	 */
	private void loadSoundPlayer() {
		if (null == sound) {
			sound = SoundPlayer.getInstance(this);
		}
		try {
			sound.put("ready_go", R.raw.ready_go);
			sound.put("right", R.raw.right);
			sound.put("failed", R.raw.failed);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces any dialog already shown with a new indeterminate ProgressDialog that ignores
	 * outside touches; enableCancel decides whether the system can cancel it.
	 */
	public void showProDialog(int msg, boolean enableCancel,
			DialogInterface.OnKeyListener keyListener) {
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
		mProDialog = null;
		mProDialog = ProgressDialog.show(this, "", getString(msg), true,
				enableCancel);
		mProDialog.setCanceledOnTouchOutside(false);
		mProDialog.setOnKeyListener(keyListener);
	}
	
	/**
	 * Back on the loading dialog finishes the whole screen, not just the dialog; other keys are
	 * not consumed.
	 */
	class LoadonKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				if (dialog != null && ((Dialog) dialog).isShowing()) {
					dialog.dismiss();
				}
				consumed = true;
			}
			return consumed;
		}
		
	}
	

}
