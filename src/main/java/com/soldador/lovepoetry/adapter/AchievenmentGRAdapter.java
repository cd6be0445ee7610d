/*
 * Fills a grid of poet cards, each showing the poet name, stars earned, the most stars possible
 * (three per poem the poet has) and a level derived from the stars. A poet with any stars or
 * marked as read shows the card face with a thumbnail loaded in the background. Other poets show
 * the card back with the picture and level hidden. Row views are reused through a ViewHolder kept
 * in the view tag.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.image.NetImageUtils;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.List;

/**
 * The type parameter is nominal: the constructor takes a List of Poet and getView casts every item
 * to Poet.
 */
public class AchievenmentGRAdapter<T> extends BasicAdapter<T> {
	protected static final String TAG = "AchievenmentRAdapter";
	private int showItemPosition = 0;
 
	public AchievenmentGRAdapter(Context context, List<Poet> listItems) {
		super(context, (List<T>) listItems);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化界面对象
		final Poet item = (Poet) mListItems.get(position);
		DebugLog.loge(TAG, "getView" + item.toString());
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_achievenment, null);
			viewholder.mIvPoetPicture = (ImageView) convertView
					.findViewById(R.id.iv_poet_picture);
			viewholder.mRlpicFrame = (RelativeLayout) convertView
					.findViewById(R.id.rl_poet_picture_frame);
			viewholder.mTVpoetName = (TextView) convertView
					.findViewById(R.id.tv_poet_name);
			viewholder.mTVhasStar = (TextView) convertView
					.findViewById(R.id.tv_has_star);
			viewholder.mTVtotalStar = (TextView) convertView
					.findViewById(R.id.tv_total_star);
			viewholder.mTvScale = (TextView) convertView
					.findViewById(R.id.tv_scale);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.mTVpoetName.setText(item.poetName + "");
		viewholder.mTVhasStar.setText(item.hasStar + "");
		// Each poem can earn at most three stars, so a poet with 4 poems shows 12.
		viewholder.mTVtotalStar.setText("" + item.hasPoetryNum * 3);
		// 显示等级
		viewholder.mTvScale.setText("Lv" + Poet.countLevel(item.hasStar));
		if (item.hasStar > 0 || item.isRead) {
			viewholder.mTvScale.setText("Lv" + Poet.countLevel(item.hasStar));
			viewholder.mIvPoetPicture.setVisibility(View.VISIBLE);
			viewholder.mTvScale.setVisibility(View.VISIBLE);
			viewholder.mRlpicFrame.setBackgroundResource(R.drawable.card_bg);

			NetImageUtils.setThumbnailImage(mContext, item.card,
					viewholder.mIvPoetPicture,
					getImageCallback(viewholder.mIvPoetPicture), true,
					R.drawable.pic_defalt, NetImageUtils.OPTION_NORMAL);
		} else {
			// Because views are recycled, the locked case must hide the picture and level that an
			// earlier unlocked row may have left showing.
			viewholder.mIvPoetPicture.setVisibility(View.GONE);
			viewholder.mTvScale.setVisibility(View.GONE);
			viewholder.mRlpicFrame.setBackgroundResource(R.drawable.card_back);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView mIvPoetPicture;
		public RelativeLayout mRlpicFrame;
		TextView mTVpoetName;
		TextView mTVhasStar;
		TextView mTVtotalStar;
		public TextView mTvScale;
	}

	/**
	 * The loaded bitmap is applied only if its path still equals the ImageView's tag, so a
	 * recycled view does not get the previous poet's image when a slow load finishes.
	 */
	private NetImageUtils.ImageCallback getImageCallback(final ImageView imageView) {
		return new NetImageUtils.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				if (!imagePath.equals(imageView.getTag().toString())) {
					return;
				}
				imageView.setImageBitmap(bitmap);
			}
		};
	}

}
