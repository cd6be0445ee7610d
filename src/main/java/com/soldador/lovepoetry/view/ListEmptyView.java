/*
 * Placeholder shown when a list is empty. Both constructors inflate a layout into this
 * LinearLayout and keep its text view, so the message can be set from a resource id or a string.
 */
package com.soldador.lovepoetry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.R;

public class ListEmptyView extends LinearLayout{
	private TextView mTextView;
	public ListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ListEmptyView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attach true makes the inflated views children of this layout, so
		// findViewById on the next line can reach tv_empty.
		inflater.inflate(R.layout.view_empty_listview, this, true );
		mTextView = (TextView) findViewById(R.id.tv_empty);
	}
	
	public void setEmptyText(int resId){
		mTextView.setText(resId);
	}
	public void setEmptyText(String str){
		mTextView.setText(str);
	}
}
