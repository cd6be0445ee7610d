/*
 * Binds PoetryLabel entries to rows, each showing a label name and up to six option buttons, and
 * tracks a single selected option for the whole list. The selection is held in two fields:
 * selectedId is the selected row's position and mIndex is the chosen button index within that row.
 * Clicking a button updates both fields, marks the button at once, reports the label and index to
 * the registered LabelItemClickListener, and redraws the list so every other row clears its
 * buttons. A caller can also give a label through setSelectedLabel, and the row whose key matches
 * it becomes the selected row on its next bind. selectedId and mIndex both start at 0, so the
 * first button of row 0 shows as selected until something else is chosen.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.PoetryLabel;
import com.soldador.lovepoetry.image.NetImageUtils;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class StudyLabelAdapter<T> extends BasicAdapter<T> {
    protected static final String TAG = "StudyListAdapter";

    public StudyLabelAdapter(Context context, ArrayList<PoetryLabel> listItems) {
        super(context, (List<T>) listItems);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Items are cast to PoetryLabel, so the list must hold only that type.
        PoetryLabel item = (PoetryLabel) mListItems.get(position);
        DebugLog.loge(TAG, "getView" + item.toString());
        ViewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_label_select, null);
            viewholder.mTVlabelName = (TextView) convertView
                    .findViewById(R.id.tv_label_name);
            viewholder.btnLabelOption0 = (Button) convertView.findViewById(R.id.btn_label_option0);
            viewholder.btnLabelOption1 = (Button) convertView.findViewById(R.id.btn_label_option1);
            viewholder.btnLabelOption2 = (Button) convertView.findViewById(R.id.btn_label_option2);
            viewholder.btnLabelOption3 = (Button) convertView.findViewById(R.id.btn_label_option3);
            viewholder.btnLabelOption4 = (Button) convertView.findViewById(R.id.btn_label_option4);
            viewholder.btnLabelOption5 = (Button) convertView.findViewById(R.id.btn_label_option5);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // a recycled view shows a new row, so its position is refreshed every time
        viewholder.position = position;
        // This must follow the position update above, because setViewText builds new click
        // listeners that copy viewholder.position when they are made.
        setViewText(viewholder, item);
        // A pending label is matched by key once: its row becomes the selected row and the field
        // is cleared so later binds don't match it again. mIndex is left unchanged, so the
        // highlighted button is whatever setIndex or the last click chose.
        if (selectedLabel != null && selectedLabel.key != null && selectedLabel.key.equals(item.key)) {
            selectedId = position;
            selectedLabel = null;
        }

        // setSelected is called on every bind because a recycled row may still show highlighted
        // buttons from the row it showed before.
        setSelected(viewholder, mIndex);
        return convertView;
    }

    /**
     * On the selected row, exactly the button at index is marked and the other five are cleared;
     * an index outside 0 to 5 leaves that row's buttons as they were. On any other row all six are
     * cleared. For example, with selectedId 2 and index 3, row 2 marks its fourth button and every
     * other row marks none.
     */
    private void setSelected(ViewHolder viewholder, int index) {
        DebugLog.logd(TAG, "setSelected =" + selectedId + "--index=" + index);
        if (viewholder.position == selectedId) {
            //选中后背景
            switch (index) {
                case 0:
                    viewholder.btnLabelOption0.setSelected(true);
                    viewholder.btnLabelOption1.setSelected(false);
                    viewholder.btnLabelOption2.setSelected(false);
                    viewholder.btnLabelOption3.setSelected(false);
                    viewholder.btnLabelOption4.setSelected(false);
                    viewholder.btnLabelOption5.setSelected(false);
                    break;

                case 1:
                    viewholder.btnLabelOption0.setSelected(false);
                    viewholder.btnLabelOption1.setSelected(true);
                    viewholder.btnLabelOption2.setSelected(false);
                    viewholder.btnLabelOption3.setSelected(false);
                    viewholder.btnLabelOption4.setSelected(false);
                    viewholder.btnLabelOption5.setSelected(false);
                    break;
                case 2:
                    viewholder.btnLabelOption0.setSelected(false);
                    viewholder.btnLabelOption1.setSelected(false);
                    viewholder.btnLabelOption2.setSelected(true);
                    viewholder.btnLabelOption3.setSelected(false);
                    viewholder.btnLabelOption4.setSelected(false);
                    viewholder.btnLabelOption5.setSelected(false);
                    break;
                case 3:
                    viewholder.btnLabelOption0.setSelected(false);
                    viewholder.btnLabelOption1.setSelected(false);
                    viewholder.btnLabelOption2.setSelected(false);
                    viewholder.btnLabelOption3.setSelected(true);
                    viewholder.btnLabelOption4.setSelected(false);
                    viewholder.btnLabelOption5.setSelected(false);
                    break;
                case 4:
                    viewholder.btnLabelOption0.setSelected(false);
                    viewholder.btnLabelOption1.setSelected(false);
                    viewholder.btnLabelOption2.setSelected(false);
                    viewholder.btnLabelOption3.setSelected(false);
                    viewholder.btnLabelOption4.setSelected(true);
                    viewholder.btnLabelOption5.setSelected(false);
                    break;
                case 5:
                    viewholder.btnLabelOption0.setSelected(false);
                    viewholder.btnLabelOption1.setSelected(false);
                    viewholder.btnLabelOption2.setSelected(false);
                    viewholder.btnLabelOption3.setSelected(false);
                    viewholder.btnLabelOption4.setSelected(false);
                    viewholder.btnLabelOption5.setSelected(true);
                    break;
            }
        } else {
            viewholder.btnLabelOption0.setSelected(false);
            viewholder.btnLabelOption1.setSelected(false);
            viewholder.btnLabelOption2.setSelected(false);
            viewholder.btnLabelOption3.setSelected(false);
            viewholder.btnLabelOption4.setSelected(false);
            viewholder.btnLabelOption5.setSelected(false);
        }
    }

    /**
     * All six buttons are hidden first so that a recycled row showing a label with more values
     * doesn't keep extra buttons. For example, a label with three values shows buttons 0 to 2 and
     * leaves 3 to 5 hidden. getLabelValues must not return null, and values past the sixth are
     * ignored because the switch has no case for them.
     */
    private void setViewText(ViewHolder viewholder, PoetryLabel item) {
        viewholder.mTVlabelName.setText(item.getLabelName());
        ArrayList<String> labelValues = item.getLabelValues();

        viewholder.btnLabelOption0.setVisibility(View.GONE);
        viewholder.btnLabelOption1.setVisibility(View.GONE);
        viewholder.btnLabelOption2.setVisibility(View.GONE);
        viewholder.btnLabelOption3.setVisibility(View.GONE);
        viewholder.btnLabelOption4.setVisibility(View.GONE);
        viewholder.btnLabelOption5.setVisibility(View.GONE);
        String labelValue = null;
        //将标签值设置到按钮,并设置点击事件
        for (int i = 0, size = labelValues.size(); i < size; i++) {
            labelValue = labelValues.get(i);
            switch (i) {
                case 0:
                    viewholder.btnLabelOption0.setText(labelValue);
                    viewholder.btnLabelOption0.setVisibility(View.VISIBLE);
                    viewholder.btnLabelOption0.setOnClickListener(getListener(viewholder, item, 0));
                    break;
                case 1:
                    viewholder.btnLabelOption1.setText(labelValue);
                    viewholder.btnLabelOption1.setVisibility(View.VISIBLE);
                    viewholder.btnLabelOption1.setOnClickListener(getListener(viewholder, item, 1));
                    break;
                case 2:
                    viewholder.btnLabelOption2.setText(labelValue);
                    viewholder.btnLabelOption2.setVisibility(View.VISIBLE);
                    viewholder.btnLabelOption2.setOnClickListener(getListener(viewholder, item, 2));
                    break;
                case 3:
                    viewholder.btnLabelOption3.setText(labelValue);
                    viewholder.btnLabelOption3.setVisibility(View.VISIBLE);
                    viewholder.btnLabelOption3.setOnClickListener(getListener(viewholder, item, 3));
                    break;
                case 4:
                    viewholder.btnLabelOption4.setText(labelValue);
                    viewholder.btnLabelOption4.setVisibility(View.VISIBLE);
                    viewholder.btnLabelOption4.setOnClickListener(getListener(viewholder, item, 4));
                    break;
                case 5:
                    viewholder.btnLabelOption5.setText(labelValue);
                    viewholder.btnLabelOption5.setVisibility(View.VISIBLE);
                    viewholder.btnLabelOption5.setOnClickListener(getListener(viewholder, item, 5));
                    break;
            }
        }
    }


    /**
     * A new listener is made on each bind, so it always holds the holder, label and position of
     * the row being shown now.
     */
    private LabelOptionClickListener getListener(ViewHolder viewholder, PoetryLabel item, int index) {
        return new LabelOptionClickListener(viewholder, index, item);
    }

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

    public class ViewHolder {
        TextView mTVlabelName;
        Button btnLabelOption0;
        Button btnLabelOption1;
        Button btnLabelOption2;
        Button btnLabelOption3;
        Button btnLabelOption4;
        Button btnLabelOption5;
        int position = -1;
    }

    /**
     * Receives the clicked label and the index of its button, from 0 to 5.
     */
    public interface LabelItemClickListener {
        public void onClickItem(PoetryLabel item, int index);
    }

    private LabelItemClickListener mLabelItemClickListener;

    public void setLabelItemClickListener(LabelItemClickListener listener) {
        mLabelItemClickListener = listener;
    }


    /**
     * mIndex is the chosen button index and selectedId the selected row position; they apply
     * together, since mIndex is used only on the row whose position equals selectedId.
     */
    private int mIndex;
    private int selectedId;
    /**
     * selectedLabel is a pending selection that getView resolves into selectedId and then clears.
     */
    private PoetryLabel selectedLabel;

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * No redraw happens here; the new value takes effect when rows are next bound, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getmIndex() {
        return mIndex;
    }

    /**
     * Like setSelectedId, this does not redraw the list by itself.
     */
    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public PoetryLabel getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(PoetryLabel selectedLabel) {
        this.selectedLabel = selectedLabel;
    }

    /**
     * Stores the row position at construction, separate from the holder, so the click selects the
     * row that was bound when the listener was made.
     */
    public class LabelOptionClickListener implements View.OnClickListener {

        private int position;
        private int index;
        private PoetryLabel poetryLabel;
        private ViewHolder viewholder;

        public LabelOptionClickListener(ViewHolder viewholder, int index, PoetryLabel item) {
            this.position = viewholder.position;
            this.index = index;
            this.poetryLabel = item;
            this.viewholder = viewholder;
        }

        @Override
        public void onClick(View v) {
            // Clicks that AppUtil.isFastDoubleClick flags, given the 800 interval, are dropped
            // before any selection state changes.
            if (AppUtil.isFastDoubleClick(mContext, 800)) {
                DebugLog.logd(TAG, "isFastDoubleClick");
                return;
            }
            DebugLog.logd(TAG, "position = " + viewholder.position + "--index = " + index + "--viewholder=" + viewholder + "---poetryLabel=" + poetryLabel.toString());

            // Uses the position copied at construction rather than reading the holder's current
            // one.
            selectedId = position;
            mIndex = index;
            // This row is marked at once; notifyDataSetChanged below then re-binds every row so
            // that the row selected before clears its buttons.
            setSelected(viewholder, mIndex);
            // The listener is optional, and the selection changes even when none is set.
            if (mLabelItemClickListener != null) {
                mLabelItemClickListener.onClickItem(poetryLabel, mIndex);
            }
            notifyDataSetChanged();

        }
    }
}
