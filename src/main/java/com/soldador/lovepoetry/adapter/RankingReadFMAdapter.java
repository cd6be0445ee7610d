/*
 * Lists reading ranking entries, one row per bean, with rank, alias, three medal counts and a
 * total. mic_3, mic_2 and mic_1 go to the gold, silver and medallist columns in that order. Row 0
 * is drawn as the user's own row: "me" as its name, highlight colors and background, and
 * placeholders for every number when its sort is zero or less. Every other row sets black text on
 * white so a recycled highlighted view is reset.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.RankingReadBean;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.List;

public class RankingReadFMAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "RankingReadFMAdapter";
    private String userId;

    public RankingReadFMAdapter(Context context, List<RankingReadBean> listItems) {
        super(context, (List<T>) listItems);
        // The device identifier is read once, when the adapter is built.
        userId = DeviceUtil.getIMEI();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ranking_read, null);
            viewholder.mbg = convertView.findViewById(R.id.ll_bg);

            viewholder.mTVranking = (TextView) convertView.findViewById(R.id.tv_ranking);
            viewholder.mTVusername = (TextView) convertView.findViewById(R.id.tv_username);
            viewholder.mTVgoldAward = (TextView) convertView.findViewById(R.id.tv_gold_award);
            viewholder.mTVsilverAward = (TextView) convertView.findViewById(R.id.tv_silver_award);
            viewholder.mTVmedallists = (TextView) convertView.findViewById(R.id.tv_medallists);
            viewholder.mTVcupSum = (TextView) convertView.findViewById(R.id.tv_cup_sum);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Every text field is set from the bean on each call, so recycled views never show the
        // previous row's values.
        final RankingReadBean item = (RankingReadBean) mListItems.get(position);
        DebugLog.loge(TAG, "getView" + item.toString());
        viewholder.mTVranking.setText(item.sort + "");
        viewholder.mTVusername.setText(item.alias);
        // Counts are turned into strings so setText treats them as text and not as resource ids.
        viewholder.mTVgoldAward.setText(item.mic_3 + "");
        viewholder.mTVsilverAward.setText(item.mic_2 + "");
        viewholder.mTVmedallists.setText(item.mic_1 + "");
        viewholder.mTVcupSum.setText(item.total + "");
        if (position == 0) {
            viewholder.mTVusername.setText(R.string.me);
            viewholder.mTVranking.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVusername.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVcupSum.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVgoldAward.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVsilverAward.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mTVmedallists.setTextColor(mContext.getResources().getColor(R.color.poetry_rank_highlight_text));
            viewholder.mbg.setBackgroundColor(mContext.getResources().getColor(R.color.ranking_me_bg));
            // No rank: the four counts and the rank become placeholders; the alias was already
            // replaced above.
            if (item.sort <= 0) {
                viewholder.mTVgoldAward.setText(R.string.nothing);
                viewholder.mTVsilverAward.setText(R.string.nothing);
                viewholder.mTVmedallists.setText(R.string.nothing);
                viewholder.mTVcupSum.setText(R.string.nothing);
                viewholder.mTVranking.setText(R.string.no_ranking);
            }

        } else {
            // All six views and the background are reset, covering each field row 0 may have
            // highlighted.
            viewholder.mTVranking.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVusername.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVcupSum.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVgoldAward.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVsilverAward.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mTVmedallists.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.mbg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return convertView;
    }


    /**
     * Holds the row's views so they are looked up once per inflated view.
     */
    public class ViewHolder {

        TextView mTVranking;
        TextView mTVusername;
        TextView mTVgoldAward;
        TextView mTVsilverAward;
        TextView mTVmedallists;
        TextView mTVcupSum;

        public View mbg;

    }


}
