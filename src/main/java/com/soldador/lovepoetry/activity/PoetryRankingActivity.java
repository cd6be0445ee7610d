/*
 * Shows a ranking screen with three pages (read, test and gold rankings) in a ViewPager under a
 * row of three titles, with a cursor image that slides under the selected title. Tapping a title
 * or swiping changes the page; the page change listener then animates the cursor from the old slot
 * to the new one, records the new index in mCurrIndex and highlights the matching title.
 * initImageView must run before initViewPager, because the listener's field initializers read
 * mOffset and mBmpWidth when it is constructed. Poet and poetry lists are read from the
 * application cache on creation.
 */
package com.soldador.lovepoetry.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.fragment.FragmentGoldRanking;
import com.soldador.lovepoetry.fragment.FragmentReadRanking;
import com.soldador.lovepoetry.fragment.FragmentTestRanking;
import com.soldador.lovepoetry.fragment.NetworkFragment;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.video.MusicCeontrol;

import java.util.ArrayList;

/**
 * Handles only the back button itself; the three title rows use their own PagerTitleClickListener
 * instances.
 */
public class PoetryRankingActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "PoetryRankingActivity";
	/**
	 * Index of the page the cursor currently sits under; onPageSelected compares it with the new
	 * position to choose the animation.
	 */
	public int mCurrIndex = 0;
	private ImageView mIVCursor;
	private ViewPager mViewPager;
	private ArrayList<Poet> poetList;
	private ArrayList<Poetry> poetryList;
	private PoetryPagerAdapter pagerAdapter;
	/**
	 * mBmpWidth is the cursor bitmap's width, and mOffset is the gap that centers the cursor
	 * within one third of the usable width.
	 */
	private int mBmpWidth, mOffset = 0;
	private TextView mTvgoldRanking, mTvreadRanking, mTvtestRanking, mTvTitle;
	private ImageButton mBtback;
	private LinearLayout mLlgoldRanking, mLlreadRanking, mLltestRanking;
	/**
	 * Set to true in onStop.
	 */
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poetry_ranking);
		initData();
		initUI();
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		// If the cache is null, both lists stay null.
		AppDataCache appDataCache = AppApplication.getInstance()
				.getAppDataCache();
		if (null != appDataCache) {
			poetList = appDataCache.getPoetList();
			poetryList = appDataCache.getPoetryList();
		}
	}

	/**
	 * 初始化UI
	 * */
	private void initUI() {

		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle.setText(R.string.ranking_list);
		mBtback.setOnClickListener(this);

		mTvreadRanking = (TextView) findViewById(R.id.tv_read_ranking);
		mTvtestRanking = (TextView) findViewById(R.id.tv_test_ranking);
		mTvgoldRanking = (TextView) findViewById(R.id.tv_gold_ranking);

		mLlreadRanking = (LinearLayout) findViewById(R.id.ll_read_ranking);
		mLltestRanking = (LinearLayout) findViewById(R.id.ll_test_ranking);
		mLlgoldRanking = (LinearLayout) findViewById(R.id.ll_gold_ranking);
		mLlreadRanking.setOnClickListener(new PagerTitleClickListener(0));
		mLltestRanking.setOnClickListener(new PagerTitleClickListener(1));
		mLlgoldRanking.setOnClickListener(new PagerTitleClickListener(2));

		initImageView();
		initViewPager();
	}

	/**
	 * 初始化图片
	 * */
	private void initImageView() {

		mIVCursor = (ImageView) findViewById(R.id.iv_cursor);
		// The first comma-separated value of the window size string is taken as the screen width
		// in pixels.
		String[] windowSize = DeviceUtil.getWindowSize(this).split(",");
		int screenWidth = Integer.parseInt(windowSize[0]);
		mBmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.hover_long).getWidth();
		int margin = getResources().getDimensionPixelOffset(
				R.dimen.poetry_ranking_pager_title_marginLeft);
		// The title row is inset by the margin on both sides, so only the remaining width is split
		// into thirds.
		screenWidth -= (margin * 2);

		RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) mIVCursor
				.getLayoutParams();
		// Example: width 1080, margin 30 leaves 1020, a third is 340; with a 200 px bitmap the
		// offset is (340 - 200) / 2 = 70.
		mOffset = ((screenWidth / 3) - mBmpWidth) / 2; // 计算偏移量
		cursorParams.setMargins(mOffset + margin, 0, mOffset + margin, 0);
		cursorParams.addRule(RelativeLayout.BELOW, R.id.ll_pager_title);
		mIVCursor.setLayoutParams(cursorParams);
		Matrix matrix = new Matrix();
		// Shifts the cursor image by mOffset inside its view as its starting position under the
		// first title.
		matrix.postTranslate(mOffset, 0);
		mIVCursor.setImageMatrix(matrix); // 设置动画初始位置

	}

	/**
	 * viewpager适配器初始化
	 * */
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		// With only three pages, a limit of 3 keeps every ranking fragment alive instead of
		// destroying pages off screen.
		mViewPager.setOffscreenPageLimit(3);
		FragmentManager manager = getSupportFragmentManager();
		pagerAdapter = new PoetryPagerAdapter(manager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		// Uses the offsets set in initImageView, which must already have run.
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		setCurrItemTextColor(0);
	}

	/**
	 * 根据选中的页面设置颜色
	 * */
	private void setCurrItemTextColor(int position) {
		switch (position) {
		case 0:
			mTvreadRanking.setTextColor(getResources().getColor(
					R.color.poet_info_text_highlight));
			mTvtestRanking.setTextColor(getResources().getColor(
					R.color.peotry_study_name));
			mTvgoldRanking.setTextColor(getResources().getColor(
					R.color.peotry_study_name));
			break;
		case 1:
			mTvtestRanking.setTextColor(getResources().getColor(
					R.color.poet_info_text_highlight));
			mTvreadRanking.setTextColor(getResources().getColor(
					R.color.peotry_study_name));
			mTvgoldRanking.setTextColor(getResources().getColor(
					R.color.peotry_study_name));

			break;
		case 2:
			mTvgoldRanking.setTextColor(getResources().getColor(
					R.color.poet_info_text_highlight));
			mTvtestRanking.setTextColor(getResources().getColor(
					R.color.peotry_study_name));
			mTvreadRanking.setTextColor(getResources().getColor(
					R.color.peotry_study_name));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Marks that the screen has been stopped.
		isUpdate = true;
		DebugLog.loge(TAG, "onStop...isUpdate=" + isUpdate);
		super.onStop();
	}

	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
		// Starts background music on each resume, including returns from other screens.
		MusicCeontrol.playBGmusic(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * viewpager切换监听器
	 * */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance from the start of one title slot to the next: with offset 70 and width 200 it
		 * is 2 * 70 + 200 = 340, one third of the usable width.
		 */
		int one = mOffset * 2 + mBmpWidth;
		int two = one * 2;
		int three = one + two;
		private boolean isScrolled;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each case builds a horizontal translation whose start and end x values depend on the
			// old index in mCurrIndex and the new position.
			Animation animation = null;
			switch (position) {
			case 0:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (mCurrIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				break;
			default:
				break;
			}
			DebugLog.loge(TAG, "PageChangeListener--onPageScrolled--arg0="
					+ position + "---mCurrIndex=" + mCurrIndex);
			// Updated before the null check, so the index stays current even when no animation was
			// built.
			mCurrIndex = position;
			if (null != animation) {
				// Keeps the cursor at the animation's end position; without it the cursor would
				// jump back when the animation ends.
				animation.setFillAfter(true);
				animation.setDuration(300);
				mIVCursor.startAnimation(animation);
				// Runs only when an animation was built, so when the old and new indices match the
				// colors are left unchanged.
				setCurrItemTextColor(mCurrIndex);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// Records that the pager has entered the settling state.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isScrolled = true;
			}
		}
	}

	/**
	 * 创建fragment适配器
	 * */
	class PoetryPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The three fragments are created once in the constructor and the same instances are
		 * returned for their positions.
		 */
		private ArrayList<Fragment> pagerLists = new ArrayList<Fragment>();
		private FragmentManager fm;

		public PoetryPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			pagerLists.addAll(createFrag());
		}

		public ArrayList<Fragment> createFrag() {
			ArrayList<Fragment> fList = new ArrayList<Fragment>();
			FragmentReadRanking readRankFG = new FragmentReadRanking();
			FragmentTestRanking testRankFG = new FragmentTestRanking();
			FragmentGoldRanking goldRankFG = new FragmentGoldRanking();
			fList.add(readRankFG);
			fList.add(testRankFG);
			fList.add(goldRankFG);
			return fList;
		}

		@Override
		public Fragment getItem(int position) {
			return pagerLists.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at 3 and must match the number of fragments built in createFrag, or getItem
			// would index past the list.
			return 3;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			DebugLog.loge(TAG, "Destroy Item...");
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every item as changed, so a data set change makes the pager re-instantiate
			// all pages.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast requires every page fragment to be a NetworkFragment; any other type throws
			// ClassCastException.
			NetworkFragment item = (NetworkFragment) super.instantiateItem(
					container, position);
			return item;
		}

	}

	/**
	 * 点击title切换相应的页面
	 * */
	class PagerTitleClickListener implements View.OnClickListener {

		private int index = 0;

		public PagerTitleClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// If the page changes, the pager calls onPageSelected, which moves the cursor; the
			// color is also set here so the title updates on the click itself.
			mViewPager.setCurrentItem(index);
			setCurrItemTextColor(index);
		}

	}

}
