/*
 * Draws a rounded bar whose filled length is a fraction of the view's width, over a rounded
 * background. The styled attributes supply the two colours and the starting fraction. initView
 * builds the rounded fill drawable, installs a background in the bar's background colour when none
 * is set, clamps the fraction and turns it into maxWidth from the current width. initView runs on
 * a layout change and on each setMaximumPercentage. onDraw then paints the fill inset by
 * lineWidth, so the width used is only meaningful once the view has been laid out.
 */
package com.soldador.lovepoetry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import com.soldador.lovepoetry.R;

import java.util.Arrays;

/**
 * 经验值进度条显示
 */
public class ProgressFrame extends View {
	private Context mContext;
	// 进度条宽度
	private int maxWidth = 0;
	// 进度条背景色
	private int progressBackgroundColor;
	// 进度条颜色
	private int progressColor;
	private ShapeDrawable progressDrawable;
	// 圆角半径
	private int viewRadius;
	/**
	 * Sizes in dp, converted to pixels by dip2px in getAttr.
	 */
	private static final int LINE_WIDTH = 1;
	private static final int RADIUS = 5;
	// 边距
	private int lineWidth;
	// 最大百分比
	private float maximumPercentage = 0;

	/**
	 * getAttr is not called here, so the colours, corner radius and lineWidth stay 0.
	 */
	public ProgressFrame(Context context) {
		super(context);
		mContext = context;
	}

	public ProgressFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttr(context, attrs);
	}

	public ProgressFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttr(context, attrs);
	}

	// 获取自定义属性
	private void getAttr(Context context, AttributeSet attrs) {
		mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressFrame);
		// The fallback colours apply when the layout sets no attribute.
		progressBackgroundColor = typedArray.getColor(R.styleable.ProgressFrame_borderLineColor, 0xFFCE93D8);
		progressColor = typedArray.getColor(R.styleable.ProgressFrame_progressColor, 0xFF9C27B0);
		// The progress attribute is read as a fraction, like setMaximumPercentage(float).
		maximumPercentage = typedArray.getFloat(R.styleable.ProgressFrame_progress, 0);
		typedArray.recycle();
		viewRadius = dip2px(mContext, RADIUS);
		lineWidth = dip2px(mContext, LINE_WIDTH);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// progressDrawable is created here or by setMaximumPercentage. onDraw depends on one of
		// them having happened first.
		if (changed) {
			initView();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by lineWidth on every side. For example, with lineWidth 2 px and maxWidth 180 the
		// bar spans x 2 to 178.
		progressDrawable.setBounds(lineWidth, lineWidth, maxWidth - lineWidth, getHeight()
				- lineWidth);
		progressDrawable.draw(canvas);
	}

	private void initView() {
		float[] outerRadius = new float[8];
		// RoundRectShape takes eight radii, an x and a y for each corner; all get the same value.
		Arrays.fill(outerRadius, viewRadius);
		Shape progressShapeDrawable = new RoundRectShape(outerRadius, null, null);
		progressDrawable = new ShapeDrawable(progressShapeDrawable);
		progressDrawable.getPaint().setColor(progressColor);

		// 如果未设置背景，使用进度条背景色
		Drawable background = getBackground();
		// Only a view with no background gets the generated one, filled with
		// progressBackgroundColor across the whole view.
		if (background == null) {
			Shape shapeDrawable = null;
			background = new ShapeDrawable(shapeDrawable);
			RectF rectF = new RectF(lineWidth, lineWidth, lineWidth, lineWidth);
			RoundRectShape roundRectShape = new RoundRectShape(outerRadius,
					rectF, outerRadius);
			((ShapeDrawable) background).getPaint().setColor(
					progressBackgroundColor);
			background.setBounds(0, 0, getWidth(), getHeight());
			setBackgroundDrawable(background);
		}
		// Values above 1 are cut to 1, so a fraction of 1.4 fills the full width.
		maximumPercentage = maximumPercentage > 1 ? 1 : maximumPercentage;
		maxWidth = (int) (getWidth() * maximumPercentage);
	}

	/**
	 * 设置进度条颜色
	 * 
	 * @param progressColor
	 *            Color
	 */
	public void setProgressColor(int progressColor) {
		// The new colour reaches the fill drawable only when initView next runs.
		this.progressColor = progressColor;
	}

	/**
	 * 设置进度条背景色
	 * 
	 * @param progressBackgroundColor
	 *            Color
	 */
	public void setProgressBackgroundColor(int progressBackgroundColor) {
		this.progressBackgroundColor = progressBackgroundColor;
	}

	/**
	 * 设置百分比
	 * 
	 * @param maximumPercentage
	 *            0..1
	 */
	public void setMaximumPercentage(float maximumPercentage) {
		this.maximumPercentage = maximumPercentage;
		initView();
		invalidate();
	}
	/**
	 *  设置百分比
	 *  @param maximumPercentage 0..100
	 */
	public void setMaximumPercentage(int maximumPercentage) {
		// For example, 65 is stored as 0.65.
		setMaximumPercentage(maximumPercentage/100.0f);
	}
	
	public int getCurrentPercentage(){
		// Truncates: 0.657 becomes 65.
		return (int)(maximumPercentage*100);
	}

	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
		// so 14.
		return (int) (dpValue * scale + 0.5f);
	}
}
