/*
 * Shows a poem as a list in which each row joins two consecutive lines of its content, and opens a
 * popup with the matching word note when a word is tapped. startLrcColor starts a thread that
 * parses the poem's timing text and compares elapsed time with each entry's begin and end times.
 * When a later entry's window holds the current time, it posts that index and text to MyHandler on
 * the main thread, which colors the adapter and scrolls the list. stopLrcColor keeps the elapsed
 * time so the next thread resumes from it, while cancelLrcColor resets it. The fragment, handler
 * and thread share currentLrcIndex and stopTimeDiff.
 */
package com.soldador.lovepoetry.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.activity.PoetryStudyActivity;
import com.soldador.lovepoetry.adapter.PoetryTextFMAdapter;
import com.soldador.lovepoetry.db.LRCbean;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.multiactiontextview.InputObject;
import com.soldador.lovepoetry.multiactiontextview.MultiActionTextviewClickListener;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.LrcParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FragmentPoetryText extends NetworkFragment{
	private static final String TAG = "FragmentPoetryText";
	
	private ListView mLvPoetry ;
	/**
	 * This is the same list instance the adapter holds, so setUserVisibleHint refills it in place
	 * and the adapter sees the new rows.
	 */
	private ArrayList<String> sentenceList;
	private PoetryTextFMAdapter<String> fmAdapter;
	private Poetry mPoetry;
	private Dialog poetInfoDialog;
	private PopupWindow mPopupWindow;
	private ArrayList<LRCbean> lrcList;
	/**
	 * An entry is posted only when its index is greater than this value, so each entry is shown at
	 * most once per run; it goes back to 0 when a run finishes or is cancelled.
	 */
	private int currentLrcIndex;
	private long mInitialTM;
	/**
	 * Elapsed ms saved by stopLrcColor and added to the next thread's clock; the value is cleared
	 * by cancel, by the end of a run and by MESSAGE_REMOVE_LRC.
	 */
	private long stopTimeDiff;
	protected static final int MESSAGE_REMOVE_LRC=234;//清掉歌词
	protected static final int MESSAGE_SHOW_LRC=342;//展示歌词
	MyHandler mHandler;
	
	private ShowColorThread  showColorThread;
	
	
	/**
	 * Set through setAutomaticReading; it only has an effect if set before onActivityCreated runs.
	 */
	private boolean isRead;
	public  boolean  isCreated;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.loge(TAG, "onCreate.. "+" noUpdate=");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		DebugLog.loge(TAG, "onCreateView..");
		mPoetry = ((PoetryStudyActivity)getActivity()).getPoetry();
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_poetry_text, container, false);
		mLvPoetry = (ListView) rootView.findViewById(R.id.lv_poetry);
		//新布局
		sentenceList = formatSentence(mPoetry.content);
		fmAdapter = new PoetryTextFMAdapter<String>(getActivity().getApplicationContext(),
				sentenceList);
		fmAdapter.setMultiListener(new MultiClickListener());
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
	
	public void initLrcColor() { 
		// Runs on the highlight thread at the start of each run, so lrcList is rebuilt every time;
		// the parser is given the character count of sContent after AppUtil.formatString, and any
		// RuntimeException it throws is treated like missing data.
		int wdNum=AppUtil.formatString(mPoetry.sContent).length();
		try {
			lrcList=LrcParser.parserVLrc(mPoetry.audioOrc, wdNum);
		} catch (RuntimeException e) {
			lrcList = null;
		}
		// Timing text that is missing or cannot be parsed is logged and leaves an empty list, with
		// which the thread ends the highlight at once.
		if (lrcList == null || lrcList.size() <= 0) {
			DebugLog.loge(TAG, "error**********lrc_format is wrong*********");
			lrcList = new ArrayList<LRCbean>();
		}
	}
	public void stopLrcColor(){
		if (showColorThread!=null) {
			 // Saving the elapsed time before closing lets the next startLrcColor resume from this
			 // point instead of from zero.
			 stopTimeDiff = showColorThread.getTimeDiff();
			showColorThread.close();
		}
	}
	
	public void cancelLrcColor(){
		if (showColorThread!=null) {
			// Unlike stopLrcColor, this clears the offset and index so the next run starts at the
			// first entry, and the highlight is removed on the main thread.
			mHandler.sendEmptyMessage(MESSAGE_REMOVE_LRC);
			stopTimeDiff = 0;
			showColorThread.close();
			currentLrcIndex=0;
		}
	}
	
	
	/**
	 * Each call creates a new thread and overwrites the field, so stopLrcColor and cancelLrcColor
	 * reach only the most recent thread.
	 */
	public void startLrcColor() {
		showColorThread = new ShowColorThread();
		showColorThread.start();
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
	 * 将诗词内容合并为一句话为一个条目
	 * 
	 * @param poetryContent
	 * @return
	 */
	private ArrayList<String> formatSentence(ArrayList<String> poetryContent) {
		String before = "";
		ArrayList<String> sentenceList = new ArrayList<String>();
		ArrayList<String> tempList = mPoetry.content;
		int size = tempList.size();
		// Pairs elements 0 and 1, 2 and 3, and so on, each pair trimmed and joined: ["A,", "B。",
		// "C,", "D。"] gives ["A,B。", "C,D。"]. A trailing unpaired element adds no row, and the
		// list read is mPoetry.content, which both callers pass.
		for (int i = 0; i < size; i++) {
			if (i % 2 == 0) {
				before = tempList.get(i).trim();
			} else {
				sentenceList.add(before + tempList.get(i).trim());
			}
		}
		return sentenceList;
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clearing the weak reference makes the handler drop any message still in flight, and
		// removeCallbacksAndMessages discards a delayed MESSAGE_REMOVE_LRC that is still queued.
		if (mHandler!=null) {
			if (mHandler.mFragmentReference!=null) {
				mHandler.mFragmentReference.clear();
			}
			mHandler.removeCallbacksAndMessages(null);
		}
		//强制系统回收
		System.gc();
		DebugLog.loge(TAG, "FragmentPoetryText Destroy...");
		
	}


	@Override
	public void onResume() {
		DebugLog.loge(TAG, "onResume.. "+" noUpdate=");
		super.onResume();
	}

	/**
	 * 诗词已切换时刷新列表内容
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mPoetry is first set in onCreateView, so a hint that arrives before the view exists
		// returns here.
		if (getActivity()==null||mPoetry==null) {
			return;
		}
		Poetry parentPoetry = ((PoetryStudyActivity)getActivity()).getPoetry();
		DebugLog.loge(TAG, "setUserVisibleHint.."+"parentaPoetry.poetryId="+parentPoetry.poetryId+"....mPoetry.poetryId="+mPoetry.poetryId);
		
		// The rows are rebuilt only when the activity now holds a poem with a different id.
		if (parentPoetry.poetryId==mPoetry.poetryId) {
			return;
		}else{
			mPoetry = parentPoetry;
			sentenceList.clear();
			sentenceList.addAll(formatSentence(mPoetry.content));
			fmAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 显示词语释义弹窗
	 * 
	 * @param isForced
	 */
	private void showTranslatePop(boolean isForced ,String message) {
		DebugLog.loge(TAG, "showUpdatePop");
		// Sizes are in dp and are converted to px only when the window is first built; later calls
		// reuse the window and only replace its text.
		int width = 200;
		int high = 60;
		View popupView = null;
		if (mPopupWindow == null) {
			popupView = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_word_translate, null);
			TextView tvMessage = (TextView) popupView.findViewById(R.id.tv_dialog_message);
			tvMessage.setText(message);
			width = AppUtil.dip2px(getActivity().getApplicationContext(), width);
			high = AppUtil.dip2px(getActivity().getApplicationContext(), high);
			mPopupWindow = new PopupWindow(popupView, width, high, true);
		}else {
			popupView = mPopupWindow.getContentView();
			TextView tvMessage = (TextView) popupView.findViewById(R.id.tv_dialog_message);
			tvMessage.setText(message);
		}
		// MultiClickListener always passes true, so taps outside the popup are ignored.
		if (!isForced) {
			mPopupWindow.setOutsideTouchable(true);
		} else { // 强制模式--点击弹窗外部无效
			mPopupWindow.setOutsideTouchable(false);
		}
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Looks for the first word note whose text, after AppUtil.wipeBrackets, begins with the tapped
	 * string, and shows the whole note; an empty tap, a missing poem or an empty word list shows
	 * nothing.
	 */
	public class MultiClickListener implements MultiActionTextviewClickListener {
		@Override
		public void onTextClick(InputObject inputObject) {
			String clickStr = inputObject.getString();
			DebugLog.loge(TAG, "inputObject ="+clickStr);
			if( clickStr.length()>0 
					&& mPoetry!=null
					&& mPoetry.words.size()>0){
				//去除括号后按词首匹配
				for(String s : mPoetry.words){
					int stringpos = AppUtil.wipeBrackets(s).indexOf(clickStr);
					if(stringpos==0){
						showTranslatePop(true, s);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 弱引用持有Fragment，在主线程处理歌词显示消息
	 */
	static class MyHandler extends Handler {
		/**
		 * Public so the fragment's onDestroy can clear it.
		 */
		public WeakReference<FragmentPoetryText> mFragmentReference;
		  
		  MyHandler(FragmentPoetryText fm) 
		  { 
		    mFragmentReference = new WeakReference<FragmentPoetryText>(fm); 
		  } 
		  
		@Override
		public void handleMessage(Message msg) {
			// Once the fragment is gone or the reference is cleared, every pending message is
			// discarded rather than handled.
			if (mFragmentReference != null && mFragmentReference.get() != null) {
				FragmentPoetryText fm = mFragmentReference.get();
				switch (msg.what) {
				case MESSAGE_SHOW_LRC:
					Bundle data = msg.getData();
					// These keys must match the ones ShowColorThread puts in the bundle.
					String showText = data.getString("show_text");
					int index = data.getInt("index");
					if (fm.fmAdapter!=null) {
						fm.fmAdapter.setShowColor(true);
						fm.fmAdapter.setShowText(index,showText);
						fm.fmAdapter.notifyDataSetChanged();
						
						/**
						 * 滚动ListView
						 */
						int line = index/AppUtil.formatString(fm.sentenceList.get(0)).length();
						if(currentLine<line){
							int cellHigh=fm.fmAdapter.getHeight();
							int spacing=fm.getResources().getDimensionPixelSize(R.dimen.poetry_translate_listview_high);
							fm.mLvPoetry.smoothScrollBy(cellHigh+spacing, 200);
							currentLine=line;
						}
					}
					break;
				// Ends a run on the screen by removing the color, resetting the activity's play
				// button and dropping any saved offset.
				case MESSAGE_REMOVE_LRC:
					DebugLog.logd(TAG, "MESSAGE_REMOVE_LRC="+MESSAGE_REMOVE_LRC);
					if (fm.fmAdapter!=null) {
						fm.fmAdapter.setShowColor(false);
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
		 * Highest line already scrolled to, kept per handler instance and starting at 0.
		 */
		private int currentLine;
		
	}
	
	/**
	 * Re-scans the whole entry list in a loop without sleeping until close() is called or the last
	 * entry has been shown.
	 */
	private class ShowColorThread extends Thread{
		
		/**
		 * Volatile so that a close() called from the main thread is seen by the loop.
		 */
		volatile boolean isStop = false;
		private long timeDiff;
		
		@Override
		public void run() {
			initLrcColor( );
			long beginTime;
			long endTime;
			long	currentTM ;
			mInitialTM=System.currentTimeMillis();
			
			while (!isStop) {
				for (int i = 0; i < lrcList.size(); i++) {
					if (isStop) {
						break;
					}
					LRCbean currentLrcBean = lrcList.get(i);
					currentTM=System.currentTimeMillis();
					// Playback position in ms is the time since this thread started plus the
					// offset saved by stopLrcColor. Paused at 3000 and restarted 500 ms ago gives
					// 3500.
					timeDiff=currentTM-mInitialTM+stopTimeDiff;
					beginTime=currentLrcBean.beginTime;
					endTime=currentLrcBean.endTime;
					// At 1200 ms with entries [0,1000) and [1000,2500) and currentLrcIndex 0,
					// entry 1 matches and is posted, and it is not posted again.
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
	
	public void setAutomaticReading(boolean isRead) {
		this.isRead = isRead;
	}
	
}
