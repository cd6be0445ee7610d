/*
 * Lists poem titles for one poet and marks the selected poem by its id: the matching row gets the
 * highlight color and a visible check image, every other row the normal color and an invisible
 * image. The selected id starts at 0 and is changed only through the setter, which does not redraw
 * the list, so the caller must notify the adapter afterwards.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poetry;

import java.util.ArrayList;
import java.util.List;

public class PoetPoetryFMAdapter<T> extends BasicAdapter<T> {
	protected static final String TAG = "PoetPoetryFMAdapter";
	private int mSelectedPoetryId; // 当前选中的诗词 id
 
	public PoetPoetryFMAdapter(Context context, ArrayList<Poetry> listItems) {
		super(context, (List<T>) listItems);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化界面对象
		final Poetry item = (Poetry) mListItems.get(position);
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_poet_poetry, null);
			viewholder.mTVpoetryName = (TextView) convertView
					.findViewById(R.id.tv_peotry_name);
			viewholder.mIVpoetrySelected = (ImageView) convertView
					.findViewById(R.id.iv_poetry_selected);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.mTVpoetryName.setText(item.poetryTitle2);
		if (mSelectedPoetryId == item.poetryId) {
			viewholder.mTVpoetryName.setTextColor(mContext.getResources()
					.getColor(R.color.poet_info_text_highlight));
			viewholder.mIVpoetrySelected.setVisibility(View.VISIBLE); 
		} else {
			viewholder.mTVpoetryName.setTextColor(mContext.getResources()
					.getColor(R.color.peotry_study_title));
			// INVISIBLE rather than GONE keeps the image's space, so titles stay aligned whether
			// or not a row is selected.
			viewholder.mIVpoetrySelected.setVisibility(View.INVISIBLE); 
		}
		return convertView;
	}

	public class ViewHolder {
		TextView mTVpoetryName;
		ImageView mIVpoetrySelected;
	}

	public int getmSelectedPoetryId() {
		return mSelectedPoetryId;
	}

	/**
	 * Only stores the id; the rows change only after the adapter is notified.
	 */
	public void setmSelectedPoetryId(int mSelectedPoetryId) {
		this.mSelectedPoetryId = mSelectedPoetryId;
	}

}
