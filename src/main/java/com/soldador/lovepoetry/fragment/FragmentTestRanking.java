/*
 * Shows the test leaderboard for today, the week or the month, keeping one cached list per period.
 * A button click or the initial call in onCreateView goes to showListView. That method fills the
 * adapter's shared list from the matching cache, or, if the cache is empty, starts
 * ApiClient.loadTestRanking with a request tag and waits. When NetworkFragment's handler passes a
 * good reply to parseResponse, the rows are parsed, ranked with the device's own row moved to the
 * top, cached under the reply's tag and shown by calling showListView again. currentShowTag stops
 * a repeat click on the visible tab from doing any work.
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
import com.soldador.lovepoetry.adapter.RankingTestFMAdapter;
import com.soldador.lovepoetry.db.RankingTestBean;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测试排行榜的Fragment
 */
public class FragmentTestRanking extends NetworkFragment implements View.OnClickListener{
    private static final String TAG = "FragmentTestRanking";
    private final static String TYPE_TODAY = "today";
    private final static String TYPE_WEEK = "week";
    private final static String TYPE_MONTH = "month";
    /**
     * Tags sent with each request and returned by Request.getRequestTag, letting parseResponse and
     * showListView pick the matching period; the values matter only in being distinct.
     */
    private static final int R_TAG_TODAY = 3931;
    private static final int R_TAG_WEEK = 3932;
    private static final int R_TAG_MONTH = 3933;
    private Button mBtToday;
    private Button mBtWeek;
    private Button mBtMonth;
    private ListView mLvRanking;
    private RankingTestFMAdapter<RankingTestBean> rankingAdapter;
    private PoetryRankingActivity parentActivity;

    /**
     * Caches per period; each stays null until its first non-empty reply, and a null or empty
     * cache makes showListView fetch it.
     */
    private ArrayList<RankingTestBean> todayTestList;
    private ArrayList<RankingTestBean> weekTestList;
    private ArrayList<RankingTestBean> monthTestList;
    /**
     * Shared with the adapter for its whole life; every tab switch clears and refills this same
     * object so the adapter sees the new rows.
     */
    private ArrayList<RankingTestBean> dataTestList;
    /**
     * Holds 0 until something is shown, a value no tag uses, so the first showListView call is
     * never skipped.
     */
    private int currentShowTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.loge(TAG, "onCreate..");
        parentActivity = (PoetryRankingActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.loge(TAG, "onCreateView..");
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_ranking_test, container, false);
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
        // Either shows the cached today list or requests it; on a rebuilt view with today already
        // current, only the button state is set.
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
        DebugLog.loge(TAG, "FragmentTestRanking Destroy...");
    }

    @Override
    public void parseResponse(Request request) {
        DebugLog.loge(TAG, "parseResponse..");
        JSONArray jsonArray = request.getJSONArray();
        // 空列表会让showListView再次请求，造成循环请求
        if(jsonArray == null || jsonArray.length() <= 0){
            return;
        }
        ArrayList<RankingTestBean> testBeanList = new ArrayList<RankingTestBean>();
        // Missing keys read as "" or 0 through the opt getters, so a partial row still becomes a
        // bean.
        for (int i = 0; i < jsonArray.length(); i++) {
            RankingTestBean testBean = new RankingTestBean();
            JSONObject jsonData = jsonArray.optJSONObject(i);
            testBean.alias = jsonData.optString("alias");
            testBean.sort = jsonData.optInt("sort");
            testBean.userId = jsonData.optString("user_id");
            testBean.starTotal = jsonData.optInt("star_total");
            testBean.usetime = jsonData.optInt("usetime");
            testBeanList.add(testBean);
        }
        // The ranking and move to the top are done once here, before caching, so switching tabs
        // later never has to sort again.
        sort2list(testBeanList);
        int requestTag = request.getRequestTag();
        // A tag outside the three cases is ignored: no cache is filled and the screen is
        // unchanged.
        switch (requestTag){
            case R_TAG_TODAY:
                if(todayTestList == null){
                    todayTestList = new ArrayList<RankingTestBean>();
                }
                todayTestList.clear();
                todayTestList.addAll(testBeanList);
                // The request was started by a showListView call that then returned early; calling
                // it again here displays the new rows and sets currentShowTag.
                showListView(R_TAG_TODAY);
                break;
            case R_TAG_WEEK:
                if(weekTestList == null){
                    weekTestList = new ArrayList<RankingTestBean>();
                }
                weekTestList.clear();
                weekTestList.addAll(testBeanList);
                showListView(R_TAG_WEEK);
                break;
            case R_TAG_MONTH:
                if(monthTestList == null){
                    monthTestList = new ArrayList<RankingTestBean>();
                }
                monthTestList.clear();
                monthTestList.addAll(testBeanList);
                showListView(R_TAG_MONTH);
                break;
            default:
                break;
        }
        super.parseResponse(request);
    }

    /** 根据所有用户的排行数据，把自己的数据调整到排行榜的第一位*/
    private void sort2list(ArrayList<RankingTestBean> testBeanList) {
        // Collections.sort depends on RankingTestBean's compareTo for the rank order.
        Collections.sort(testBeanList);// 首先按照排名正序排列
        String userId = DeviceUtil.getIMEI();// 以设备IMEI作为user_id
        // Example: sorted ranks 1, 2, 3, 4 with the device's row at rank 2 become 2, 1, 3, 4; if
        // no userId matches, the sorted order is kept. Breaking straight after remove and add
        // means the for-each iterator is never advanced over the modified list.
        for(RankingTestBean testBean : testBeanList){
            if(testBean.userId.equals(userId)){
                testBeanList.remove(testBean);
                testBeanList.add(0,testBean);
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

    /**
     * 根据选中的Tag显示对应的ListView
     * @param rTag 选中的Tag
     */
    private void showListView(int rTag) {
        DebugLog.logd(TAG, "showListView--tag="+rTag);
        // Button state is updated first, so the pressed tab shows as selected even when the return
        // below skips everything else.
        setShowButton(rTag);
        if(currentShowTag == rTag){
            // 如果之前界面显示的就是该列表，不做任何处理
            return;
        }
        if(dataTestList == null){
            dataTestList = new ArrayList<RankingTestBean>();
        }
        switch (rTag) {
            case R_TAG_TODAY:
                // With nothing cached, the request is started and the method returns, leaving
                // dataTestList and currentShowTag as they were until the reply arrives.
                if(todayTestList == null || todayTestList.size() <= 0){
                    loadRankingData(rTag);
                    return;
                }
                dataTestList.clear();
                dataTestList.addAll(todayTestList);
                break;
            case R_TAG_WEEK:
                if(weekTestList == null || weekTestList.size() <= 0){
                    loadRankingData(rTag);
                    return;
                }
                dataTestList.clear();
                dataTestList.addAll(weekTestList);
                break;
            case R_TAG_MONTH:
                if(monthTestList == null || monthTestList.size() <= 0){
                    loadRankingData(rTag);
                    return;
                }
                dataTestList.clear();
                dataTestList.addAll(monthTestList);
                break;
            default:
                break;
        }
        // The adapter is created once, around dataTestList, the first time rows exist; afterwards
        // refilling that list and notifying is all a switch needs.
        if(rankingAdapter == null){
            rankingAdapter = new RankingTestFMAdapter<RankingTestBean>(getActivity(),
                    dataTestList);
            mLvRanking.setAdapter(rankingAdapter);
        } else {
            rankingAdapter.notifyDataSetChanged();
        }
        // Updated only after rows are on screen, so a tab still waiting for its reply can be
        // clicked again and is not treated as current.
        currentShowTag = rTag;
    }

    /**
     * Picks the period string for the tag for ApiClient.loadTestRanking and sends the tag with it
     * so the reply is stored in the right cache.
     */
    private void loadRankingData(int rTag) {
        switch (rTag) {
        case R_TAG_TODAY:
            ApiClient.loadTestRanking(this,TYPE_TODAY,rTag);
            break;
        case R_TAG_WEEK:
            ApiClient.loadTestRanking(this,TYPE_WEEK,rTag);
            break;
        case R_TAG_MONTH:
            ApiClient.loadTestRanking(this,TYPE_MONTH,rTag);
            break;
        default:
            break;
        }
    }
    
    /**
     * 根据选中排行Tag设置对应的排行榜按钮背景色
     * @param rTag
     */
    private void setShowButton(int rTag) {
        // For each known tag exactly one of the three buttons ends up selected; any other value
        // changes no button.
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
