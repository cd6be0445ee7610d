/*
 * Shows a four-page swipeable intro with an indicator image per page, then opens MainActivity once
 * the user swipes past the last page. onCreate must run initView before initViewpager, because the
 * pager, the indicators and the page list stay null until initView fills them. The page views go
 * into a list that the inner adapter shares. The anonymous listener highlights the indicator for
 * the selected page and watches scroll callbacks. On exit it stores isFirstUse as false and
 * finishes.
 */
package com.soldador.lovepoetry.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class LogoGuideActivity extends BaseActivity{
	protected static final String TAG = "LogoGuideActivity";
	private ViewPager viewPager = null;
	private ArrayList<View> pagerViews;
	/**
	 * Stays -1 until initViewpager sets it to 0, then follows the selected page.
	 */
	private int currIndex = -1;
	/**
	 * These are the indicators for pages 0 to 3, in the same order as pagerViews.
	 */
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo_guide);
		initView();
		initViewpager();
	}
	
	private void initViewpager() {
		final picViewPagerAdapter pagerAdapter = new picViewPagerAdapter(pagerViews);
		viewPager.setAdapter(pagerAdapter);
		currIndex = 0;
		viewPager.setCurrentItem(currIndex);
		// The page listener is registered only after this line, so the first indicator is lit by
		// hand here.
		img1.setImageResource(R.drawable.page_indicator_selected_skin);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int beforePage;
			// This is computed once, when the listener is created, so it is 3 for the four pages.
			int lastPage = pagerViews.size()-1;
			// Scroll callbacks can still arrive after finish(), so this flag keeps MainActivity
			// from being started twice.
			private boolean isFinish;
			
			@Override
			public void onPageSelected(int position) {
				// Any position above 3 falls to default and leaves every indicator as it was, so a
				// new page also needs a new case and a new indicator.
				switch (position) {
				case 0:
					img1.setImageResource(R.drawable.page_indicator_selected_skin);
					img2.setImageResource(R.drawable.page_indicator_normal_skin);
					img3.setImageResource(R.drawable.page_indicator_normal_skin);
					img4.setImageResource(R.drawable.page_indicator_normal_skin);
					break;
				case 1:
					img2.setImageResource(R.drawable.page_indicator_selected_skin);
					img1.setImageResource(R.drawable.page_indicator_normal_skin);
					img3.setImageResource(R.drawable.page_indicator_normal_skin);
					img4.setImageResource(R.drawable.page_indicator_normal_skin);
					break;
				case 2:
					img3.setImageResource(R.drawable.page_indicator_selected_skin);
					img2.setImageResource(R.drawable.page_indicator_normal_skin);
					img1.setImageResource(R.drawable.page_indicator_normal_skin);
					img4.setImageResource(R.drawable.page_indicator_normal_skin);
					break;
				case 3:
					img4.setImageResource(R.drawable.page_indicator_selected_skin);
					img2.setImageResource(R.drawable.page_indicator_normal_skin);
					img1.setImageResource(R.drawable.page_indicator_normal_skin);
					img3.setImageResource(R.drawable.page_indicator_normal_skin);
					break;
				default:
					break;
				}
				currIndex = position;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				DebugLog.logd(TAG, "onPageScrollStateChanged ---arg0="+state);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				DebugLog.logd(TAG, "arg0="+position + "     arg1="+positionOffset+"   arg2="+positionOffsetPixels+"   beforePage="+beforePage);
				// With four pages, one callback at position 3 sets beforePage to 3, and the next
				// callback at position 3 meets both conditions and leaves the guide.
				if(isFinish == false){
					// a further swipe while already on the last page leaves the guide
					if (position == lastPage && position == beforePage ){
						UIHelper.startActivity(LogoGuideActivity.this, MainActivity.class);
						SharedPrefHelper.putString("isFirstUse", false);
						finish();
						this.isFinish = true;
					}
					// beforePage starts at 0, so it only equals lastPage after a scroll callback
					// that was already on the last page.
					beforePage = position;
				}
			}
		});
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		img1 = (ImageView)findViewById(R.id.icon_1);
		img2 = (ImageView)findViewById(R.id.icon_2);
		img3 = (ImageView)findViewById(R.id.icon_3);
		img4 = (ImageView)findViewById(R.id.icon_4);
		LayoutInflater li = LayoutInflater.from(this);
		// A null parent is passed because the adapter attaches each view to the pager itself.
		View pager1 = li.inflate(R.layout.pager_logo_guide1, null);
		View pager2 = li.inflate(R.layout.pager_logo_guide2, null);
		View pager3 = li.inflate(R.layout.pager_logo_guide3, null);
		View pager4 = li.inflate(R.layout.pager_logo_guide4, null);
		// The order of these adds sets the page order that the indicator switch assumes.
		pagerViews = new ArrayList<View>();
		pagerViews.add(pager1);
		pagerViews.add(pager2);
		pagerViews.add(pager3);
		pagerViews.add(pager4);
	}
	
	/**
	 * The adapter holds the same list it is given, not a copy. Pages are never rebuilt: each fixed
	 * view is added to the pager when it is instantiated and removed when it is destroyed.
	 */
	class picViewPagerAdapter extends PagerAdapter{
		private List<View> listViews;
		public picViewPagerAdapter(List<View> list) {
			this.listViews = list;
		}
		
		@Override
		public int getCount() {
			return listViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(listViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(listViews.get(position));
			return listViews.get(position);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is logged, and repeats are ignored. Returning false marks
		// the key as unhandled, and super.onKeyDown is not called.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			DebugLog.loge(TAG, "KeyEvent.KEYCODE_BACK");
		}
		return false;
	}
}
