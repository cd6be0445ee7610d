/*
 * Drives a fill-in-the-blank test over a list of single text items. getView reveals each item
 * before showItemPosition, shows the item at showItemPosition as an empty reminder cell, and hides
 * later items behind a placeholder. Positions in the random list are revealed whatever their
 * place. setCrushIndex stores a range and refreshes the list; cells in that range at or past
 * lastAmIndex play a one-shot animation, and getView itself advances lastAmIndex, so rendering
 * changes state that later rows and later refreshes read.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryTestGRAdapter1_1<T> extends BasicAdapter<T> {
    protected static final String TAG = "PoetryTestGRAdapter";
    /**
     * Positions shown revealed regardless of showItemPosition; null or empty means none.
     */
    private ArrayList<Integer> mRandomList;
    /**
     * First unrevealed position: smaller positions show their text, this one is the blank to fill,
     * larger ones show the placeholder.
     */
    private int showItemPosition = 0;
    /**
     * With sentenceEndIndex, the half-open range [start, end) set by setCrushIndex in which cells
     * may animate.
     */
    private int sentenceStartIndex;
    private int sentenceEndIndex;
    private int sentenceLen = 0;
    /**
     * Cells below this count are drawn as finished; it grows by one for each cell animated in
     * getView and is never reset here.
     */
    private int lastAmIndex;

    private Map<Integer, Integer> map_animaflag = new HashMap<>();

    public PoetryTestGRAdapter1_1(Context context, List<String> listItems) {
        super(context, (List<T>) listItems);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        final String item = (String) mListItems.get(position);
        DebugLog.loge(TAG, "getView ---11--" + item.toString() + "--position--" + position + "--sentenceStartIndex=" + sentenceStartIndex + "--sentenceEndIndex=" + sentenceEndIndex +"--lastAmIndex="+lastAmIndex);

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_poetry_test, null);
            viewholder.mTVpoetryText = (TextView) convertView.findViewById(R.id.tv_poetry_text);
            viewholder.mTVpoetryEmpty = (TextView) convertView.findViewById(R.id.tv_poetry_empty);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.mTVpoetryText.setText(item);

        // Revealed cell: finished ones get the plain background and custom font, the rest the
        // tested background.
        if (position < showItemPosition ) {
            viewholder.mTVpoetryEmpty.setVisibility(View.GONE);
            viewholder.mTVpoetryText.setVisibility(View.VISIBLE);
            if (position < lastAmIndex) {
                viewholder.mTVpoetryText.setBackgroundResource(R.drawable.fill_noll);
                AppUtil.showCustomFont(mContext, viewholder.mTVpoetryText);
            }else{
                viewholder.mTVpoetryText.setBackgroundResource(R.drawable.fill_blank_tested);
            }
        } else if (position == showItemPosition ) {
            // The current blank shows a space instead of its text, so the answer stays hidden.
            viewholder.mTVpoetryText.setText(" ");
            viewholder.mTVpoetryText.setVisibility(View.VISIBLE);
            viewholder.mTVpoetryText.setBackgroundResource(R.drawable.fill_blank_remind);
            viewholder.mTVpoetryEmpty.setVisibility(View.GONE);
        } else {
            // Not reached yet: only the placeholder is visible.
            viewholder.mTVpoetryText.setVisibility(View.GONE);
            viewholder.mTVpoetryEmpty.setVisibility(View.VISIBLE);
        }

        // Random positions override the three cases above, so they show their text even past
        // showItemPosition.
        if (posIsRandom(position)) {
            viewholder.mTVpoetryEmpty.setVisibility(View.GONE);
            viewholder.mTVpoetryText.setText(item);
            viewholder.mTVpoetryText.setVisibility(View.VISIBLE);

            if (position < lastAmIndex) {
                viewholder.mTVpoetryText.setBackgroundResource(R.drawable.fill_noll);
                AppUtil.showCustomFont(mContext, viewholder.mTVpoetryText);
            }else{
                viewholder.mTVpoetryText.setBackgroundResource(R.drawable.fill_blank_tested);
            }
        }

        // Animates each cell of the crush range once. lastAmIndex grows by one per animated cell
        // instead of jumping to the position, so it relies on rows arriving in ascending order:
        // with a range of 4 to 7 and lastAmIndex 4, positions 4, 5 and 6 animate in turn and leave
        // it at 7, so later refreshes draw them as finished.
        if (sentenceStartIndex <= position && position < sentenceEndIndex && lastAmIndex <= position) {
            viewholder.mTVpoetryText.setBackgroundResource(R.anim.sui_animation);
            // The background just set from the animation resource is read back as an
            // AnimationDrawable; one-shot makes it play once and stop on its last frame.
            AnimationDrawable anim_normal = (AnimationDrawable) viewholder.mTVpoetryText.getBackground();
            anim_normal.setOneShot(true);
            anim_normal.start();

          lastAmIndex = lastAmIndex + 1;

            AppUtil.showCustomFont(mContext, viewholder.mTVpoetryText);
        }

        DebugLog.loge(TAG, "getView ---22--" + item.toString() + "--position--" + position + "--sentenceStartIndex=" + sentenceStartIndex + "--sentenceEndIndex=" + sentenceEndIndex +"--lastAmIndex="+lastAmIndex);
        return convertView;
    }

    /**
     * Linear scan of the random list; a null or empty list matches nothing.
     */
    private boolean posIsRandom(int position) {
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


    public int getShowItemPosition() {
        return showItemPosition;
    }

    /**
     * Does not refresh the list; the new value shows on the next getView pass.
     */
    public void setShowItemPosition(int showItemPosition) {
        this.showItemPosition = showItemPosition;
    }


    public ArrayList<Integer> getRandomList() {
        return mRandomList;
    }

    /**
     * Logs the list, so a null argument throws here; no refresh is triggered.
     */
    public void setRandomList(ArrayList<Integer> mRandomList) {
        this.mRandomList = mRandomList;
        DebugLog.logd(TAG, mRandomList.toString());
    }


    public void setSentenceLen(int len) {
        this.sentenceLen = len;
    }

    /**
     * Sets the animation range and refreshes at once; it is the only setter in this class that
     * triggers a refresh.
     */
    public void setCrushIndex(int sentenceStartIndex, int sentenceEndIndex) {
        this.sentenceStartIndex = sentenceStartIndex;
        this.sentenceEndIndex = sentenceEndIndex;

        notifyDataSetChanged();
    }


    public class ViewHolder {
        TextView mTVpoetryText;
        TextView mTVpoetryEmpty;
    }


}
