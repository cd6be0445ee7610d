/*
 * A dialog listing tasks, closed with its close icon. onCreate inflates the layout, wires the
 * close click and sizes the window to the screen width and to the height below the visible frame
 * top. showDialog then shows it, builds a TaskListAdapter over the given list and passes the
 * item-button listener to it. update changes the status of matching entries in that list and asks
 * the adapter to refresh. It therefore needs showDialog to have run first, just as setBackground
 * needs onCreate.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.TaskListAdapter;
import com.soldador.lovepoetry.db.TaskBean;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.ArrayList;

public class TaskDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = TaskDialog.class.getSimpleName();

	private Context mContext;
	private ListView mLvTask;
	private ImageView mIvClose;
	private TextView mTvTitle;
	private View mRlBg;
	private int mStyle;
	private TaskListAdapter taskListAdapter;
	/**
	 * The list given to showDialog, searched and changed by update.
	 */
	private ArrayList<TaskBean> mTaskList;
	protected TaskListAdapter.TaskItemButtonClickListener butClickListener;

	public TaskDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
	}

	public TaskDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public TaskDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_task);
		init();
		setParams();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tv_task_title);
		mLvTask = (ListView) findViewById(R.id.lv_task);
		mIvClose = (ImageView) findViewById(R.id.iv_close);
		mRlBg = findViewById(R.id.rl_dialog);
		mIvClose.setOnClickListener(this);
	}

	/**
	 * @Description:获取屏幕宽度，高度
	 */
	private void setParams() {
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		int screenHeight = DeviceUtil.getScreenHeight(mContext);
		int screenWidth = DeviceUtil.getScreenWidth(mContext);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// e.g. a 1920 px screen with a frame top of 72 gives a 1848 px window.
		lay.height = screenHeight - rect.top;
		lay.width = screenWidth;
		setWindowDeploy();
	}

	public void setWindowDeploy() {
		getWindow().setWindowAnimations(R.style.task_show_animation);
	}

	/**
	 * @Description:设置不同背景图片
	 */
	public void setBackground(int resid) {
		// mRlBg is found in onCreate, so this needs the dialog to have been shown once.
		mRlBg.setBackgroundDrawable(mContext.getResources()
				.getDrawable(resid));
	}

	@SuppressWarnings("unchecked")
	public void showDialog(Context context,
			ArrayList<TaskBean> taskList,
			final TaskListAdapter.TaskItemButtonClickListener butClickListener) {
		this.setCancelable(true);
		// Shown before the adapter is set, because mLvTask is only found in onCreate, which the
		// first show triggers.
		this.show();
		mTaskList = taskList;
		// Each call builds a new adapter, replacing the one from an earlier call.
		taskListAdapter = new TaskListAdapter<TaskBean>(context,mTaskList);
		mLvTask.setAdapter(taskListAdapter);
		taskListAdapter.setButClickListener(butClickListener);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.iv_close:
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Requires showDialog to have run. Every entry whose taskId matches gets the new
	 * status, and the list is then refreshed once.
	 */
	public void update(int taskId,int status) {
		for (int i = 0; i < mTaskList.size(); i++) {
			TaskBean taskBean=mTaskList.get(i);
			if(taskBean.taskId==taskId){
				taskBean.status=status;
			}
			
		}
		taskListAdapter.notifyDataSetChanged();
	}
}
