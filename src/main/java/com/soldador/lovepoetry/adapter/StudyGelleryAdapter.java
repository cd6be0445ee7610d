/*
 * Binds Poet entries to tiles, using a larger layout for the single position held in selectItem
 * and a normal layout for the rest. setSelectItem stores the position and redraws the list.
 * getView then inflates a fresh view whenever a recycled view has the wrong layout kind, and fills
 * in the name, the new-poetry badge and a thumbnail loaded through NetImageUtils. The selected
 * tile is drawn fully opaque with its cloud image visible, and the others are drawn partly
 * transparent. selectItem starts at 0, so the first tile is enlarged until another position is
 * set.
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

public class StudyGelleryAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "StudyGelleryAdapter";

    private int selectItem;
    private Context mContext;

    public StudyGelleryAdapter(Context context, List<Poet> listItems) {
        super(context, (List<T>) listItems);
        mContext = context;

    }

    /**
     * notifyDataSetChanged runs even when the index is unchanged, so every call re-binds all
     * visible tiles.
     */
    public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to Poet, so the list must hold only that type.
        Poet poet = (Poet) mListItems.get(position);
        ViewHolder viewholder = null;
        // A view made with the other layout (enlarged or not) is not reused.
        if (convertView == null || ((ViewHolder) convertView.getTag()).isZoom != (selectItem == position)) {
            viewholder = new ViewHolder();
            // Recording the layout kind lets the reuse test above tell an enlarged view from a
            // normal one.
            viewholder.isZoom = selectItem == position;
            if (selectItem == position) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_gellery_poet_zoom, null);
                DebugLog.logd(TAG, "getView ---selectItem=" + selectItem);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_gellery_poet, null);
            }
            viewholder.mRVpoet = ((RelativeLayout) convertView
                    .findViewById(R.id.rl_poet));
            viewholder.mIVpoetPhoto = ((ImageView) convertView
                    .findViewById(R.id.iv_poet_picture));
            viewholder.mIVpoetCloud = ((ImageView) convertView
                    .findViewById(R.id.iv_poet_cloud));
            viewholder.mIVnews = ((ImageView) convertView
                    .findViewById(R.id.iv_news_icon));
            viewholder.mTVpoetname = (TextView) convertView
                    .findViewById(R.id.tv_poetName);
            // FIT_XY stretches the photo to fill the view's bounds without keeping its aspect
            // ratio.
            viewholder.mIVpoetPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // The badge is switched both on and off because a recycled view may still show it for a
        // previous poet.
        if (poet.hasNewPoetry) {
            viewholder.mIVnews.setVisibility(View.VISIBLE);
        } else {
            viewholder.mIVnews.setVisibility(View.GONE);
        }
        viewholder.mTVpoetname.setText(poet.poetName);
        // The cloud is hidden first and shown again below only for the selected tile, so a reused
        // view never keeps it.
        viewholder.mIVpoetCloud.setVisibility(View.INVISIBLE);
        // The thumbnail comes from poet.card, and the loaded bitmap reaches the view through the
        // callback built by getImageCallback.
        NetImageUtils.setThumbnailImage(mContext, poet.card,
                viewholder.mIVpoetPhoto,
                getImageCallback(viewholder.mIVpoetPhoto, R.drawable.pic_defalt),
                true, R.drawable.pic_defalt, NetImageUtils.OPTION_NORMAL);
        if (selectItem == position) {
            viewholder.mIVpoetPhoto.setAlpha(255);
            viewholder.mIVpoetCloud.setVisibility(View.VISIBLE);
        } else {
            // An alpha of 204 out of 255 draws unselected photos at about 80% opacity.
            viewholder.mIVpoetPhoto.setAlpha(204);
        }
        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout mRVpoet;
        public ImageView mIVpoetPhoto;
        public ImageView mIVnews;
        public ImageView mIVpoetCloud;
        TextView mTVpoetname;
        boolean isZoom;
    }

    /**
     * The returned callback sets the bitmap only while the view's tag still equals the loaded
     * path, so a load that finishes after the view was recycled for another poet leaves the new
     * image alone.
     */
    private NetImageUtils.ImageCallback getImageCallback(final ImageView imageView, int loadDrawable) {
        return new NetImageUtils.ImageCallback() {

            @Override
            public void loadImage(Bitmap bitmap, String imagePath) {
                if (imagePath.equals(imageView.getTag().toString())) {
                    imageView.setImageBitmap(bitmap);
                }

            }
        };
    }
}
