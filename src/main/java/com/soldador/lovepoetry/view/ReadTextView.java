/*
 * A TextView styled for the reading game that slides left and then hides itself. setAnimation
 * moves it by toXDelta over duration milliseconds at constant speed. When the slide ends the text
 * switches to the highlight colour, and showTime later clearView makes it GONE. setDuration must
 * come before setAnimation to affect a slide, and the three-argument constructor starts one at
 * once with the 2000 ms default.
 */
package com.soldador.lovepoetry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DebugLog;

/**
 * 
 * @Description: 朗读游戏中TextView的Animation相关设置
 */
public class ReadTextView extends TextView implements View.OnClickListener {
	private static final String TAG = "ReadTextView";
	private Context mContext;
	/**
	 * Read only when setAnimation builds the animation, so a later change affects only the next
	 * slide.
	 */
	long duration = 2000;// 动画时长
	private TextView view;
	private long showTime = SHOW_TIME_DEFAULT;
	private static final int SHOW_TIME_DEFAULT = 200;

	public ReadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// These run after super, so they override any background, gravity, size and colour the XML
		// attributes set.
		setBackgroundResource(R.drawable.read_word_bg);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		setTextColor(getResources().getColor(R.color.poetry_read_text));
		DebugLog.logd(TAG, "ReadTextView");
	}

	/**
	 * Same styling as the two-argument constructor, then starts the slide immediately.
	 */
	public ReadTextView(Context context, AttributeSet attrs, float toXDelta) {
		this(context, attrs);
		setAnimation(toXDelta);
		DebugLog.logd(TAG, "ReadTextView");
	}

	public void setAnimation(float toXDelta) {
		// Moves the view left by toXDelta. fillAfter keeps it at the end position until clearView
		// removes it.
		TranslateAnimation animation = new TranslateAnimation(0, -toXDelta, 0,
				0);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		// 匀速
		animation.setInterpolator(new LinearInterpolator());
		startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end, the text switches to the highlight colour and stays visible for
				// showTime (SHOW_TIME_DEFAULT, 200 ms, unless set) before the view goes GONE.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						clearView();
					}
				}, showTime);
				setTextColor(getResources().getColor(R.color.poetry_read_text_highlight));
			}
		});
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void onClick(View v) {
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public void clearView() {
		// clearAnimation drops the fillAfter end position, and GONE takes the view out of layout.
		clearAnimation();
		setVisibility(View.GONE);
	}
}
