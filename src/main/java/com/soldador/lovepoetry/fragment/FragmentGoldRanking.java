/*
 * Fetches and shows gold-ranking rows for three tabs. A button click, or building the view, goes
 * to showListView, which marks the button and then either copies that tab's cached rows into
 * dataGoldList and refreshes the adapter, or, when the cache is empty, asks ApiClient for the tab
 * and returns. The reply reaches parseResponse, which picks the cache by the request tag, fills it
 * and calls showListView again so the rows appear. currentShowTag records whose rows dataGoldList
 * holds, so asking for that same tab again only marks its button.
 */
package com.soldador.lovepoetry.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.activity.PoetryRankingActivity;
import com.soldador.lovepoetry.adapter.RankingGoldFMAdapter;
import com.soldador.lovepoetry.db.RankingGoldBean;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the gold ranking in three tabs (today, week, month). Each tab's rows are fetched once and
 * cached, and every tab is shown through the single shared dataGoldList.
 */
public class FragmentGoldRanking extends NetworkFragment implements View.OnClickListener {

	private static final String TAG = FragmentGoldRanking.class.getSimpleName();
	/**
	 * Type strings that loadRankingData passes to ApiClient.loadGoldRanking to name the period to
	 * fetch.
	 */
	private static final String TYPE_TODAY = "today";
	private static final String TYPE_WEEK = "week";
	private static final String TYPE_MONTH = "month";

	/**
	 * Request tags sent with each load and read back in parseResponse to route the reply. The
	 * three values are consecutive and distinct, and none is 0, the initial currentShowTag, so the
	 * first showListView call for any tab always shows or loads it.
	 */
	private static final int R_TAG_TODAY = 3941;
	private static final int R_TAG_WEEK = R_TAG_TODAY + 1;
	private static final int R_TAG_MONTH = R_TAG_WEEK + 1;

	private PoetryRankingActivity parentActivity;
	private Button mBtToday, mBtWeek, mBtMonth;
	private ListView mLvRanking;
	private RankingGoldFMAdapter<RankingGoldBean> rankingAdapter;
	/**
	 * Per-tab caches, null or empty until that tab's first non-empty reply; either state makes
	 * showListView load the tab.
	 */
	private ArrayList<RankingGoldBean> todayGoldList;
	private ArrayList<RankingGoldBean> weekGoldList;
	private ArrayList<RankingGoldBean> monthGoldList;
	private ArrayList<RankingGoldBean> dataGoldList;
	/**
	 * Tag whose rows dataGoldList and the adapter currently show; 0 until a tab is first shown,
	 * and set only after rows are copied, never when a load merely starts.
	 */
	private int currentShowTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.loge(TAG, "onCreate..");
		// The cast needs this fragment to be hosted by PoetryRankingActivity; any other host
		// throws ClassCastException here.
		parentActivity = (PoetryRankingActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.loge(TAG, "onCreateView..");
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_ranking_gold, container, false);
		mBtToday = (Button) rootView.findViewById(R.id.bt_today_ranking);
		mBtWeek = (Button) rootView.findViewById(R.id.bt_week_ranking);
		mBtMonth = (Button) rootView.findViewById(R.id.bt_month_ranking);
		mBtToday.setOnClickListener(this);
		mBtWeek.setOnClickListener(this);
		mBtMonth.setOnClickListener(this);
		mLvRanking = (ListView) rootView.findViewById(R.id.lv_ranking);
		// A view built again for this same fragment (its lists kept) gets the adapter it already has,
		// which is null the first time.
		mLvRanking.setAdapter(rankingAdapter);
		// Today is the opening tab. On a rebuilt view where today is already current, this only
		// marks the button and the rows come from the adapter set above.
		showListView(R_TAG_TODAY);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		DebugLog.loge(TAG, TAG + " Destroy...");
	}

	@Override
	public void parseResponse(Request request) {
		DebugLog.loge(TAG, "parseResponse..");
		// A null or empty array leaves all caches untouched and skips super.parseResponse: an empty
		// cache counts as not loaded, and showing it would request it again. Missing JSON keys read
		// as "" or 0 through the opt getters.
		JSONArray jsonArray = request.getJSONArray();
		if (jsonArray != null && jsonArray.length() > 0) {
			// Each array element becomes one bean, kept in server order.
			ArrayList<RankingGoldBean> goldBeanList = new ArrayList<RankingGoldBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				RankingGoldBean bean = new RankingGoldBean();
				JSONObject jsonData = jsonArray.optJSONObject(i);
				bean.alias = jsonData.optString("alias");
				bean.sort = jsonData.optInt("sort");
				bean.userId = jsonData.optString("user_id");
				bean.goldTotal = jsonData.optInt("goldenAmount");
				bean.expLevel = jsonData.optInt("expLevel");
				goldBeanList.add(bean);
			}
			// The tag is the one loadRankingData passed to ApiClient, so it names the tab this
			// reply belongs to.
			int requestTag = request.getRequestTag();
			switch (requestTag) {
			case R_TAG_TODAY:
				if (todayGoldList == null) {
					todayGoldList = new ArrayList<RankingGoldBean>();
				}
				todayGoldList.clear();
				todayGoldList.addAll(goldBeanList);
				// Because showListView returned before setting currentShowTag when it started this
				// load, the tag still differs and the tab is now non-empty, so this call displays
				// it. It does so even if another button was pressed while the request was pending.
				showListView(R_TAG_TODAY);
				break;
			case R_TAG_WEEK:
				if (weekGoldList == null) {
					weekGoldList = new ArrayList<RankingGoldBean>();
				}
				weekGoldList.clear();
				weekGoldList.addAll(goldBeanList);
				showListView(R_TAG_WEEK);
				break;
			case R_TAG_MONTH:
				if (monthGoldList == null) {
					monthGoldList = new ArrayList<RankingGoldBean>();
				}
				monthGoldList.clear();
				monthGoldList.addAll(goldBeanList);
				showListView(R_TAG_MONTH);
				break;
			default:
				break;
			}
			super.parseResponse(request);
		}
	}

	/**
	 * 将获取的数据排序，并将当前用户移至首位
	 * 
	 * @param goldBeanList
	 */
	@SuppressWarnings("unused")
	private void sort2list(ArrayList<RankingGoldBean> goldBeanList) {
		// Orders by RankingGoldBean's own ordering, then looks up the entry whose userId matches
		// the device IMEI.
		Collections.sort(goldBeanList);
		String userId = DeviceUtil.getIMEI();
		for (RankingGoldBean goldBean : goldBeanList) {
			if (goldBean.userId.equals(userId)) {
				// The break right after remove ends the for-each before the iterator advances,
				// which would otherwise throw ConcurrentModificationException.
				goldBeanList.remove(goldBean);
				goldBeanList.add(0, goldBean);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.bt_today_ranking:
			showListView(R_TAG_TODAY);
			break;
		case R.id.bt_week_ranking:
			showListView(R_TAG_WEEK);
			break;
		case R.id.bt_month_ranking:
			showListView(R_TAG_MONTH);
			break;
		default:
			break;
		}
	}

	private void showListView(int rTag) {
		DebugLog.logd(TAG, "showListView--tag=" + rTag);
		setShowButton(rTag);
		// Showing the tab already shown does nothing more, so its rows are not copied again.
		if (currentShowTag != rTag) {
			if (dataGoldList == null) {
				dataGoldList = new ArrayList<RankingGoldBean>();
			}
			switch (rTag) {
			case R_TAG_TODAY:
				if (todayGoldList != null && todayGoldList.size() > 0) {
					// The list's contents are replaced in place and the list is never reassigned.
					// The adapter is created once with this list and later only notified (or set
					// on a list view built again).
					dataGoldList.clear();
					dataGoldList.addAll(todayGoldList);
				} else {
					// Starts the fetch and leaves the previous rows and currentShowTag as they
					// are; the new button is marked while the old rows stay visible until
					// parseResponse calls back here.
					loadRankingData(rTag);
					return;
				}

				break;
			case R_TAG_WEEK:
				if (weekGoldList != null && weekGoldList.size() > 0) {
					dataGoldList.clear();
					dataGoldList.addAll(weekGoldList);
				} else {
					loadRankingData(rTag);
					return;
				}
				break;

			case R_TAG_MONTH:
				if (monthGoldList != null && monthGoldList.size() > 0) {
					dataGoldList.clear();
					dataGoldList.addAll(monthGoldList);
				} else {
					loadRankingData(rTag);
					return;
				}
				break;
			default:
				break;
			}
			// The adapter is made once, the first time any tab has rows, bound to dataGoldList;
			// later tab changes only notify it.
			if (rankingAdapter == null) {
				rankingAdapter = new RankingGoldFMAdapter<RankingGoldBean>(
						getActivity(), dataGoldList);
				mLvRanking.setAdapter(rankingAdapter);
			} else {
				rankingAdapter.notifyDataSetChanged();
			}
			currentShowTag = rTag;
		}
	}

	/**
	 * Tags other than the three tabs send no request.
	 */
	private void loadRankingData(int rTag) {
		switch (rTag) {
		case R_TAG_TODAY:
			ApiClient.loadGoldRanking(this, TYPE_TODAY, rTag);
			break;
		case R_TAG_WEEK:
			ApiClient.loadGoldRanking(this, TYPE_WEEK, rTag);
			break;
		case R_TAG_MONTH:
			ApiClient.loadGoldRanking(this, TYPE_MONTH, rTag);
			break;
		default:
			break;
		}
	}

	/**
	 * For each known tag exactly one button ends up selected; an unknown tag leaves the buttons as
	 * they were.
	 */
	private void setShowButton(int rTag) {
		switch (rTag) {
		case R_TAG_TODAY:
			mBtToday.setSelected(true);
			mBtWeek.setSelected(false);
			mBtMonth.setSelected(false);
			break;
		case R_TAG_WEEK:
			mBtToday.setSelected(false);
			mBtWeek.setSelected(true);
			mBtMonth.setSelected(false);
			break;

		case R_TAG_MONTH:
			mBtToday.setSelected(false);
			mBtWeek.setSelected(false);
			mBtMonth.setSelected(true);
			break;
		default:
			break;
		}
	}
}
