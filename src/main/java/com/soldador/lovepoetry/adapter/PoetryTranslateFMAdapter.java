/*
 * Shows each poem line beside its translation, both read by position from parallel lists. The line
 * gets the poetry formatting and custom font. The translation takes the highlight color only when
 * isShowColor is on and the line computed from index equals the row; otherwise it gets the normal
 * color, which also clears a highlight left on a recycled view.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PoetryTranslateFMAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "PoetrytranslateFMAdapter";
    private int height;
    private boolean isShowColor;
    private ArrayList<String> translateItems;
    private int index;
    public PoetryTranslateFMAdapter(Context context, List<String> listItems , List<String> translateItems) {
        super(context, (List<T>) listItems);
        // The list must be an ArrayList or this cast throws, and it needs at least as many entries
        // as the line list, since getView reads both by the same position.
        this.translateItems = (ArrayList<String>) translateItems;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        final String item = (String) mListItems.get(position);
        final String translate = translateItems.get(position);
        DebugLog.loge(TAG, "getView" + item.toString());

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_poetry_translate, null);
            viewholder.mTVsentence = (TextView) convertView.findViewById(R.id.tv_sentence);
            viewholder.mTVtranslate = (TextView) convertView.findViewById(R.id.tv_translate);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.mTVtranslate.setText(translate);
        AppUtil.showCustomFont(mContext, viewholder.mTVsentence);
        viewholder.mTVsentence.setText(AppUtil.formatPoetryString(item));
        // With a formatted length of 7 and index 15, line is 2; an empty line makes the division
        // throw.
        int line = index / AppUtil.formatString(item).length();
        if (isShowColor   &&  line == position ) {
            viewholder.mTVtranslate.setTextColor(mContext.getResources().getColor(R.color.poetry_translate_highlight_text));
        }else {
            viewholder.mTVtranslate.setTextColor(mContext.getResources().getColor(R.color.poetry_translate_translate_text));
        }

        // Reads 0 for a view not yet laid out.
        height = convertView.getHeight();
        return convertView;
    }

    public boolean isShowColor() {
        return isShowColor;
    }

    /**
     * Sets both values together; no refresh is triggered.
     */
    public void setShowColor( int index,boolean isShowColor) {
       this.index = index;
        this.isShowColor = isShowColor;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public class ViewHolder {
        TextView mTVsentence;
        TextView mTVtranslate;
    }


}
