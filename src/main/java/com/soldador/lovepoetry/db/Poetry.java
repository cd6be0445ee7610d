/*
 * Holds one poem as received from a JSON feed and turns that feed into Poetry objects. parsePoetry
 * walks the "data" array and copies each item's scalar fields and its translate, words and content
 * string arrays into a new Poetry. isNews then uses createTime and isRead to judge whether a poem
 * counts as new. parsePoetry never fills the highest* fields, isRead or isNew, so they keep their
 * defaults until other code sets them.
 */
package com.soldador.lovepoetry.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Poetry implements Serializable {
	private final static String TAG = "Poetry";
	private static final long serialVersionUID = 1378L;
	public String audio;
	public String audioOrc;
	public int dynasty;
	public String dynastyCaption;
	public int grade;
	public String gradeCaption;
	public int poetryId;
	public int poetryTextbook;
	public String poetryTitle;
	public String poetryTitle2;
	public int poetId;
	public String poetName;
	public String repeatAudio;
	public String repeatOrc;
	public String sContent;
	public int textbook;
	public String textbookCaption;
	public int type;
	public String typeCaption;
	public String video;
	public String videoSwf;
	public String videoTitle;
	/**
	 * Raw List; parsePoetry sets it to a new empty list for each poem it builds.
	 */
	public List puzzle;
	/**
	 * Milliseconds since the epoch, as passed to Calendar.setTimeInMillis in isNews. A value of 0
	 * makes isNews return false.
	 */
	public long createTime;
	public ArrayList<String> translate;
	public ArrayList<String> words;
	public ArrayList<String> content;
	public boolean isRead;
	public boolean isNew;
    public int highestStar; // 最高星
    public int highestCup; // 最高杯
    public long highestTestTimes; // 最高测试次数
    public int highestReadScore; // 最高跟读得分

	/**
	 * Leaves out createTime, isRead, isNew and the highest* fields.
	 */
	@Override
	public String toString() {
		return "Poetry [audio=" + audio + ", audioOrc=" + audioOrc
				+ ", dynasty=" + dynasty + ", dynastyCaption=" + dynastyCaption
				+ ", grade=" + grade + ", gradeCaption=" + gradeCaption
				+ ", poetryId=" + poetryId + ", poetryTextbook="
				+ poetryTextbook + ", poetryTitle=" + poetryTitle
				+ ", poetryTitle2=" + poetryTitle2 + ", poetId=" + poetId
				+ ", poetName=" + poetName + ", repeatAudio=" + repeatAudio
				+ ", repeatOrc=" + repeatOrc + ", sContent=" + sContent
				+ ", textbook=" + textbook + ", textbookCaption="
				+ textbookCaption + ", type=" + type + ", typeCaption="
				+ typeCaption + ", video=" + video + ", videoSwf=" + videoSwf
				+ ", videoTitle=" + videoTitle + ", puzzle=" + puzzle
				+ ", translate=" + translate + ", words=" + words
				+ ", content=" + content + "]";
	}

	/**
	 * Returns null for a null object, else a list. An item missing its "translate", "words" or
	 * "content" array gets an empty list for it. A missing "data" array throws inside the try; the
	 * catch then returns an empty list.
	 */
	public static ArrayList<Poetry> parsePoetry(JSONObject json) {
		if (json == null)
			return null;

		ArrayList<Poetry> poetryList = new ArrayList<Poetry>();
		try {
			json.optInt("state");
			json.optLong("version");

			JSONArray dataArr = json.optJSONArray("data");
			for (int i = 0; i < dataArr.length(); i++) {

				Poetry poetry = new Poetry();

				// An element that is not an object gives null here, so the next line throws and
				// ends the loop; the catch then returns the poems parsed so far.
				JSONObject item = dataArr.optJSONObject(i);

				// The opt getters do not throw on a missing key: optInt gives 0 and optString
				// gives an empty string, so absent fields read as 0 or "" rather than null.
				poetry.poetryId = item.optInt("poetry_id");
				poetry.audio = item.optString("audio");
				poetry.audioOrc = item.optString("audio_orc");
				poetry.dynasty = item.optInt("dynasty");
				poetry.dynastyCaption = item.optString("dynasty_caption");
				poetry.grade = item.optInt("grade");
				poetry.gradeCaption = item.optString("grade_caption");
				poetry.poetryTextbook = item.optInt("poetry_textbook");
				poetry.poetryTitle = item.optString("poetry_title");
				poetry.poetryTitle2 = item.optString("poetry_title2");
				poetry.poetId = item.optInt("poet_id");
				poetry.poetName = item.optString("poet_name");
				poetry.repeatAudio = item.optString("repeat_audio");
				poetry.repeatOrc = item.optString("repeat_orc");
				poetry.sContent = item.optString("sContent");
				poetry.textbook = item.optInt("textbook");
				poetry.textbookCaption = item.optString("textbook_caption");
				poetry.type = item.optInt("type");
				poetry.typeCaption = item.optString("type_caption");
				poetry.video = item.optString("video");
				poetry.videoSwf = item.optString("video_swf");
				poetry.videoTitle = item.optString("video_title");
	            // This key is camelCase, unlike the snake_case keys above. An absent value gives
	            // 0, which isNews treats as never new.
	            poetry.createTime = item.optLong("createTime", 0);

				JSONArray content = item.optJSONArray("content");
				item.optJSONArray("puzzle");
				JSONArray translate = item.optJSONArray("translate");
				JSONArray words = item.optJSONArray("words");

				/******* 翻译 *******/
				ArrayList<String> translateList = new ArrayList<String>();
				// The null check sits in the loop condition, so a missing array leaves an empty
				// list rather than null. optString converts non-string elements to their string
				// form.
				for (int m = 0; translate != null && m < translate.length(); m++) {
					String text = translate.optString(m);
					translateList.add(text);
				}
				poetry.translate = translateList;

				/******* 生词*******/
				ArrayList<String> wordsList = new ArrayList<String>();
				for (int n = 0; words != null && n < words.length(); n++) {
					String text = words.optString(n);
					wordsList.add(text);
				}
				poetry.words = wordsList;

				/******* 正文内容 *******/
				ArrayList<String> contentList = new ArrayList<String>();
				for (int k = 0; content != null && k < content.length(); k++) {
					String text = content.optString(k);
					contentList.add(text);
				}
				poetry.content = contentList;

				/******* 测试题 *******/
				poetry.puzzle = new ArrayList();

				poetryList.add(poetry);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return poetryList;
	}
	
	// 最近7天是否创建， 且从未看过
    public static boolean isNews(Poetry poetry) {
        boolean res = false;
        if (poetry != null && poetry.createTime > 0 && !poetry.isRead) {
            // Calendar.getInstance uses the default time zone, so the day boundaries are local
            // days.
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            // 今年的第几天
            int nowDay4Year = calendar.get(Calendar.DAY_OF_YEAR);
            // 今年
            int nowYear = calendar.get(Calendar.YEAR);
            
            calendar.setTimeInMillis(poetry.createTime);
            // poetry 的创建的年份
            int createYear = calendar.get(Calendar.YEAR);
            // poetry 的对应年份的第几天
            int createDay4Year = calendar
                    .get(Calendar.DAY_OF_YEAR);
            // 是否是今年以内的，且在7天以内创建的
            if (nowYear == createYear && nowDay4Year - createDay4Year < 7) {
                
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

}
