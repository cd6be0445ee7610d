/*
 * Shows the reading leaderboard in three tabs (today, week and month), each backed by its own
 * cached list. onCreateView wires the buttons and asks for today's tab. showListView either copies
 * a cached list into the single list the adapter shows or, when that cache is empty, asks
 * ApiClient for it under a request tag. The reply comes back through NetworkFragment's handler to
 * parseResponse, which builds beans, sorts them with the device's own entry first, fills the cache
 * for that tag and calls showListView again. currentShowTag records the tab already on screen, so
 * clicking it again changes nothing.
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
import com.soldador.lovepoetry.adapter.RankingReadFMAdapter;
import com.soldador.lovepoetry.db.RankingReadBean;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朗读排行榜的Fragment
 */
public class FragmentReadRanking extends NetworkFragment implements View.OnClickListener{
    private static final String TAG = "FragmentReadRanking";
    private final static String TYPE_TODAY = "today";
    private final static String TYPE_WEEK = "week";
    private final static String TYPE_MONTH = "month";
    /**
     * Request tags handed to ApiClient and read back from the Request, so a reply is routed to the
     * tab that asked for it; they only need to differ from one another.
     */
    private static final int R_TAG_TODAY = 3923;
    private static final int R_TAG_WEEK = 3924;
    private static final int R_TAG_MONTH = 3925;
    private Button mBtToday;
    private Button mBtWeek;
    private Button mBtMonth;
    private ListView mLvRanking;
    private RankingReadFMAdapter<RankingReadBean> rankingAdapter;
    private PoetryRankingActivity parentActivity;

    /**
     * Per-tab caches, created on the first reply for their tag; null or empty means that tab still
     * has to be requested.
     */
    private ArrayList<RankingReadBean> todayReadList;
    private ArrayList<RankingReadBean> weekReadList;
    private ArrayList<RankingReadBean> monthReadList;
    /**
     * The one list object the adapter holds; tab changes refill it in place instead of replacing
     * it, which is why notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<RankingReadBean> dataReadList;
    /**
     * Tag of the tab now on screen; it starts at 0, which matches no tag, so the first
     * showListView call always goes on to show or load data.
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
                R.layout.fragment_ranking_read, container, false);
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
        // Shows today's cached rows or starts the first request; if the view is rebuilt while
        // currentShowTag is still today, it only reselects the button.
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
        DebugLog.loge(TAG, "FragmentReadRanking Destroy...");
    }

    @Override
    public void parseResponse(Request request) {
        DebugLog.loge(TAG, "parseResponse..");
        JSONArray jsonArray = request.getJSONArray();
        // An empty or missing array leaves the cache unfilled and skips super; caching an empty
        // list would let showListView see no rows and send the same request again, over and over.
        if(jsonArray == null || jsonArray.length() <= 0){
            return;
        }
        ArrayList<RankingReadBean> readBeanList = new ArrayList<RankingReadBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            RankingReadBean readBean = new RankingReadBean();
            // The opt getters turn a missing key into "" for strings and 0 for ints instead of
            // throwing.
            JSONObject jsonData = jsonArray.optJSONObject(i);
            readBean.alias = jsonData.optString("alias");
            readBean.medal_key = jsonData.optString("medal_key");
            readBean.mic_1 = jsonData.optInt("mic_1");
            readBean.mic_2 = jsonData.optInt("mic_2");
            readBean.mic_3 = jsonData.optInt("mic_3");
            readBean.sort = jsonData.optInt("sort");
            readBean.user_id = jsonData.optString("user_id");
            readBean.total = jsonData.optInt("total");
            readBeanList.add(readBean);
        }
        // Sorting happens before the copy into a cache, so every cached list, and so every tab,
        // already has the device's own row on top.
        sort2list(readBeanList);
        int requestTag = request.getRequestTag();
        // A reply whose tag is none of the three fills no cache and changes nothing on screen.
        switch (requestTag){
            case R_TAG_TODAY:
                if(todayReadList == null){
                    todayReadList = new ArrayList<RankingReadBean>();
                }
                todayReadList.clear();
                todayReadList.addAll(readBeanList);
                // The earlier showListView call returned as soon as it started the request, so
                // this call is what puts the freshly loaded rows on screen.
                showListView(R_TAG_TODAY);
                break;
            case R_TAG_WEEK:
                if(weekReadList == null){
                    weekReadList = new ArrayList<RankingReadBean>();
                }
                weekReadList.clear();
                weekReadList.addAll(readBeanList);
                showListView(R_TAG_WEEK);
                break;
            case R_TAG_MONTH:
                if(monthReadList == null){
                    monthReadList = new ArrayList<RankingReadBean>();
                }
                monthReadList.clear();
                monthReadList.addAll(readBeanList);
                showListView(R_TAG_MONTH);
                break;
            default:
                break;
        }
        super.parseResponse(request);
    }

    /** 根据所有用户的排行数据，把自己的数据调整到排行榜的第一位*/
    private void sort2list(ArrayList<RankingReadBean> readBeanList) {
        // The rank order comes from RankingReadBean's own compareTo, which Collections.sort
        // requires.
        Collections.sort(readBeanList);// 首先按照排名正序排列
        String userId = DeviceUtil.getIMEI();// 以设备IMEI作为user_id
        // Example: ranks 1, 2, 3 with the device's row at rank 3 become 3, 1, 2; with no matching
        // user_id the order stays as sorted. The break right after remove and add stops the
        // for-each before its iterator advances over the changed list.
        for(RankingReadBean readBean : readBeanList){
            if(readBean.user_id.equals(userId)){
                readBeanList.remove(readBean);
                readBeanList.add(0,readBean);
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
        setShowButton(rTag);
        // setShowButton runs before this check, so the clicked button is selected even when the
        // list is left alone.
        if(currentShowTag == rTag){
            // 如果之前界面显示的就是该列表，不做任何处理
            return;
        }
        if(dataReadList == null){
            dataReadList = new ArrayList<RankingReadBean>();
        }
        switch (rTag) {
            case R_TAG_TODAY:
                // An empty cache starts a request and returns without touching dataReadList or
                // currentShowTag, so the previous tab's rows stay visible until parseResponse
                // calls back in.
                if(todayReadList == null || todayReadList.size() <= 0){
                    loadRankingData(rTag);
                    return;
                }
                dataReadList.clear();
                dataReadList.addAll(todayReadList);
                break;
            case R_TAG_WEEK:
                if(weekReadList == null || weekReadList.size() <= 0){
                    loadRankingData(rTag);
                    return;
                }
                dataReadList.clear();
                dataReadList.addAll(weekReadList);
                break;
            case R_TAG_MONTH:
                if(monthReadList == null || monthReadList.size() <= 0){
                    loadRankingData(rTag);
                    return;
                }
                dataReadList.clear();
                dataReadList.addAll(monthReadList);
                break;
            default:
                break;
        }
        // The first time rows are ready, the adapter is built over dataReadList and attached;
        // later calls only notify it, because the same list object was refilled.
        if(rankingAdapter == null){
            rankingAdapter = new RankingReadFMAdapter<RankingReadBean>(getActivity(),
                    dataReadList);
            mLvRanking.setAdapter(rankingAdapter);
        } else {
            rankingAdapter.notifyDataSetChanged();
        }
        // Set only once rows are actually shown; while a request is pending it keeps its old
        // value, so a later click on the pending tab is not ignored.
        currentShowTag = rTag;
    }

    /**
     * Turns a tag into the period string sent to ApiClient.loadReadRanking, and passes the tag
     * along so parseResponse can tell which cache the reply belongs to.
     */
    private void loadRankingData(int rTag) {
        switch (rTag) {
        case R_TAG_TODAY:
            ApiClient.loadReadRanking(this,TYPE_TODAY,rTag);
            break;
        case R_TAG_WEEK:
            ApiClient.loadReadRanking(this,TYPE_WEEK,rTag);
            break;
        case R_TAG_MONTH:
            ApiClient.loadReadRanking(this,TYPE_MONTH,rTag);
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
        // A known tag leaves exactly one button selected; any other value leaves all three as they
        // were.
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
