/*
 * Lists gold ranking entries, one row per bean, with rank, alias, gold total and level. Row 0 is
 * drawn as the user's own row: its name becomes the "me" string and it gets the highlight colors
 * and background, and if its sort is zero or less its numbers become placeholders. Every other row
 * sets black text on white, which undoes the highlight when a recycled row 0 view is reused.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.RankingGoldBean;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.List;

public class RankingGoldFMAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "RankingGoldFMAdapter";

    public RankingGoldFMAdapter(Context context, List<RankingGoldBean> listItems) {
        super(context, (List<T>) listItems);
    }


    @Override
    public int getCount() {
        return mListItems.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ranking_test, null);
            viewholder.mbg = convertView.findViewById(R.id.ll_bg);
            viewholder.mTVranking = (TextView) convertView.findViewById(R.id.tv_ranking);
            viewholder.mTVstar = (TextView) convertView.findViewById(R.id.tv_star);
            viewholder.mTVusername = (TextView) convertView.findViewById(R.id.tv_username);
            viewholder.mTVcupSum = (TextView) convertView.findViewById(R.id.tv_cup_sum);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        final RankingGoldBean item = (RankingGoldBean) mListItems.get(position);
        DebugLog.loge(TAG, "getView" + item.toString());
        // Numbers are joined with an empty string because setText with an int would be taken as a
        // string resource id.
        viewholder.mTVranking.setText(item.sort + "");
        viewholder.mTVusername.setText(item.alias);
        viewholder.mTVcupSum.setText(item.goldTotal + "");
        viewholder.mTVstar.setText(item.expLevel + "");
        // Colors and background are set on both branches, so a recycled view never keeps the
        // previous row's styling.
        if (position == 0) {
            viewholder.mTVusername.setText(R.string.me);
            viewholder.mTVranking.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVusername.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVcupSum.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVstar.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mbg.setBackgroundColor(mContext.getResources().getColor(R.color.ranking_me_bg));
            // A sort of zero or less means no rank, so the numbers set above are overwritten with
            // placeholders; other rows need no reset because their text is set from the bean on
            // each call.
            if (item.sort <= 0) {
                viewholder.mTVstar.setText(R.string.nothing);
                viewholder.mTVcupSum.setText(R.string.nothing);
                viewholder.mTVranking.setText(R.string.no_ranking);
            }
        } else {
            viewholder.mTVranking.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVusername.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVcupSum.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVstar.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mbg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }



    public class ViewHolder {
        View mbg;
        TextView mTVranking;
        TextView mTVusername;
        TextView mTVstar;
        TextView mTVcupSum;

    }


}
