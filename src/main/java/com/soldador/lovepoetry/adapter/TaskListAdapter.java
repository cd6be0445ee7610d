/*
 * Binds a list of task records to list rows, each showing the task name, a gold reward, either an
 * experience reward or a sign-in day count, and a status button. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. It resets the sign-days and experience views to
 * their default visibility, fills the shared text, then hands off to showItem, which picks the
 * icon, name color and button look from the task's taskId and status. Button clicks go to the
 * listener installed with setButClickListener, which receives the TaskBean bound to that row.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.TaskBean;

import java.util.List;

/**
 * The constructor casts a TaskBean list to List<T> and getView casts each element back to
 * TaskBean, so mListItems must hold TaskBean instances or getView throws ClassCastException.
 */
public class TaskListAdapter<T> extends BasicAdapter<T>{
	protected static final String TAG = "TaskListAdapter";
	
	/**
	 * Stays null until setButClickListener is called, and while it is null, row button clicks do
	 * nothing.
	 */
	protected TaskItemButtonClickListener butClickListener;
	
	public TaskListAdapter(Context context, List<TaskBean> listItems) {
		super(context, (List<T>) listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position indexes mListItems directly, so it must lie within the list's bounds or
		// List.get throws.
		final TaskBean item = (TaskBean) mListItems.get(position);
		ViewHolder viewholder;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// child views are cached in a ViewHolder set as the tag, which lets later binds of the
		// same row skip findViewById.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task, null);
			viewholder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tv_task_name);
			viewholder.tvSignDays = (TextView) convertView.findViewById(R.id.tv_sign_days);
			viewholder.tvExp = (TextView) convertView.findViewById(R.id.tv_exp);
			viewholder.tvGold = (TextView) convertView.findViewById(R.id.tv_gold);
			viewholder.btnStatus = (Button) convertView.findViewById(R.id.btn_task_status);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// Recycled rows keep their earlier state, which is why this reset comes first. A row last
		// used for a sign task (taskId 1) has sign days shown and exp hidden, and a study task
		// bound to it without this reset would show a stale day count and no exp.
		viewholder.tvSignDays.setVisibility(View.GONE);
		viewholder.tvExp.setVisibility(View.VISIBLE);
		
		viewholder.tvName.setText(item.extnName);
		// The gold reward is shown with a plus sign, so a goldenRewards of 20 gives "+20".
		viewholder.tvGold.setText("+" + item.goldenRewards);
		
		showItem(viewholder, item);

		// A new listener is installed on every bind, so a recycled button reports the item now in
		// the row rather than the one it was first bound to; item is final so the anonymous class
		// can capture it.
		viewholder.btnStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(null!=butClickListener){
					butClickListener.onClickItemButton(item);
				}
				
			}
		});

		return convertView;
	}
	
	/**
	 * Holds one row's child views, stored in the row's tag by getView.
	 */
	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		TextView tvSignDays;
		TextView tvExp;
		Button btnStatus;
		TextView tvGold;
	}
	
	// taskId: 1 sign, 2 study, 3 fill, 4 sing, 5 share
	private void showItem(ViewHolder viewholder, TaskBean item){
		// Only task ids 1 to 5 are handled. Any other id leaves the icon, name color and button as
		// the recycled or newly inflated row had them, with only getView's visibility reset
		// applied.
		switch (item.taskId) {
		case 1:
			viewholder.ivIcon.setImageResource(R.drawable.icon_qian);
			viewholder.tvName.setTextColor(mContext.getResources().getColor(R.color.task_name_sign));
			// The task_sign_days string is used as a format pattern, with completionTimes as its
			// single argument.
			viewholder.tvSignDays.setText(String.format(mContext.getString(R.string.task_sign_days), item.completionTimes));
			viewholder.tvSignDays.setVisibility(View.VISIBLE);
			viewholder.tvExp.setVisibility(View.GONE);
			
			// The sign task has two button looks: status 1 gets the red sign-now button, and every
			// other status gets the completed background with empty text.
			switch (item.status) {
			case 1:
				viewholder.btnStatus.setText(R.string.sign_now);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_red);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_red_btn_text));
				break;
				
			default:
				viewholder.btnStatus.setText("");
				viewholder.btnStatus.setBackgroundResource(R.drawable.button_task_complete);
				break;
			}
			
			break;
			
		case 2:
			viewholder.ivIcon.setImageResource(R.drawable.icon_xue);
			viewholder.tvExp.setText("+" + item.expRewards);
			
			viewholder.tvName.setTextColor(mContext.getResources().getColor(R.color.task_name_study));
			// Study, fill and sing tasks share this mapping: status 1 is a blue do-task button, 2
			// a red get-rewards button, and 3 the completed background with empty text. Any other
			// status leaves the button as it was from the row's previous bind.
			switch (item.status) {
			case 1:
				viewholder.btnStatus.setText(R.string.do_task);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_blue);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_blue_btn_text));
				break;
				
			case 2:
				viewholder.btnStatus.setText(R.string.get_rewards);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_red);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_red_btn_text));
				break;
				
			case 3:
				viewholder.btnStatus.setText("");
				viewholder.btnStatus.setBackgroundResource(R.drawable.button_task_complete);
				break;
				
			default:
				break;
			}
			
			break;
			
		case 3:
			viewholder.ivIcon.setImageResource(R.drawable.icon_tian);
			viewholder.tvExp.setText("+" + item.expRewards);
			
			viewholder.tvName.setTextColor(mContext.getResources().getColor(R.color.task_name_fill));
			switch (item.status) {
			case 1:
				viewholder.btnStatus.setText(R.string.do_task);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_blue);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_blue_btn_text));
				break;
				
			case 2:
				viewholder.btnStatus.setText(R.string.get_rewards);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_red);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_red_btn_text));
				break;
				
			case 3:
				viewholder.btnStatus.setText("");
				viewholder.btnStatus.setBackgroundResource(R.drawable.button_task_complete);
				break;
				
			default:
				break;
			}
			
			break;
			
		case 4:
			viewholder.ivIcon.setImageResource(R.drawable.icon_chang);
			viewholder.tvExp.setText("+" + item.expRewards);
			
			viewholder.tvName.setTextColor(mContext.getResources().getColor(R.color.task_name_sing));
			switch (item.status) {
			case 1:
				viewholder.btnStatus.setText(R.string.do_task);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_blue);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_blue_btn_text));
				break;
				
			case 2:
				viewholder.btnStatus.setText(R.string.get_rewards);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_red);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_red_btn_text));
				break;
				
			case 3:
				viewholder.btnStatus.setText("");
				viewholder.btnStatus.setBackgroundResource(R.drawable.button_task_complete);
				break;
				
			default:
				break;
			}
			
			break;
			
		case 5:
			viewholder.ivIcon.setImageResource(R.drawable.icon_fen);
			viewholder.tvExp.setText("+" + item.expRewards);
			
			viewholder.tvName.setTextColor(mContext.getResources().getColor(R.color.task_name_share));
			// The share task uses the same 1/2/3 mapping as tasks 2 to 4, differing only in the
			// share-now text for status 1.
			switch (item.status) {
			case 1:
				viewholder.btnStatus.setText(R.string.share_now);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_blue);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_blue_btn_text));
				break;
				
			case 2:
				viewholder.btnStatus.setText(R.string.get_rewards);
				viewholder.btnStatus.setBackgroundResource(R.drawable.btn_task_red);
				viewholder.btnStatus.setTextColor(mContext.getResources().getColor(R.color.task_red_btn_text));
				break;
				
			case 3:
				viewholder.btnStatus.setText("");
				viewholder.btnStatus.setBackgroundResource(R.drawable.button_task_complete);
				break;
				
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public TaskItemButtonClickListener getButClickListener() {
		return butClickListener;
	}

	/**
	 * The field is read when a click happens, so replacing the listener also affects rows already
	 * on screen.
	 */
	public void setButClickListener(TaskItemButtonClickListener butClickListener) {
		this.butClickListener = butClickListener;
	}
	
	/**
	 * Receives the TaskBean bound to the row whose status button was clicked.
	 */
	public interface TaskItemButtonClickListener {
		public void onClickItemButton(TaskBean item);
	}
}
