/*
 * Binds buffered video records to list rows showing the poetry title and poet name, each with a
 * state button. getView reuses rows through a ViewHolder kept in the row's tag and fills both
 * names through AppUtil.formatString when the item is non-null. setListener then wires the state
 * button so that a click passes that row's VideoBufferBean to the VideoBufferItemListener's
 * onClickDelete.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.VideoBufferBean;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.view.ProgressFrame;

import java.util.List;

/**
 * getView casts each item to VideoBufferBean, so the list given to the constructor must hold only
 * VideoBufferBean objects.
 */
public class VideoBufferGRAdapter<T> extends BasicAdapter<T> {
	protected static final String TAG = "VideoBufferGRAdapter";
	protected VideoBufferItemListener mItemListener;

	public VideoBufferGRAdapter(Context context, List<VideoBufferBean> listItems) {
		super(context, (List<T>) listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoBufferBean item = (VideoBufferBean) mListItems.get(position);
		ViewHolder viewholder;
		DebugLog.loge(TAG, "getView" + item.toString());
		// With no recycled row, a new layout is inflated and its child views are cached in a
		// ViewHolder set as the tag, so reused rows skip findViewById.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_video_buffer, null);
			viewholder.mTvPoetryName = (TextView) convertView.findViewById(R.id.tv_peotry_name);
			viewholder.mTvPoetName = (TextView) convertView.findViewById(R.id.tv_peot_name);
			viewholder.mPmpro = (ProgressFrame) convertView.findViewById(R.id.pf_progress);
			viewholder.mTVprogress = (TextView) convertView.findViewById(R.id.tv_progress);
			viewholder.mBtdownState = (ImageButton) convertView.findViewById(R.id.bt_down_state);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			viewholder.mTvPoetryName.setText(AppUtil.formatString(item.poetryTitle2));
			viewholder.mTvPoetName.setText(AppUtil.formatString(item.poetName));
		}
		// The listener is attached again on every bind, so a recycled row's button reports the
		// item the row currently shows.
		setListener(viewholder, item, position, convertView);
		return convertView;
	}

	/**
	 * Holds one row's child views, created once per inflated row and reused through the row tag.
	 */
	public class ViewHolder {
		public TextView mTvPoetryName;
		public ProgressFrame mPmpro;
		TextView mTVprogress;
		ImageButton mBtdownState;
		public TextView mTvPoetName;
	}

	private void setListener(ViewHolder viewholder, final VideoBufferBean item, int position, View convertView) {
		viewholder.mBtdownState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until setItemListener supplies a listener. Because the field
				// is read when the click happens, a later call also covers rows already displayed.
				if (null != mItemListener) {
					mItemListener.onClickDelete(item);
				}

			}
		});
	}

	public VideoBufferItemListener getItemListener() {
		return mItemListener;
	}

	public void setItemListener(VideoBufferItemListener mItemListener) {
		this.mItemListener = mItemListener;
	}

	/**
	 * Receives the VideoBufferBean of the row whose state button was clicked.
	 */
	public interface VideoBufferItemListener {
		public void onClickDelete(VideoBufferBean item);
	}
}
