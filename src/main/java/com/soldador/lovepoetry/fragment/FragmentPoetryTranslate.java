/*
 * Shows a poem's original lines next to their translations and colors them in time with its audio.
 * startLrcColor starts a thread that matches elapsed time against parsed timing entries and posts
 * the index of each newly reached entry to MyHandler on the main thread. The handler passes that
 * index to the adapter and scrolls the list. stopLrcColor keeps the elapsed time so a new thread
 * resumes from it, and cancelLrcColor resets it. Message codes differ from those used by
 * FragmentPoetryText.
 */
package com.soldador.lovepoetry.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.activity.PoetryStudyActivity;
import com.soldador.lovepoetry.adapter.PoetryTranslateFMAdapter;
import com.soldador.lovepoetry.db.LRCbean;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.LrcParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentPoetryTranslate extends NetworkFragment{
	private static final String TAG = "FragmentPoetryTranslate";
	
	private ListView mLvPoetry ;
	private PoetryTranslateFMAdapter<String> fmAdapter;
	private Poetry mPoetry;
	private ArrayList<LRCbean> lrcList;
	protected int currentLrcIndex;
	private long mInitialTM;
	private long stopTimeDiff;
	private ShowColorThread  showColorThread;
	/**
	 * Copies the adapter holds, refilled in place when the poem changes so the adapter keeps the
	 * same lists.
	 */
	private ArrayList<String> content;
	private ArrayList<String> translate;
	
	MyHandler mHandler;
	protected static final int MESSAGE_SHOW_LRC = 667;
	protected static final int MESSAGE_REMOVE_LRC = 877;
	private boolean isRead;
	public  boolean  isCreated;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.loge(TAG, "onCreate.. "+" ");
		// Read here rather than in onCreateView, which relies on it to fill content and translate.
		mPoetry = ((PoetryStudyActivity)getActivity()).getPoetry();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		DebugLog.loge(TAG, "onCreateView..");
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_poetry_translate, container, false);
		mLvPoetry = (ListView) rootView.findViewById(R.id.lv_poetry_translate);
		content = new ArrayList<String>();
		translate = new ArrayList<String>();
		content.addAll(mPoetry.content);
		translate.addAll(mPoetry.translate);
		fmAdapter = new PoetryTranslateFMAdapter<String>(getActivity().getApplicationContext(),
				content,translate);
		mLvPoetry.setAdapter(fmAdapter);
		
		mHandler=new MyHandler(this);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (isRead) {
			isCreated = true;
			((PoetryStudyActivity)getActivity()).playAudio();
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 当展示完歌词时，更新播放按钮为播放状态
	 */
	private void setActivityBtnState() {
		PoetryStudyActivity activity  = (PoetryStudyActivity) getActivity();
		if (activity != null) {
			activity.setButtonPlayState(false);
		}
	}
	/**
	 * Each call creates a new thread and overwrites the field, so stop and cancel affect only the
	 * latest one.
	 */
	public void startLrcColor() {
		showColorThread = new ShowColorThread();
		showColorThread.start();
	}
	public void stopLrcColor(){
		if (showColorThread!=null) {
			// Saved before closing so the next startLrcColor resumes from this point instead of
			// from zero.
			stopTimeDiff = showColorThread.getTimeDiff();
			showColorThread.close();
		}
	}
	
	public void cancelLrcColor(){
		if (showColorThread!=null) {
			// Clears the offset and the index so the next run starts at the first entry; the color
			// is removed on the main thread.
			mHandler.sendEmptyMessage(MESSAGE_REMOVE_LRC);
			stopTimeDiff = 0;
			showColorThread.close();
			currentLrcIndex=0;
		}
	}
	/**
	 * Runs on the highlight thread at the start of each run; a parse failure or missing data
	 * leaves an empty list, which ends the run at once.
	 */
	private void initLrcColor() { 
		int wdNum=AppUtil.formatString(mPoetry.sContent).length();
		try {
			lrcList=LrcParser.parserVLrc(mPoetry.audioOrc, wdNum);
		} catch (RuntimeException e) {
			lrcList = null;
		}
		if (lrcList == null || lrcList.size() <= 0) {
			DebugLog.logd(TAG, "error**********lrc_format is wrong*********");
			lrcList = new ArrayList<LRCbean>();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clearing the weak reference and the queue stops messages from the thread reaching a
		// destroyed fragment.
		if (mHandler!=null) {
			if (mHandler.mFragmentReference!=null) {
				mHandler.mFragmentReference.clear();
			}
			mHandler.removeCallbacksAndMessages(null);
		}
		//强制系统回收
		System.gc();
		DebugLog.loge(TAG, "FragmentPoetryTranslate Destroy...");
		
	}
	
	@Override
	public void onResume() {
		DebugLog.loge(TAG, "onResume.. "+" ");
		super.onResume();
	}
	
	/**
	 * 诗词已切换时刷新原文和译文
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		DebugLog.loge(TAG, "setUserVisibleHint.."+isVisibleToUser+".."+"noUpdate="+"");
		
		if (getActivity()==null||mPoetry==null) {
			return;
		}
		Poetry parentPoetry = ((PoetryStudyActivity)getActivity()).getPoetry();
		DebugLog.loge(TAG, "setUserVisibleHint.."+"parentaPoetry.poetryId="+parentPoetry.poetryId+"....mPoetry.poetryId="+mPoetry.poetryId);
		// Content and translation are replaced only when the activity's poem id differs from the
		// one shown.
		if (parentPoetry.poetryId==mPoetry.poetryId) {
			return;
		}else{
			mPoetry = parentPoetry;
			content.clear();
			content.addAll(mPoetry.content);
			translate.clear();
			translate.addAll(mPoetry.translate);
			fmAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 弱引用持有Fragment，在主线程处理歌词显示消息
	 */
	static class MyHandler extends Handler {
		public WeakReference<FragmentPoetryTranslate> mFragmentReference;
		
		MyHandler(FragmentPoetryTranslate fm) 
		{ 
			mFragmentReference = new WeakReference<FragmentPoetryTranslate>(fm); 
		} 
		@Override
		public void handleMessage(Message msg) {
			if (mFragmentReference != null && mFragmentReference.get() != null) {
				FragmentPoetryTranslate fm = mFragmentReference.get();
				switch (msg.what) {
				case MESSAGE_SHOW_LRC:
					Bundle data = msg.getData();
					String showText = data.getString("show_text");
					int index = data.getInt("index");
					if (fm.fmAdapter!=null) {
						// Only the index goes to the adapter; the coloring is driven by the
						// position, not by the posted text.
						fm.fmAdapter.setShowColor(index,true);
						fm.fmAdapter.notifyDataSetChanged();
						
						/**
						 * 滚动ListView
						 */
						int line = index/AppUtil.formatString(fm.mPoetry.content.get(0)).length();
						if(currentLine<line){
							int cellHigh=fm.fmAdapter.getHeight();
							int spacing=fm.getResources().getDimensionPixelSize(R.dimen.poetry_translate_listview_high);
							fm.mLvPoetry.smoothScrollBy(cellHigh+spacing, 200);
							currentLine=line;
						}
					}
					break;
				case MESSAGE_REMOVE_LRC:
					DebugLog.logd(TAG, "MESSAGE_REMOVE_LRC="+MESSAGE_REMOVE_LRC);
					if (fm.fmAdapter!=null) {
						// Index 0 with false turns the coloring off.
						fm.fmAdapter.setShowColor(0,false);
						fm.fmAdapter.notifyDataSetChanged();
					}
					fm.setActivityBtnState();
					fm.stopTimeDiff = 0;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
				return;
			}else {
				removeCallbacksAndMessages(null);
			}
		}
		/**
		 * Highest row already scrolled to; it starts at 0 and belongs to this handler instance.
		 */
		private int currentLine;
		
	}
	
	
	private class ShowColorThread extends Thread{
		
		/**
		 * Volatile so close() from the main thread ends the loop.
		 */
		volatile boolean isStop = false;
		private long timeDiff;
		
		@Override
		public void run() {
			initLrcColor( );
			long beginTime;
			long endTime;
			long currentTM ;
			mInitialTM=System.currentTimeMillis();
			
			while (!isStop) {
				for (int i = 0; i < lrcList.size(); i++) {
					if (isStop) {
						break;
					}
					LRCbean currentLrcBean = lrcList.get(i);
					currentTM=System.currentTimeMillis();
					// Position in ms is the time since start plus the offset saved by
					// stopLrcColor.
					timeDiff=currentTM-mInitialTM+stopTimeDiff;
					beginTime=currentLrcBean.beginTime;
					endTime=currentLrcBean.endTime;
					// An entry is posted only while its window holds the current time and it lies
					// past the last posted entry, so each is sent once per run.
					if (beginTime<=timeDiff&&endTime>timeDiff&&currentLrcIndex<i) {
						//设置当前歌词的位置
						currentLrcIndex = i;
						//设置当前歌词中要显示的文本内容 
						String currentText=currentLrcBean.lrcBody;
						Message message = new Message();
						Bundle data = new Bundle();					
						data.putString("show_text",currentText);       
						data.putInt("index", currentLrcIndex);						
						message.setData(data);
						message.what=MESSAGE_SHOW_LRC;
						mHandler.sendMessage(message);
						DebugLog.logd(TAG, "currentLrcIndex=" + currentLrcIndex);
					}
				}
				//如果lrcList是最后一句，发送停止展示歌词消息
				if (currentLrcIndex>=lrcList.size()-1) {
					DebugLog.logd(TAG, "showLcrColor --currentLrcIndex="+currentLrcIndex);
					mHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_LRC, 1000);
					this.isStop=true;
					//恢复状态
					currentLrcIndex=0;
					timeDiff = 0;
					stopTimeDiff=0L;
				}
			}
		}
		public void close(){
			this.isStop = true;
		}
		public long getTimeDiff() {
			return timeDiff;
		}
	}
	
	/**
	 * Must be set before onActivityCreated for the audio to start automatically.
	 */
	public void setAutomaticReading(boolean isRead) {
		this.isRead = isRead;
	}
}
