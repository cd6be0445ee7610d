/*
 * Holds one task with its status, its gold and experience rewards, a linked poetry id and a
 * completion count, and builds lists of these tasks from a JSON array.
 */
package com.soldador.lovepoetry.db;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @todo 任务
 * 
 */
public class TaskBean{
	public int taskId;// 任务键
	public String taskName; // 任务名
	public int status;// 任务状态
	/**
	 * 金币奖励
	 */
	public int goldenRewards;
	// 经验奖励
	public int expRewards;
	/**
	 * 古诗文ID
	 */
	public int poetryId;
	/**
	 * 古诗文扩展名
	 */
	public String extnName;
	/**
	 * 完成的次数
	 */
	public int completionTimes;
	@Override
	public String toString() {
		return "TaskBean [taskId=" + taskId + ", taskName=" + taskName
				+ ", status=" + status + ", goldenRewards=" + goldenRewards
				+ ", expRewards=" + expRewards + ", poetryId=" + poetryId
				+ ", extnName=" + extnName + ", completionTimes="
				+ completionTimes +"]";
	}
	/**
	 * Returns null for a null or empty array; otherwise returns one TaskBean per element, in array
	 * order. Missing keys fall back to org.json's opt defaults: 0 for ints and an empty string for
	 * strings. The JSON keys "name" and "extname" fill taskName and extnName.
	 */
	public static ArrayList<TaskBean> parseTask(JSONArray dataJArr){
		if(dataJArr!=null&&dataJArr.length()>0){
			ArrayList<TaskBean> list = new ArrayList<TaskBean>();
			for(int i = 0; i < dataJArr.length(); i++){
				JSONObject taskJson = dataJArr.optJSONObject(i);
				TaskBean task = new TaskBean();
				task.taskId = taskJson.optInt("taskId");
				task.taskName = taskJson.optString("name");
				task.status = taskJson.optInt("status");
				task.goldenRewards = taskJson.optInt("goldenRewards");
				task.expRewards = taskJson.optInt("expRewards");
				task.poetryId = taskJson.optInt("poetryId");
				task.extnName = taskJson.optString("extname");
				task.completionTimes = taskJson.optInt("completionTimes");
				list.add(task);
			}
			return list;
		}else{
			return null;
		}
		
	}
}
