/*
 * Fills a grid of single text cells for a poem-completion test. Cells before showItemPosition are
 * revealed, the cell at showItemPosition is a blank reminder cell, and later cells show an empty
 * placeholder, except that positions listed in mRandomList are always revealed. setCrushIndex
 * marks a range of cells and redraws; each cell in that range at or past lastAmIndex plays a
 * one-shot animation and moves lastAmIndex forward. Cells below lastAmIndex get the plain
 * background rather than the tested one.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryTestGRAdapter<T> extends BasicAdapter<T> {
	protected static final String TAG = "PoetryTestGRAdapter";
	private int showItemPosition = 0;// 显示古诗匹配的位置，
	private ArrayList<Integer> mRandomList; // 诗句的随机显示数组
	private int sentenceLen = 0;
	private int sentenceStartIndex;
	private int sentenceEndIndex;
	/**
	 * Counts cells already animated: it rises by one for each cell that plays the animation and is
	 * never reset here, so redraws do not replay it.
	 */
	private int lastAmIndex;
	
	public PoetryTestGRAdapter(Context context, List<String> listItems) {
		super(context, (List<T>) listItems);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化界面对象
		final String item = (String) mListItems.get(position);
		DebugLog.loge(TAG, "getView ---11--" + item.toString()+"--position--"+position+"--sentenceStartIndex="+sentenceStartIndex 
				+"--sentenceEndIndex="+sentenceEndIndex +"--lastAmIndex="+lastAmIndex);
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_poetry_test, null);
			viewholder.mTVpoetryText = (TextView) convertView
					.findViewById(R.id.tv_poetry_text);
			viewholder.mTVpoetryEmpty = (TextView) convertView
					.findViewById(R.id.tv_poetry_empty);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.mTVpoetryText.setText(item);
 
		if (position < showItemPosition) {
			// 隐藏，显示
			viewholder.mTVpoetryEmpty.setVisibility(View.GONE);
			viewholder.mTVpoetryText.setVisibility(View.VISIBLE);
			// Cells below lastAmIndex have already been animated and get the plain background;
			// other revealed cells get the tested background.
			if(position<lastAmIndex){
				viewholder.mTVpoetryText
				.setBackgroundResource(R.drawable.fill_noll);
			}else{
				viewholder.mTVpoetryText
				.setBackgroundResource(R.drawable.fill_blank_tested);
			}
		} else if (position == showItemPosition) {
			// The current cell is drawn as a blank marker, hiding its character.
			viewholder.mTVpoetryText.setText(" ");//当前位置

			viewholder.mTVpoetryText.setVisibility(View.VISIBLE);
			viewholder.mTVpoetryText
					.setBackgroundResource(R.drawable.fill_blank_remind);
			viewholder.mTVpoetryEmpty.setVisibility(View.GONE);
		} else {
			viewholder.mTVpoetryText.setVisibility(View.GONE);
			viewholder.mTVpoetryEmpty.setVisibility(View.VISIBLE);
		}
		// This check runs after the position branches and overrides them, so a listed position
		// shows its text even at or after showItemPosition.
		if (posIsRandom(position)) {
			viewholder.mTVpoetryEmpty.setVisibility(View.GONE);
			viewholder.mTVpoetryText.setText(item);
			viewholder.mTVpoetryText.setVisibility(View.VISIBLE);

			if(position<lastAmIndex ){
				viewholder.mTVpoetryText
				.setBackgroundResource(R.drawable.fill_noll);
			}else{
				viewholder.mTVpoetryText
				.setBackgroundResource(R.drawable.fill_blank_tested);
			}
			
		}
		// With start 4, end 8 and lastAmIndex 4, binding positions 4 to 7 in order animates each
		// one and leaves lastAmIndex at 8, so later redraws of those cells skip the animation.
		if (sentenceStartIndex<=position&&position< sentenceEndIndex&&lastAmIndex<=position) {
			//播放动画显示文字
			viewholder.mTVpoetryText.setBackgroundResource(R.anim.sui_animation);

			// The background from R.anim.sui_animation is cast to AnimationDrawable, so that
			// resource must be a frame-animation list.
			AnimationDrawable anim_normal = (AnimationDrawable) viewholder.mTVpoetryText
					.getBackground();
			anim_normal.setOneShot(true);
			anim_normal.start(); 	
			lastAmIndex++;
		} 
		DebugLog.loge(TAG, "getView ---22--" + item.toString()+"--position--"+position+"--sentenceStartIndex="+sentenceStartIndex 
				+"--sentenceEndIndex="+sentenceEndIndex +"--lastAmIndex="+lastAmIndex);
		return convertView;
	}
 

	public class ViewHolder {
		TextView mTVpoetryText;
		TextView mTVpoetryEmpty;
	}

	/**
	 * 判断是否有这个位置，随机反回
	 * 
	 * @param position
	 * @return
	 */
	private boolean posIsRandom(int position) {
		// Linear search of the listed positions; a null or empty list means no position is
		// revealed this way.
		if (mRandomList != null && mRandomList.size() > 0) {
			for (int i = 0; i < mRandomList.size(); i++) {
				Integer index = mRandomList.get(i);
				if (position == index) {
					return true;
				}
			}
		}
		return false;
	}

	private Map<Integer, Integer> map_animaflag = new HashMap<Integer, Integer>();

	public int getShowItemPosition() {
		return showItemPosition;
	}

	public void setShowItemPosition(int showItemPosition) {
		this.showItemPosition = showItemPosition;
	}
 
	public ArrayList<Integer> getRandomList() {
		return mRandomList;
	}

	/**
	 * Stores the list without redrawing; it takes effect the next time rows are bound.
	 */
	public void setRandomList(ArrayList<Integer> mRandomList) {
		this.mRandomList = mRandomList;
		DebugLog.logd(TAG, mRandomList.toString());
	}

	public void setSentenceLen(int len) {
		sentenceLen = len;

	}

	/**
	 * Sets the range to animate and redraws at once so the animation pass runs; lastAmIndex is
	 * left as it is.
	 */
	public void setCrushIndex(int startIndex, int endIndex) {
		sentenceStartIndex = startIndex;
		sentenceEndIndex = endIndex;

		notifyDataSetChanged();
	}

}
