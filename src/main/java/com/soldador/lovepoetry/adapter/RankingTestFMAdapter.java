/*
 * Binds a list of RankingTestBean entries to ranking rows showing rank, name, star total and a
 * formatted use time. getView reuses row views through a ViewHolder kept in the view's tag and
 * rewrites all four texts on every bind before styling the row. The entry at position 0 is treated
 * as the current user's row: its name becomes the me string, its texts and background take
 * highlight colors, and when its sort value is zero or less the rank, stars and time show
 * placeholder strings. Every other row is reset to black text on white.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.RankingTestBean;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.List;

public class RankingTestFMAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "RankingTestFMAdapter";

    private String userId;

    public RankingTestFMAdapter(Context context, List<RankingTestBean> listItems) {
        super(context, (List<T>) listItems);
        userId = DeviceUtil.getIMEI();
    }

    @Override
    public int getCount() {
        // The row count is the size of the list passed to the constructor, so that list must not
        // be null.
        return mListItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_ranking_test, null);
            viewholder.mbg = convertView.findViewById(R.id.ll_bg);
            viewholder.mTVranking = (TextView) convertView
                    .findViewById(R.id.tv_ranking);
            viewholder.mTVstar = (TextView) convertView
                    .findViewById(R.id.tv_star);
            viewholder.mTVusername = (TextView) convertView
                    .findViewById(R.id.tv_username);
            viewholder.mTVcupSum = (TextView) convertView
                    .findViewById(R.id.tv_cup_sum);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Items are cast to RankingTestBean whatever T is, so the list must hold only that type.
        RankingTestBean item = (RankingTestBean) mListItems.get(position);

        DebugLog.loge(TAG, "getView" + item.toString());

        // Appending "" turns the number into text; a bare int passed to setText would be read as a
        // string resource id.
        viewholder.mTVranking.setText(item.sort + "");
        viewholder.mTVusername.setText(item.alias);
        String usetime = AppUtil.formatTime(mContext.getApplicationContext(), item.usetime);
        viewholder.mTVcupSum.setText(usetime);
        viewholder.mTVstar.setText(item.starTotal+"");
        // Position 0 is styled as the user's own row whatever its sort value: sort 5 shows rank 5
        // next to the me name, while sort 0 falls into the placeholder case below.
        if (position == 0) {
            viewholder.mTVusername.setText(R.string.me);
            viewholder.mTVranking.setTextColor(mContext.getResources().getColor(
                    R.color.poetry_rank_highlight_text));
            viewholder.mTVusername.setTextColor(mContext.getResources().getColor(
                    R.color.poetry_rank_highlight_text));
            viewholder.mTVcupSum.setTextColor(mContext.getResources().getColor(
                    R.color.poetry_rank_highlight_text));
            viewholder.mTVstar.setTextColor(mContext.getResources().getColor(
                    R.color.poetry_rank_highlight_text));
            viewholder.mbg.setBackgroundColor(mContext.getResources().getColor(
                    R.color.ranking_me_bg));
            // These placeholders overwrite the texts set above, so they show only when sort is
            // zero or negative.
            if (item.sort <= 0) {
                viewholder.mTVstar.setText(R.string.nothing);
                viewholder.mTVcupSum.setText(R.string.nothing);
                viewholder.mTVranking.setText(R.string.no_ranking);
            }
        } else {
            // Colors are set explicitly because a recycled view may last have been the highlighted
            // position-0 row and would otherwise keep its colors.
            viewholder.mTVranking.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            viewholder.mTVusername.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            viewholder.mTVcupSum.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            viewholder.mTVstar.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            viewholder.mbg.setBackgroundColor(mContext.getResources().getColor(
                    R.color.white));
        }

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        View mbg;
        TextView mTVranking;
        TextView mTVusername;
        TextView mTVstar;
        TextView mTVcupSum;
    }
}
