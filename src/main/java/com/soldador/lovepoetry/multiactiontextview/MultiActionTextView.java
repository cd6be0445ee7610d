package com.soldador.lovepoetry.multiactiontextview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Turns spans of a text into links that report clicks to their InputObject's listener.
 */
public class MultiActionTextView {

	public static void addActionOnTextViewWithLink(final InputObject inputObject) {
		inputObject.getStringBuilder().setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				MultiActionTextviewClickListener l = inputObject.getMultiActionTextviewClickListener();
				if (l != null) {
					l.onTextClick(inputObject);
				}
			}
		}, inputObject.getStartSpan(), inputObject.getEndSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public static void setSpannableText(TextView textView, SpannableStringBuilder builder, int linkColor) {
		textView.setText(builder, TextView.BufferType.SPANNABLE);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setLinkTextColor(linkColor);
	}
}
