/*
 * Shows ten answer options for a fill-in-the-word game, one character per TextView, inside a
 * layout inflated into this LinearLayout. setText fills the views and keeps the char array. A
 * click maps the view id to its index 0-9 and hands that index and its character to the registered
 * PoetryTestOptionListener. A hint marks one option with a frame-animated background, and
 * mHintViewId remembers it so the next hint or hideHintView can restore the normal background.
 * setText has to run before showHintView(String), which builds a string from the stored array, and
 * before clicks report anything.
 */
package com.soldador.lovepoetry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.ArrayList;

/**
 * 填字游戏的文字选项的自定义view，包含所有文字
 */
public class PoetryTestTextOption extends LinearLayout implements
		View.OnClickListener {
	private static final String TAG = "PoetryTestTextOption";
	/**
	 * Index i in this list is option i: setText writes character i into it and onClick reports i
	 * for it.
	 */
	public ArrayList<TextView> textViewList;
	private View rootView;
	PoetryTestOptionListener mOptionListener;
	private Context mContext;
	/**
	 * The array last given to setText, kept by reference; null until then, which makes setBackData
	 * do nothing.
	 */
	private char[] allTextOption;
	// 十项文字选项
	private TextView mTvtextOption0, mTvtextOption1, mTvtextOption2,
			mTvtextOption3, mTvtextOption4, mTvtextOption5, mTvtextOption6, mTvtextOption7, mTvtextOption8,
			mTvtextOption9;
	/**
	 * Index of the option now showing the hint, or -1 when none has been shown yet.
	 */
	private int mHintViewId = -1;// 提示的位置

	public PoetryTestTextOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// With attachToRoot true the layout's views become children of this view, so initView
		// finds them through rootView.
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.view_poetry_test_all_option, this, true);
		initView();
		DebugLog.logd(TAG, "PoetryTestTextOption");
	}

	@Override
	public void draw(Canvas canvas) {
		DebugLog.logd(TAG, "draw");
		if (textViewList == null) {
			DebugLog.logd(TAG, "textViewList == null");
		}
		super.draw(canvas);
	}

	/**
	 * 初始化控件和可点击事件
	 */
	private void initView() {
		mTvtextOption0 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option0);
		mTvtextOption1 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option1);
		mTvtextOption2 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option2);
		mTvtextOption3 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option3);
		mTvtextOption4 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option4);
		mTvtextOption5 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option5);
		mTvtextOption6 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option6);
		mTvtextOption7 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option7);
		mTvtextOption8 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option8);
		mTvtextOption9 = (TextView) rootView.findViewById(R.id.tv_poetry_text_option9);

		// The add order fixes each view's index, which must match the numbers used in onClick.
		textViewList = new ArrayList<TextView>();
		textViewList.add(mTvtextOption0);
		textViewList.add(mTvtextOption1);
		textViewList.add(mTvtextOption2);
		textViewList.add(mTvtextOption3);
		textViewList.add(mTvtextOption4);
		textViewList.add(mTvtextOption5);
		textViewList.add(mTvtextOption6);
		textViewList.add(mTvtextOption7);
		textViewList.add(mTvtextOption8);
		textViewList.add(mTvtextOption9);

		mTvtextOption0.setOnClickListener(this);
		mTvtextOption1.setOnClickListener(this);
		mTvtextOption2.setOnClickListener(this);
		mTvtextOption3.setOnClickListener(this);
		mTvtextOption4.setOnClickListener(this);
		mTvtextOption5.setOnClickListener(this);
		mTvtextOption6.setOnClickListener(this);
		mTvtextOption7.setOnClickListener(this);
		mTvtextOption8.setOnClickListener(this);
		mTvtextOption9.setOnClickListener(this);
	}

	/**
	 * 
	 * @Description:设置十项文字选项的文字数据
	 * @param textOption
	 */
	public void setText(char[] textOption) {
		if (textViewList != null) {
			allTextOption = textOption;
			// Fills only the first min(array length, 10) views: 12 characters show the first 10,
			// while 6 characters leave views 6 to 9 with their earlier text.
			for (int i = 0; i < textOption.length && i < textViewList.size(); i++) {
				// Appending an empty string turns the char into a one-character String.
				textViewList.get(i).setText(textOption[i] + "");
			}
		}
	}

	public void setHintView(int hintViewId) {
		// Only indexes below the list size are passed on.
		if (textViewList != null && hintViewId < textViewList.size()) {
			showHintView(hintViewId);
		}
	}

	/**
	 * 
	 * @Description: 根据答案这个字，搜索allTextOption这个char型数组，得到答案在数组中的位置。
	 * @param hintText 答案文字
	 */
	public void showHintView(String hintText) {
		String allText = new String(allTextOption);
		// indexOf gives the position of the first match in the trimmed string, e.g. options
		// "春花秋月..." with hint "秋" give 2.
		int index = allText.trim().indexOf(hintText);
		if (index > -1) {
			showHintView(index);
		}
	}

	private void showHintView(int hintViewId) {
		DebugLog.logd(TAG, "showHintView--mHintViewId=" + hintViewId);
		// Puts the previous hint's option back on its normal background before the new one is
		// marked.
		if (mHintViewId >= 0 && mHintViewId < textViewList.size()) {
			textViewList.get(mHintViewId).setBackgroundResource(
					R.drawable.btn_poetry_test_text_option);
		}
		mHintViewId = hintViewId;
		textViewList.get(hintViewId).setBackgroundResource(
				R.drawable.fill_right_remind);
		// This second call replaces the background just set, so the option ends on bg_animation,
		// which the cast below needs to be an AnimationDrawable.
		textViewList.get(hintViewId).setBackgroundResource(
				R.drawable.bg_animation);
		AnimationDrawable animationDrawable = (AnimationDrawable) textViewList
				.get(hintViewId).getBackground();
		animationDrawable.start();
	}

	/**
	 * 清除原来的提示
	 */
	public void hideHintView() {
		// Replacing the background drops the frame animation; mHintViewId keeps its value
		// afterwards.
		if (mHintViewId >= 0 && mHintViewId < textViewList.size()) {
			textViewList.get(mHintViewId).setBackgroundResource(
					R.drawable.btn_poetry_test_text_option);
			textViewList.get(mHintViewId).clearAnimation();
			DebugLog.logd(TAG, "hideHintView--mHintViewId=" + mHintViewId);
		}
	}

	/**
	 * 暴露接口用于点击选项后，父视图的回调操作
	 * 
	 */
	public static interface PoetryTestOptionListener {
		/**
		 * index is 0 to 9, answerText the one-character string shown at that index.
		 */
		public void onSelectItem(int index, String answerText);
	}

	public PoetryTestOptionListener getOptionListener() {
		return mOptionListener;
	}

	public void setOptionListener(PoetryTestOptionListener mOptionListener) {
		this.mOptionListener = mOptionListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Each of the ten option ids maps to its list index; clicks from other views fall through.
		switch (vId) {
		case R.id.tv_poetry_text_option0:
			setBackData(0);
			break;
		case R.id.tv_poetry_text_option1:
			setBackData(1);
			break;
		case R.id.tv_poetry_text_option2:
			setBackData(2);
			break;
		case R.id.tv_poetry_text_option3:
			setBackData(3);
			break;
		case R.id.tv_poetry_text_option4:
			setBackData(4);
			break;
		case R.id.tv_poetry_text_option5:
			setBackData(5);
			break;
		case R.id.tv_poetry_text_option6:
			setBackData(6);
			break;
		case R.id.tv_poetry_text_option7:
			setBackData(7);
			break;
		case R.id.tv_poetry_text_option8:
			setBackData(8);
			break;
		case R.id.tv_poetry_text_option9:
			setBackData(9);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @Description: 回调操作
	 * @param position
	 */
	private void setBackData(int position) {
		// Silently skipped when no listener is set or setText has not run yet.
		if (mOptionListener != null && allTextOption != null) {
			mOptionListener.onSelectItem(position, allTextOption[position]
					+ "");
		}
	}
}
