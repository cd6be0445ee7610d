/*
 * Renders each line of a poem into one sentence view, optionally tracking reading progress. When
 * isShowColor is on, getView divides the character offset index by the line's formatted length to
 * find the current line: earlier lines use the study color, the current line is shaded up to the
 * next occurrence of showText, and later lines are drawn normally. Each drawing path calls
 * addClick, which turns each {...} segment of the raw item into a link reporting to the listener
 * from setMultiListener. setShowText does not refresh the list, so new values apply on the next
 * getView.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.multiactiontextview.InputObject;
import com.soldador.lovepoetry.multiactiontextview.MultiActionTextView;
import com.soldador.lovepoetry.multiactiontextview.MultiActionTextviewClickListener;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.List;

public class PoetryTextFMAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "PoetryTextFMAdapter";
    /**
     * Height of the last row view returned by getView.
     */
    private int height;
    private boolean isShowColor;
    private String showText;
    /**
     * Character offset of the reading position across the whole poem; getView turns it into a line
     * number.
     */
    private int index;
    /**
     * With lenIndex, state kept between showCurrentShade calls: the offset of the last match and
     * the index it was found for.
     */
    private int len = 0;
    private int lenIndex = -1;
    private MultiActionTextviewClickListener multiListener;

    public PoetryTextFMAdapter(Context context, List<String> listItems) {
        super(context, (List<T>) listItems);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        final String item = (String) mListItems.get(position);

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_poetry_text, null);
            viewholder.mTVsentence = (TextView) convertView.findViewById(R.id.tv_sentence);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }


		String wordContent = AppUtil.formatPoetryString(item);
        if (isShowColor) {
            // Assumes every line shares this line's formatted length: with a length of 7 and index
            // 15, line is 2, so rows 0 and 1 are discolored, row 2 is shaded and later rows are
            // normal. An empty formatted line makes this division throw.
            int line = index / AppUtil.formatString(wordContent).length();
            if (line > position) {
                showDiscolor(viewholder, item);
            }else if (line == position){
                showCurrentShade(viewholder,item);
            }  else {
                showNormal(viewholder, item);

            }
        } else {
            showNormal(viewholder, item);
        }
        // A freshly inflated view has not been laid out, so this reads 0 until a recycled view is
        // passed back in.
        height = convertView.getHeight();
        return convertView;
    }


    private void showCurrentShade(ViewHolder viewholder,String content){
		String wordContent = AppUtil.formatPoetryString(content);

        // len persists across calls. Each new index moves it to the next occurrence of showText
        // after the previous one, and further calls for the same index keep it. For example,
        // "ABCABC" with "C" at two indices yields 2, then 5. It resets to 0 when len is out of
        // range, and becomes -1 when nothing is found.
        if (index != lenIndex && wordContent != null && showText != null && wordContent.contains(showText)) {
            lenIndex = index;
            if (len > wordContent.length() || len < 0) {
                len = 0;
            }
            len = wordContent.indexOf(showText , len+1);
        }
        // Only a match after index 0 is shaded. The search starts at len+1 and requires len > 0,
        // so a match at index 0 never shades: the row then shows its text unshaded.
        if (len > 0) {
            // The shaded part runs through the matched character: with "ABCDE" and len 2, "ABC" is
            // colored and "DE" stays plain.
            len = len > wordContent.length() ? wordContent.length() : len;
            String shadeStr = wordContent.substring(0, len+1);
            String normalStr = wordContent.substring(len + 1, wordContent.length());
            String htmlStr = "<font color=#B03E00>"+shadeStr+"</font>"+normalStr;
            // Html.fromHtml turns the font tag into a color span; passing the Spanned on lets the
            // link spans be added on top of the color.
            Spanned shadedText = Html.fromHtml(htmlStr);
            viewholder.mTVsentence.setText(shadedText);

            addClick(viewholder, content, shadedText);
        } else {
            showNormal(viewholder, content);
        }

        AppUtil.showCustomFont(mContext, viewholder.mTVsentence);
    }
    /**
     * Lines already read: plain text in the study color, still with links.
     */
    private void showDiscolor(ViewHolder viewholder, String content) {
		String wordContent = AppUtil.formatPoetryString(content);
        viewholder.mTVsentence.setText(wordContent);
        viewholder.mTVsentence.setTextColor(mContext.getResources().getColor(R.color.poetry_study_text));
        addClick(viewholder, content,wordContent);
        AppUtil.showCustomFont(mContext, viewholder.mTVsentence);
    }

    /**
     * Same as the String overload below, but keeps the spans of the shaded text it receives.
     */
    private void addClick(ViewHolder viewholder, String content, Spanned wordContent) {
        if (content.contains("{")) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(wordContent);
            int count = AppUtil.getSubcount(content, "{");
            int start = 0;
            for (int i = 0; i < count; i++) {
                // Both searches start after the previous closing brace, so pairs are taken in
                // order. Each earlier pair accounts for two characters, hence the 2-per-pair
                // offset: for "a{bc}d{ef}" the spans are 1 to 3 and 4 to 6, which cover bc and ef
                // in the text with braces removed.
                int openBrace = content.indexOf("{", start);
                int closeBrace = content.indexOf("}", start);
                InputObject nameClick = new InputObject();
                nameClick.setStartSpan(openBrace - i * 2);
                nameClick.setEndSpan(closeBrace - i * 2 - 1);
                nameClick.setStringBuilder(stringBuilder);
                if (multiListener != null) {
                    nameClick.setMultiActionTextviewClickListener(multiListener);
                }
                nameClick.setOperationType(4);
                MultiActionTextView.addActionOnTextViewWithLink(nameClick);
                start = closeBrace + 1;
                // The builder is reapplied after each link is added, so the view holds every link
                // once the loop ends.
                MultiActionTextView.setSpannableText(viewholder.mTVsentence, stringBuilder, Color.BLUE);
            }
        }
    }
    /**
     * Makes every {...} segment of the content a clickable link in the sentence view.
     */
    private void addClick(ViewHolder viewholder, String content,String wordContent) {
        if (content.contains("{")) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(wordContent);
            int count = AppUtil.getSubcount(content, "{");
            int start = 0;
            for (int i = 0; i < count; i++) {
                int openBrace = content.indexOf("{", start);
                int closeBrace = content.indexOf("}", start);
                InputObject nameClick = new InputObject();
                nameClick.setStartSpan(openBrace - i * 2);
                nameClick.setEndSpan(closeBrace - i * 2 - 1);
                nameClick.setStringBuilder(stringBuilder);
                if (multiListener != null) {
                    nameClick.setMultiActionTextviewClickListener(multiListener);
                }
                nameClick.setOperationType(4);
                MultiActionTextView.addActionOnTextViewWithLink(nameClick);
                start = closeBrace + 1;
                MultiActionTextView.setSpannableText(viewholder.mTVsentence, stringBuilder, Color.BLUE);
            }
        }
    }
    /**
     * Default look: title color and custom font, then links are added on top.
     */
    private void showNormal(ViewHolder viewholder, String content) {
		String wordContent = AppUtil.formatPoetryString(content);
        viewholder.mTVsentence.setText(wordContent);
        viewholder.mTVsentence.setTextColor(mContext.getResources().getColor(R.color.peotry_study_title));
        AppUtil.showCustomFont(mContext, viewholder.mTVsentence);
        addClick(viewholder, content,wordContent);
    }

    public boolean isShowColor() {
        return isShowColor;
    }

    public void setShowColor(boolean isShowColor) {
        this.isShowColor = isShowColor;
    }

    public String getShowText() {
        return showText;
    }

    /**
     * Sets the pair that showCurrentShade reads; a new index also lets the shade move to the next
     * match.
     */
    public void setShowText(int index, String showText) {
        this.index = index;
        this.showText = showText;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * Each link captures the listener when it is built, so it must be set before rows are drawn
     * for those links to report clicks.
     */
    public void setMultiListener(MultiActionTextviewClickListener l) {
        this.multiListener = l;
    }

    /**
     * A listener that only logs the clicked text.
     */
    public class MyClickListener implements MultiActionTextviewClickListener {
        @Override
        public void onTextClick(InputObject inputObject) {
            DebugLog.loge(TAG, "inputObject =" + inputObject.getString());
        }
    }

    public class ViewHolder {
        TextView mTVsentence;
    }


}
