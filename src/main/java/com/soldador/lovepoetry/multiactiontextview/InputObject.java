package com.soldador.lovepoetry.multiactiontextview;

import android.text.SpannableStringBuilder;

/**
 * One clickable span [startSpan, endSpan) of a text, with the listener told when it is clicked.
 */
public class InputObject {
	private int startSpan;
	private int endSpan;
	private SpannableStringBuilder stringBuilder;
	private MultiActionTextviewClickListener multiActionTextviewClickListener;
	private int operationType;

	public void setStartSpan(int startSpan) {
		this.startSpan = startSpan;
	}

	public void setEndSpan(int endSpan) {
		this.endSpan = endSpan;
	}

	public void setStringBuilder(SpannableStringBuilder stringBuilder) {
		this.stringBuilder = stringBuilder;
	}

	public void setMultiActionTextviewClickListener(MultiActionTextviewClickListener listener) {
		this.multiActionTextviewClickListener = listener;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	/** The text of the span. */
	public String getString() {
		return stringBuilder == null ? "" : stringBuilder.subSequence(startSpan, endSpan).toString();
	}

	int getStartSpan() {
		return startSpan;
	}

	int getEndSpan() {
		return endSpan;
	}

	SpannableStringBuilder getStringBuilder() {
		return stringBuilder;
	}

	MultiActionTextviewClickListener getMultiActionTextviewClickListener() {
		return multiActionTextviewClickListener;
	}
}
