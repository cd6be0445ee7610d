/*
 * Shows poets in a horizontal gallery and, below it, the poems of the selected poet, optionally
 * narrowed by a label filter picked from a popup. Poet, poem and label lists come from the
 * application data cache. Filtering collects the ids of poets whose poems match, passes those
 * poets to the gallery, and each gallery selection rebuilds the poem list. The chosen label key,
 * value index and gallery position are stored in shared preferences, so the same view comes back
 * on restart. Replies to network requests arrive in parseResponse, told apart by request tag, and
 * drive the task light, the task dialog, the profile dialog and the old-award claim.
 */
package com.soldador.lovepoetry.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.StudyGelleryAdapter;
import com.soldador.lovepoetry.adapter.StudyLabelAdapter;
import com.soldador.lovepoetry.adapter.StudyListAdapter;
import com.soldador.lovepoetry.adapter.TaskListAdapter;
import com.soldador.lovepoetry.db.MeBean;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryLabel;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.db.TaskBean;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.ShareUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.ActivityVideoPlayer;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.video.SoundPlayer;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.GuideDialog;
import com.soldador.lovepoetry.view.LabelPopWindow;
import com.soldador.lovepoetry.view.MeDialog;
import com.soldador.lovepoetry.view.TaskAwardDialog;
import com.soldador.lovepoetry.view.TaskDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherited members used here include mBaseHandler, showToast, cancelDialog and parseResponse,
 * which this class overrides to handle replies to the requests it sends with itself as receiver.
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG="StudyActivity";
	
	private AppDataCache appDataCache;
	private RelativeLayout mRlbg;
	private Button mBtshowTask;
	private Button mBtshowMe;
	private Gallery mGlpoet;
	private ListView mLvPoetry;
	/**
	 * Full lists taken from the data cache; filtering and poem lookup always read from these and
	 * never change their contents, apart from the hasNewPoetry flags on poets.
	 */
	private ArrayList<Poet> poetList;
	private ArrayList<Poetry> poetryList;

	/**
	 * Backing lists handed to the adapters. After first creation they are changed in place (clear
	 * then addAll), so each adapter keeps the same reference and notifyDataSetChanged is enough to
	 * redraw.
	 */
	private ArrayList<Poet> showPoetList;
	private ArrayList<Poetry> showPoetPoetryList;

	private StudyListAdapter<Poetry> studyListAdapter;
	private StudyGelleryAdapter galleryAdapter;
	private ArrayList<PoetryLabel> labelList;
	private Button mBt2Main;
	private Button mBt2Ranking;
	private TextView mTvtitle;
	private ImageView mIvLabelSelect;
	private PopupWindow mPopupWindow;
	private LabelPopWindow popWindow;
	private ImageView mIvTaskLight;
	
	/**
	 * Id of the task whose button was pressed last, so the reply handler can refresh that row of
	 * the task dialog.
	 */
	private int tempTaskId;
	/**
	 * Request tags passed with each ApiClient call so parseResponse can tell replies apart; they
	 * only need to be distinct from each other.
	 */
	private final static int TAG_GET_TASK=3493;
	private final static int TAG_QUERY_COMPLETE_TASK=3423;
	private final static int TAG_TASK_SIGNIN=3495;
	private final static int TAG_TASK_SHARE=3497;
	private final static int TAG_TASK_GETREWARDS=3498;
	
	private final static int TAG_CHECK_OLD_AWARDS=3440;
	private final static int TAG_GET_OLD_AWARDS=3441;
	private final static int TAG_GET_ME = 3499;
	
	/**
	 * Label value applied last, shown as the title; when null or empty the title falls back to the
	 * "all" string.
	 */
	private String selectedValue;

	private SoundPlayer sound;

	private TaskDialog mTaskDialog;

	private MeDialog meDialog;

	private ConfirmDialog oldAwardsDia;

	private ArrayList<TaskBean> mTaskList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		// Order matters: initView finds the views, initData loads the lists, showLabel then uses
		// both, and showGuide comes last so the old-award check runs only after the guide, if any,
		// is closed.
		initView();
		initData();
		showLabel();
		queryCompleteTask();
		showGuide();
	}

	private void queryCompleteTask() {
		ApiClient.queryCompleteTask(TAG_QUERY_COMPLETE_TASK, this);
	}

	private void checkOldAwards() {
		DebugLog.loge(TAG, "checkOldAwards");
		// Defaults to true, so the server is asked until a reply says there are no awards or the
		// awards have been claimed; both cases set the flag to false.
		boolean hasAwards=SharedPrefHelper.getBoolean("has_old_awards", true);
		if(hasAwards){
			ApiClient.checkOldAwards(this, TAG_CHECK_OLD_AWARDS);	
		}
		
	}

	/**
	 * Returns true only when the guide is shown on this call; in that case the old-award check
	 * waits for the guide's dismiss listener, otherwise it runs at once.
	 */
	private boolean showGuide() {
		boolean isShow=SharedPrefHelper.getBoolean("showed_study_guide", false);
		if(!isShow){
			//调引导页
			GuideDialog guideDialog = GuideDialog.showGuideDialog(this, new int[]{R.drawable.guide_mine,R.drawable.guide_renwu});
			guideDialog.setOnDismissListener(new  DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					checkOldAwards();
				}
			});
			// The flag is written as soon as the guide is shown, not when it is dismissed, so the
			// guide appears at most once even if it never closes normally.
			SharedPrefHelper.putString("showed_study_guide", true);	
		}else{
			//一键领取旧奖励
			checkOldAwards();
			return false;
		}
		return true;
	}

	private void showLabel() {
		// Restores the saved filter. The last label whose key equals the saved key wins. If none
		// match, a fresh PoetryLabel is passed, and poetryFilter treats a null or empty key as
		// "all".
		if(labelList!=null && labelList.size()>0){
			String key=SharedPrefHelper.getString("study_poetrylabel_key", "");
			int index=SharedPrefHelper.getInt("study_selectedindex", 0);
			PoetryLabel item=new PoetryLabel();
			for (PoetryLabel label : labelList) {
				if(label.key!=null&& label.key.equals(key)){
				item=label;	
				}
			}
			poetryFilter(item, index);	
		}else{
			//没有标签
			showPoetGallery(poetList);
		}
	}

	private void initView() {
		mBt2Main = (Button) findViewById(R.id.btn_main);
		mTvtitle = (TextView) findViewById(R.id.tv_center);
		mTvtitle.setVisibility(View.GONE);
		mBt2Main.setOnClickListener(this);
		mIvLabelSelect = (ImageView) findViewById(R.id.iv_label_select);
		mIvLabelSelect.setOnClickListener(this);
		mGlpoet = (Gallery) findViewById(R.id.gl_poet);
		mLvPoetry = (ListView) findViewById(R.id.lv_poetry);
		mBtshowTask=(Button) findViewById(R.id.btn_task);
		mBtshowTask.setOnClickListener(this);
		mBt2Ranking=(Button) findViewById(R.id.btn_ranking);
		mBt2Ranking.setOnClickListener(this);
		mBtshowMe = (Button) findViewById(R.id.btn_me);
		mBtshowMe.setOnClickListener(this);
		mIvTaskLight = (ImageView) findViewById(R.id.bt_task_light);
		mRlbg = (RelativeLayout) findViewById(R.id.rl_bg);
		showTitle();
	}
	
	/**
	 * 任务
	 */
	private void showTaskLight(boolean isShow) {
		if(isShow){
			Animation centreRotate = AnimationUtils.loadAnimation(this, R.anim.main_rotate_animation);
			mIvTaskLight.setAnimation(centreRotate);
			centreRotate.start();
			mIvTaskLight.setVisibility(View.VISIBLE);
		}else{
			mIvTaskLight.clearAnimation();
			mIvTaskLight.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Fills the gallery with the given poets and shows the poems of the selected one. An empty or
	 * null list returns at once, leaving the gallery as it was.
	 */
	private synchronized void showPoetGallery(ArrayList<Poet> galleryPoetList) {
		if(galleryPoetList==null||galleryPoetList.size()<=0){
			return;
		}
		if(showPoetList==null){
			showPoetList=new ArrayList<Poet>();
			showPoetList.addAll(galleryPoetList);
		}else{
			showPoetList.clear();
			showPoetList.addAll(galleryPoetList);
		}
		// The adapter is built once over showPoetList; later calls only notify it.
		if(galleryAdapter==null){
			galleryAdapter=new StudyGelleryAdapter<Poet>(StudyActivity.this, showPoetList);
			mGlpoet.setCallbackDuringFling(false);
			mGlpoet.setAdapter(galleryAdapter);
		}else{
			galleryAdapter.notifyDataSetChanged();
		}
		// With no saved position, the middle is chosen, e.g. 7 poets gives index 3. A saved index
		// beyond the current list, for example after a narrower filter, is not applied, and the
		// gallery's own position is used instead, clamped to 0 if it is out of range.
		int index=SharedPrefHelper.getInt("study_poet_index", -1);
		if(index<=-1){
			 index= galleryPoetList.size()/2;
		}
		if(showPoetList.size()>index){
			mGlpoet.setSelection(index);
		}
		int position =mGlpoet.getSelectedItemPosition();
		if(position<0||position>= showPoetList.size()){
			position=0;
		}
		// Poems are filled directly here rather than waiting for a selection callback, so the list
		// matches the gallery right after the call.
		Poet poet = showPoetList.get(position);
		showPoetryList(poet);
		// Re-registered on every call, replacing the previous listener. The saved index is a
		// position in the current, possibly filtered list, not a poet id, so after a filter change
		// the same index can point to a different poet.
		mGlpoet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				DebugLog.logd(TAG, "onItemSelected");
				galleryAdapter.setSelectItem(position);
				Poet poet = showPoetList.get(position);
				showPoetryList(poet);
				SharedPrefHelper.putString("study_poet_index", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				DebugLog.logd(TAG, "onNothingSelected");
			}

		});
	}

	/**
	 * Scans every poem and keeps those whose poetId equals the poet's. The first call adopts the
	 * new list as the adapter's backing list; later calls copy into it.
	 */
	private void showPoetryList(Poet poet) {
		if(poet==null){
			return;
		}
		int size=poetryList.size();
		ArrayList<Poetry> poetPoetryList=new ArrayList<Poetry>();
		Poetry poetry;
		for (int i = 0; i < size; i++) {
			 poetry=poetryList.get(i);
			if(poetry.poetId==poet.poetId){
				poetPoetryList.add(poetry);
			}
		}
		if(showPoetPoetryList==null){
			showPoetPoetryList=poetPoetryList;
		}else{
			showPoetPoetryList.clear();
			showPoetPoetryList.addAll(poetPoetryList);
		}
			if(studyListAdapter==null){
 				studyListAdapter=new StudyListAdapter<Poetry>(StudyActivity.this, showPoetPoetryList);
				mLvPoetry.setAdapter(studyListAdapter);	
			}else{
				studyListAdapter.notifyDataSetChanged();
			}
		mLvPoetry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// Read poems open the study screen directly. Unread ones are marked read and open
				// the video first, so a second tap goes to the study screen. Either way the status
				// is written to PoetryTable and background music is paused; onResume starts it
				// again.
				if(showPoetPoetryList.size()>0&&position<showPoetPoetryList.size()){
					Poetry poetry=showPoetPoetryList.get(position);
					if(poetry.isRead){
						//打开诗词学习界面
						Bundle bundle=new Bundle();
						bundle.putInt("poetry_id", poetry.poetryId);
						bundle.putInt("poet_id", poetry.poetId);
						bundle.putBoolean("isRead", true);
						UIHelper.startActivity(StudyActivity.this, PoetryStudyActivity.class,bundle,-1);
					}else{
						poetry.isRead=true;
						//观看视频，并学习该诗人的诗
						Bundle bundle=new Bundle();
						bundle.putInt("poetry_id", poetry.poetryId);
						UIHelper.startActivity(StudyActivity.this, ActivityVideoPlayer.class,bundle,-1);
					}	
					PoetryTable.updatePoetryStatus(getApplicationContext(), poetry);
					MusicCeontrol.pauseBGmusic(StudyActivity.this);
				}	
			}
		});
	}
	/**
	 * Also run from onRestart, so lists and new-poem flags are re-read from the cache each time
	 * the screen comes back. The sound player is prepared even when the cache is null.
	 */
	private void initData() {
		appDataCache = AppApplication.getInstance().getAppDataCache();
		if (appDataCache != null) {
			poetList = appDataCache.getPoetList();
			labelList = appDataCache.getPoetryLabelList();
			poetryList = appDataCache.getPoetryList();
			setNews4poet();
		}
		initSoundPlayer();
	}

	/**
	 * Marks each poet that has at least one poem for which Poetry.isNews is true. All flags are
	 * reset first, so a poet stops being marked once none of its poems qualify. Example: poems
	 * (poet 1, new), (poet 2, not new), (poet 1, new) leave poet 1 true and poet 2 false.
	 */
	private void setNews4poet() {
		if(poetryList!=null){
			ArrayList<Poetry> newPoetryList=new ArrayList<Poetry>();
			Poetry poetry=null;
			Poet poet;
			for (int i = 0; i < poetryList.size(); i++) {
				 poetry = poetryList.get(i);
				if(Poetry.isNews(poetry)){
					newPoetryList.add(poetry);
				}
			}
			if(poetList!=null){
				for (int j = 0; j < poetList.size(); j++) {
					poetList.get(j).hasNewPoetry=false;
				}
			}
			if(newPoetryList.size()>0&&poetList!=null&&poetList.size()>0){
				for (int i = 0; i < newPoetryList.size(); i++) {
					poetry=newPoetryList.get(i);
					for (int j = 0; j < poetList.size(); j++) {
						poet=poetList.get(j);
						if(poetry.poetId==poet.poetId){
							poet.hasNewPoetry=true;
							// Poet ids are taken as unique here: only the first poet with a
							// matching id is marked.
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vId=v.getId();
		switch (vId) {
		case R.id.btn_main:
			finish();
			break;
			case R.id.btn_task:
				// The request goes out only when AppUtil.isFastDoubleClick returns false for this
				// view id with a 2000 ms window; the task dialog itself opens later from the
				// reply.
				if (!AppUtil.isFastDoubleClick(R.id.btn_task, 2000L)) {
					ApiClient.getTask(TAG_GET_TASK, this);
				}
				break;
			case R.id.btn_ranking:
				UIHelper.startActivity(StudyActivity.this, PoetryRankingActivity.class);
				break;
			case R.id.btn_me:
				if (!AppUtil.isFastDoubleClick(R.id.btn_me, 2000L)) {
					ApiClient.getMe(StudyActivity.this, TAG_GET_ME);
				}
				break;
		case R.id.iv_label_select:
			// The popup is built once and reused; its initial selection is restored from
			// preferences only at creation.
			if(popWindow==null){
				popWindow = new LabelPopWindow(StudyActivity.this,labelList );
			//为首次打开筛选时，设置选中项
				String key=SharedPrefHelper.getString("study_poetrylabel_key", "");
				int index=SharedPrefHelper.getInt("study_selectedindex", 0);
				PoetryLabel item=new PoetryLabel();
				for (PoetryLabel label : labelList) {
					if(label.key!=null&& label.key.equals(key)){
						item=label;
					}
				}
				popWindow.setSelectedId(item,index );
				popWindow.setAnimationStyle(R.style.study_popup_animation);
			}
			popWindow.showPopupWindow(getWindow().getDecorView());
			
			// The label icon is hidden 500 ms after the popup opens and shown again 200 ms after
			// it closes. The dismiss and item listeners are set again on every open.
			mBaseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIvLabelSelect.setVisibility(View.INVISIBLE);
				}
			}, 500);
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mBaseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIvLabelSelect.setVisibility(View.VISIBLE);
						}
					}, 200);
				}
			});

			if(popWindow!=null){
				popWindow.setLabelItemClickListener(new StudyLabelAdapter.LabelItemClickListener() {

					@Override
					public void onClickItem(PoetryLabel item,int selectedIndex) {
						poetryFilter(item,selectedIndex);
					}
				});
			}
			break;
		// This id is not registered in initView; the activity is also passed as the click listener
		// to MeDialog.showDialog.
		case R.id.iv_head_icon:
			if (!AppUtil.isFastDoubleClick(R.id.iv_head_icon, 2000L)) {
				GuideDialog.showGuideDialog(this, R.drawable.guide_level);		
			}
			break;
		default:
			break;
		}
	}


	/**
	 * A null or empty key shows every poet and saves index 0. Otherwise each poem's caption for
	 * the label's dimension is checked for the selected value as a substring, and matching poets'
	 * ids go into a set, so duplicates collapse. Example: key "dynasty", labelValues [A, B], index
	 * 1 gives value B, and every poem whose dynastyCaption contains B adds its poetId.
	 */
	protected void poetryFilter(PoetryLabel item, int selectedIndex) {	
		if(item==null||item.key==null||item.key.length()<=0){
			showPoetGallery(poetList);
			selectedValue=getString(R.string.all);
			mTvtitle.setText(R.string.all);
			saveLabelData(item,0);
			return;
		}else{
			if(poetList==null||poetryList==null){
				return;
			}
			// An unknown key or an out-of-range index leaves the set empty. showPoetGallery then
			// returns early and keeps the previous poets, while the title is refreshed and the
			// label is still saved.
			HashSet<Integer> selectedPoetIdSet=new HashSet<Integer>();//用于保存诗词筛选后，.对应诗人的id
			if("dynasty".equals(item.key)){
				for (Poetry poetry :poetryList ) {
					if(selectedIndex>-1&&selectedIndex<item.labelValues.size()){
						//如果标签对应的索引超过标签的数量，则不筛选
						selectedValue=item.labelValues.get(selectedIndex);
						if(poetry.dynastyCaption.contains(selectedValue)){
							selectedPoetIdSet.add(poetry.poetId);
							DebugLog.logd(TAG, "poetryFilter--"+poetry.poetId);
						}
					}
				}
			}else if("type".equals(item.key)){
				for (Poetry poetry :poetryList ) {
					if(selectedIndex>-1&&selectedIndex<item.labelValues.size()){
						selectedValue=item.labelValues.get(selectedIndex);
						if(poetry.typeCaption.contains(selectedValue)){
							selectedPoetIdSet.add(poetry.poetId);
							DebugLog.logd(TAG, "poetryFilter--"+poetry.poetId);
						}
					}
				}
			}else if("textbook".equals(item.key)){
				for (Poetry poetry :poetryList ) {
					if(selectedIndex>-1&&selectedIndex<item.labelValues.size()){
					selectedValue=item.labelValues.get(selectedIndex);
					if(poetry.textbookCaption.contains(selectedValue)){
						selectedPoetIdSet.add(poetry.poetId);
						DebugLog.logd(TAG, "poetryFilter--"+poetry.poetId);
						}
					}
				}
			}else if("grade".equals(item.key)){
				for (Poetry poetry :poetryList ) {
					if(selectedIndex>-1&&selectedIndex<item.labelValues.size()){
						selectedValue=item.labelValues.get(selectedIndex);
						if(poetry.gradeCaption.contains(selectedValue)){
							selectedPoetIdSet.add(poetry.poetId);
							DebugLog.logd(TAG, "poetryFilter--"+poetry.poetId);
						}
					}
				}
			}
			DebugLog.logd(TAG, "poetryFilter --"+"selectedPoetIdSet.size= "+selectedPoetIdSet.size()+" ---"+selectedPoetIdSet.toString());
			// Gallery order follows the HashSet's iteration order, not the order of poetList. The
			// Integer id is unboxed for the comparison with poet.poetId.
			ArrayList<Poet> tempPoetList=new ArrayList<Poet>();
				//根据找到的id，返回诗人list
			for (Integer selectedPoetId : selectedPoetIdSet) {
				for (Poet poet : poetList) {
					if(selectedPoetId==poet.poetId){
						tempPoetList.add(poet);
					}
				}
			}
			showPoetGallery(tempPoetList);
			showTitle();
			saveLabelData(item,selectedIndex);
		}
	}

	/**
	 * A null label or key is stored as an empty key, which showLabel later resolves to "all".
	 */
	private void saveLabelData(PoetryLabel item, int selectedIndex) {
		if(item==null||item.key==null){
			item=new PoetryLabel();
			item.key="";
		}
		SharedPrefHelper.putString("study_poetrylabel_key", item.key);
		SharedPrefHelper.putString("study_selectedindex", selectedIndex);
	}
	
	private void showTitle() {
		if(selectedValue!=null && selectedValue.length()>0){
			mTvtitle.setText(selectedValue);
		}else{
			mTvtitle.setText(R.string.all);
		}
	}
	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
		// Starts background music again after it was paused for the video, study, test or read
		// screens.
		MusicCeontrol.playBGmusic(this);
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		DebugLog.loge(TAG, "----onRestart");
		// Reloads the lists and reapplies the saved filter, so read status changed on other
		// screens shows when returning.
		initData();
		showLabel();
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		DebugLog.loge(TAG, "----onStop");
		// Only the old-award dialog is cancelled on stop; the task and profile dialogs are
		// cancelled in onDestroy.
		cancelDialog(oldAwardsDia);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.loge(TAG, "----onDestroy");
		cancelDialog(mTaskDialog);
		cancelDialog(meDialog);
		super.onDestroy();
	}
	
	@Override
	public void parseResponse(Request request) {
		super.parseResponse(request);
		JSONObject jsonObject=request.getJSONObject();
		if(jsonObject!=null){
			if(request.getRequestTag()==TAG_QUERY_COMPLETE_TASK){
				String flag=jsonObject.optString("flag");
				// Only "0" hides the rotating light; any other value, including a missing flag,
				// shows it.
				if("0".equals(flag)){
					showTaskLight(false);				
				}else{
					showTaskLight(true);
				}
			}else if(request.getRequestTag()==TAG_GET_TASK){
				String error=jsonObject.optString("error");
				if("0".equals(error)){
					JSONArray dataJArr=jsonObject.optJSONArray("data");
					if(dataJArr!=null&& dataJArr.length()>0){
						// The task list is kept across requests. If parsing yields nothing, the
						// previous tasks are shown again in a new TaskDialog.
						if(mTaskList==null){
							mTaskList=new ArrayList<TaskBean>();
						}
						ArrayList<TaskBean> taskList=TaskBean.parseTask(dataJArr);
						if(taskList!=null&&taskList.size()>0){
							mTaskList.clear();
							mTaskList.addAll(taskList);
						}
						mTaskDialog = new TaskDialog(this);
						mTaskDialog.showDialog(StudyActivity.this, mTaskList,new ButtonClickListener());
						initSoundPlayer();
					}
				}
			}else if(request.getRequestTag()==TAG_TASK_SIGNIN){//每日签到
				String err=jsonObject.optString("error");
				if("0".equals(err)){
					//刷新view
					mTaskDialog.update(tempTaskId,3);
					int gold=jsonObject.optJSONObject("data").optInt("goldenAmount", 0);
					showTaskAward(0,gold);
				}else{
					//Tost显示服务返回的消息
					showToast(jsonObject.optString("message"));
				}
			}else if(request.getRequestTag()==TAG_TASK_SHARE){//分享
				String err=jsonObject.optString("error");
				if("0".equals(err)){
					//刷新view
					mTaskDialog.update(tempTaskId,2);
				}else{
					showToast(jsonObject.optString("message"));
				}
			}else if(request.getRequestTag()==TAG_TASK_GETREWARDS){//领取金币
				String err=jsonObject.optString("error");
				if("0".equals(err)){
					//刷新view
					mTaskDialog.update(tempTaskId,3);
					JSONObject data=jsonObject.optJSONObject("data");
					int gold=data.optInt("goldenAmount", 0);
					int exp=data.optInt("expPoints", 0);
					showTaskAward(exp,gold);
				}else{
					showToast(jsonObject.optString("message"));
				}
			}else if (request.getRequestTag() == TAG_GET_ME) {
				String err = jsonObject.optString("error");
				if ("0".equals(err)) {
					JSONObject data = jsonObject.optJSONObject("data");
					MeBean me = MeBean.parseJson(data);
					meDialog = new MeDialog(this);
					meDialog.showDialog(this, me,this);
					DebugLog.loge(TAG, "**************me=" + me.toString());
				} else {
					showToast(jsonObject.optString("message"));
				}
			}else if(request.getRequestTag()==TAG_CHECK_OLD_AWARDS){
				String err=jsonObject.optString("error");
				if("0".equals(err)){
					int valid=jsonObject.optJSONObject("data").optInt("valid");
					// Any value other than 1 clears the flag, so later launches skip the check.
					if(valid==1){
						showOldAwardsDia();
					}else{
						SharedPrefHelper.putString("has_old_awards", false);
					}
				}else{
					showToast(jsonObject.optString("message"));
				}
			}else if(request.getRequestTag()==TAG_GET_OLD_AWARDS){
				String err=jsonObject.optString("error");
				if("0".equals(err)){
					JSONObject data=jsonObject.optJSONObject("data");
					int gold=data.optInt("gold", 0);
					int exp=data.optInt("exp", 0);
					showTaskAward(exp,gold);
					// Clearing the flag after a successful claim stops checkOldAwards from
					// querying again.
					SharedPrefHelper.putString("has_old_awards", false);
				}else{
					showToast(jsonObject.optString("message"));
				}
			}
		}
	}
	
	
	
	/**
	 * A new dialog is made only when none is showing, so repeated replies don't stack dialogs.
	 * Confirming sends the claim request, and its reply goes to the TAG_GET_OLD_AWARDS branch.
	 */
	public void showOldAwardsDia() {
		if (oldAwardsDia == null || !oldAwardsDia.isShowing()) {
			oldAwardsDia = ConfirmDialog.createOldAwardsDialog(StudyActivity.this, R.string.get, R.string.get_old_awards, new ConfirmDialog.OnSelectListener() {
				@Override
				public void onSelect() {
					ApiClient.getOldAwards(StudyActivity.this, TAG_GET_OLD_AWARDS);		
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
	}
	/**
	 * 获取任务类型奖励的提示框
	 * @param exp
	 * @param gold
	 */
	private void showTaskAward(int exp, int gold) {
		//调用一个对话框显示信息
		TaskAwardDialog awardDialog=new TaskAwardDialog(this);
		// After the award is shown, the completion query is sent again, so the task light reflects
		// what is left.
		awardDialog.showDialog(this, exp, gold);
		playSound("success");
		queryCompleteTask();
	}
	
	

	/**
	 * Loads the sound player lazily; a failed play is printed and swallowed, so a missing sound
	 * never stops the award flow.
	 */
	private void playSound(String soundName) {
		if(sound==null){
			initSoundPlayer();//加载声音文件
		}
		try {
			sound.play(soundName);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Uses the shared SoundPlayer instance and registers "success" on each call; it runs from
	 * initData and again after the task dialog opens.
	 */
	private void initSoundPlayer() {
		if(sound==null){
			sound=SoundPlayer.getInstance(getApplicationContext());
		}
		try {
			sound.put("success",R.raw.success);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 实现任务的点击监听
	 *
	 */
	class ButtonClickListener implements TaskListAdapter.TaskItemButtonClickListener{
		
		@Override
		public void onClickItemButton(final TaskBean item) {
			// Taps are filtered per listener instance with a 2000 ms window. Status 2 claims the
			// reward whatever the task id is; otherwise only status 1 starts a task, for ids 1 to
			// 5, and any other status does nothing.
			if (!AppUtil.isFastDoubleClick(this, 2000L)) {
				tempTaskId = item.taskId;//记录点击的任务的id
				if(item.status==2){//领取金币
					ApiClient.taskGetRewards(TAG_TASK_GETREWARDS, StudyActivity.this, tempTaskId);
				}else{
					switch (item.taskId) {
					case 1://每日签到
						switch (item.status) {
						case 1:
							ApiClient.taskSignin(TAG_TASK_SIGNIN, StudyActivity.this);
							break;
						default:
							break;
						}
						break;
					case 2://看视频
						switch (item.status) {
						case 1:
							// The video, test and read tasks need a positive poetryId. The task
							// dialog is dismissed and music paused before the other screen takes
							// over.
							if(item!=null&& item.poetryId>0){
								//打开视频
								Bundle bundle=new Bundle();
								bundle.putInt("poetry_id", item.poetryId);
								UIHelper.startActivity(StudyActivity.this, ActivityVideoPlayer.class,bundle,-1);
								MusicCeontrol.pauseBGmusic(StudyActivity.this);
								mTaskDialog.dismiss();
							}	
							break;
						default:
							break;
						}
						break;
					case 3://测试任务
						switch (item.status) {
						case 1:
							if(item!=null&& item.poetryId>0){
								//打开测试
								Bundle bundle=new Bundle();
								bundle.putInt("poetry_id", item.poetryId);
								UIHelper.startActivity(StudyActivity.this, PoetryTestActivity.class,bundle,-1);	
								MusicCeontrol.pauseBGmusic(StudyActivity.this);
								mTaskDialog.dismiss();
							}
							break;
						default:
							break;
						}
						break;
					case 4:
						switch (item.status) {
						case 1:
							if(item!=null&& item.poetryId>0){
							//打开诗词阅读
								Bundle bundle=new Bundle();
								bundle.putInt("poetry_id", item.poetryId);
								UIHelper.startActivity(StudyActivity.this, PoetryReadActivity.class,bundle,-1);
								MusicCeontrol.pauseBGmusic(StudyActivity.this);
								mTaskDialog.dismiss();
							}	
							break;
						default:
							break;
						}
						break;
					case 5:
						switch (item.status) {
						case 1:
							//分享
							SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
									
								}

								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
									// The share is reported to the server only for code 200.
									// tempTaskId is set again because another task button may have
									// been pressed while the share was open.
									if (eCode != 200) {
										String showText = "分享失败 [" + eCode + "]";
										Toast.makeText(StudyActivity.this, showText, Toast.LENGTH_SHORT).show();
									} else {
										ApiClient.taskShare(TAG_TASK_SHARE, StudyActivity.this);
										tempTaskId = item.taskId;
									}
								}
							};
						ShareUtil.getInstance().directShare(StudyActivity.this, snsPostListener);
							break;
						default:
							break;
						}	
						break;

					default:
						break;
					}
				}	
			}
		}
		
	}


	
	
}
