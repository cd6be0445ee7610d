/*
 * Side panel popup that lists poetry labels, with a select-all button and a close icon. The
 * constructor inflates the layout and sizes the popup to two fifths of the screen width and the
 * full height. It starts in the select-all state by giving the adapter id -1. Label taps go from
 * the adapter through LabelOptionClickListenerProxy, which forwards them to the caller's listener
 * and then clears the select-all button. setSelectedId lets the caller push a selection back in.
 * The select-all button has no click handler until setLabelItemClickListener runs, so that call
 * should follow construction.
 */
package com.soldador.lovepoetry.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.StudyLabelAdapter;
import com.soldador.lovepoetry.adapter.StudyLabelAdapter.LabelItemClickListener;
import com.soldador.lovepoetry.db.PoetryLabel;

import java.util.ArrayList;

public class LabelPopWindow extends PopupWindow {

	private View contentView;
	private ListView mLvlabel;
	private Button mbtSelectAll;
	private StudyLabelAdapter labelAdapter;
	private LabelItemClickListener mLabelItemClickListener;
	private ImageView mSelectIcon;
	private ArrayList<PoetryLabel> labelList;
	public LabelPopWindow(Activity context,ArrayList<PoetryLabel> labelList){
		this.labelList=labelList;
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引用窗口布局
		contentView = inflater.inflate(R.layout.dialog_label_select, null);
		// Adds the status bar height (the top of the visible frame) to the top padding, so the
		// list starts below the status bar even though the popup spans the full height from the
		// top.
		contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + statusBarHeight, contentView.getPaddingRight(), contentView.getPaddingBottom());
		// The width set below is w/5*2, and the integer division happens before the multiply: a
		// 1080-pixel width gives 1080/5 = 216, then 216*2 = 432 pixels.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(w/5*2);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		mLvlabel = (ListView) contentView.findViewById(R.id.lv_label_type);
		mbtSelectAll= (Button) contentView.findViewById(R.id.btn_select_all);
		mSelectIcon= (ImageView) contentView.findViewById(R.id.iv_label_select);
		mSelectIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LabelPopWindow.this.dismiss();
			}
		});
		
		labelAdapter = new StudyLabelAdapter<PoetryLabel>(context, labelList);
		mLvlabel.setAdapter(labelAdapter);
		mbtSelectAll.setSelected(true);
		// -1 stands for no single label chosen, which matches the select-all button being
		// selected.
		labelAdapter.setSelectedId(-1);
		
	}
	/**
	 * 显示popWindow
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Works as a toggle: calling it again while the popup is showing dismisses it instead of
		// showing it a second time.
		if (!this.isShowing()) {
			// 在右上角显示popwindow
			this.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, 0);
		} else {
			this.dismiss();
		}
	}
	/**
	 * 获取点击监听
	 * @return LabelItemClick
	 */
	public LabelItemClickListener getLabelItemClickListener() {
		return mLabelItemClickListener;
	}
	/**
	 * 设置点击监听
	 * @param listener
	 */
	public void setLabelItemClickListener(LabelItemClickListener listener) {
		// The adapter receives the proxy, and the getter then returns the proxy rather than the
		// listener passed in. A null listener leaves any earlier listener in place but still
		// installs the select-all handler.
		if(listener != null && labelAdapter != null){
			LabelOptionClickListenerProxy listenerProxy = new LabelOptionClickListenerProxy(listener);
			labelAdapter.setLabelItemClickListener(listenerProxy);
			this.mLabelItemClickListener = listenerProxy;
		}
		mbtSelectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(labelAdapter != null){
					mbtSelectAll.setSelected(true);
					labelAdapter.setSelectedId(-1);
					labelAdapter.notifyDataSetChanged();
				}
				// Select-all reports to the original listener, not the proxy, with a null label
				// and index -1.
				if(listener != null){
					listener.onClickItem(null,-1);
				}
			}
		});
	}
	public void setSelectedId(PoetryLabel label,int index){
		if(labelAdapter !=null){
			// A label with a non-empty key selects that label at the given index. A null label,
			// null key or empty key falls back to the select-all state.
			if(label != null && label.key !=null && label.key.length()>0){
				mbtSelectAll.setSelected(false);
				labelAdapter.setSelectedLabel(label);
				labelAdapter.setIndex(index);
				labelAdapter.notifyDataSetChanged();
			}else{
				mbtSelectAll.setSelected(true);
				labelAdapter.setSelectedId(-1);
				labelAdapter.notifyDataSetChanged();
			}
		}
	}
	public class LabelOptionClickListenerProxy implements LabelItemClickListener{
		private LabelItemClickListener mListenerProxy;
		public LabelOptionClickListenerProxy(LabelItemClickListener listener){
			super();
			mListenerProxy = listener;
		}

		@Override
		public void onClickItem(PoetryLabel label,int index) {
			// Forwards first, then clears select-all only for a real label, so a null label leaves
			// the button state unchanged.
			mListenerProxy.onClickItem(label,index);
			if(label != null){
				mbtSelectAll.setSelected(false);
			}
		}
		public LabelItemClickListener getListenerProxy() {
			return mListenerProxy;
		}
		public void setListenerProxy(LabelItemClickListener mListenerProxy) {
			this.mListenerProxy = mListenerProxy;
		}

	}
}
