/*
 * Binds Poetry entries to rows that show a formatted title, a star rating, a cup icon and a news
 * badge. Row views are reused through a ViewHolder kept in the view's tag, and every field is
 * rewritten on each bind so a recycled row keeps nothing from the entry it showed before. The cup
 * icon is picked from highestCup, and Poetry.isNews decides whether the badge shows.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.tool.AppUtil;

import java.util.List;

public class StudyListAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "StudyListAdapter";

    public StudyListAdapter(Context context, List<Poetry> listItems) {
        super(context, (List<T>) listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to Poetry, so the list must hold only that type.
        Poetry item = (Poetry) mListItems.get(position);
        ViewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_study_poet, null);
            viewholder.mTVpoetname = (TextView) convertView.findViewById(R.id.tv_poetname);
            viewholder.mIvCup = (ImageView) convertView.findViewById(R.id.achievement_cup);
            viewholder.mIvNewsIcon = (ImageView) convertView.findViewById(R.id.iv_news_icon);
            viewholder.mRbStar = (RatingBar) convertView.findViewById(R.id.rb_score_star);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // A negative highestStar is shown as an empty rating of 0; for example, -1 gives no stars,
        // while 2 gives two.
        if (item.highestStar >= 0) {
            viewholder.mRbStar.setRating(item.highestStar);
        } else {
            viewholder.mRbStar.setRating(0);
        }
        showNews(viewholder, item);
        showCup(viewholder, item);
        // The title comes from poetryTitle2 after AppUtil.formatPoetryString processes it.
        viewholder.mTVpoetname.setText(AppUtil.formatPoetryString(item.poetryTitle2));
        return convertView;
    }

    private void showNews(ViewHolder viewholder, Poetry item) {

        // A null item hides the badge instead of asking Poetry.isNews.
        if (item == null) {
            viewholder.mIvNewsIcon.setVisibility(View.GONE);
        } else if (Poetry.isNews(item)) {
            viewholder.mIvNewsIcon.setVisibility(View.VISIBLE);
        } else {
            viewholder.mIvNewsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * highestCup values 1, 2 and 3 pick the copper, silver and gold icons; any other value,
     * including 0 or a negative number, shows the default icon.
     */
    private void showCup(ViewHolder viewholder, Poetry item) {
        switch (item.highestCup) {
            case 1:
                viewholder.mIvCup.setImageResource(R.drawable.icon_mic_copper);
                break;
            case 2:
                viewholder.mIvCup.setImageResource(R.drawable.icon_mic_silver);
                break;
            case 3:
                viewholder.mIvCup.setImageResource(R.drawable.icon_mic_gold);
                break;
            default:
                viewholder.mIvCup.setImageResource(R.drawable.icon_mic_default);
                break;
        }
    }

    public class ViewHolder {
        TextView mTVpoetname;
        public ImageView mIvCup;
        public RatingBar mRbStar;
        public ImageView mIvNewsIcon;
    }

}
