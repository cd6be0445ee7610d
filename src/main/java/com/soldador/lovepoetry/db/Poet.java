/*
 * Represents one poet. A Poet is serializable, poets are ordered by name under the default
 * locale's collation, and lists of poets are built from a server JSON payload. Two static helpers
 * turn a count of poems into a level using triangular numbers.
 */
package com.soldador.lovepoetry.db;

import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Poet implements Serializable,Comparable<Poet>{

	/**
	 * Transient, so a deserialized Poet has no collator until compareTo takes a new one.
	 */
	private transient Collator collator = Collator.getInstance();
	static final private String TAG = "Poet";
	private static final long serialVersionUID = 1298L;
	
	public int poetId;//1  诗人ID
	public String poetName;//0，诗人名
	public String nickname;//2，诗人昵称
	public String call;//1，诗人称呼
	public String extra;//3，朝代英文缩写
	public int dynasty;//诗人所属朝代id
	public String dynastyCaption;//朝代名
	public String birth2death;//诗人出生到死亡时间
	public String nickDesc;//诗人出处
	public String xiaoZhuan;//诗人篆书
	public String rhesis;//名句
	public String card;//诗人卡片
	public int hasPoetryNum;//有背的诗词数
	public int hasStar;//获得星星
	public boolean isRead; //是否阅读过
	public boolean hasNewPoetry;

	@Override
	public String toString() {
		return "Poet [poetId=" + poetId + ", poetName=" + poetName
				+ ", nickname=" + nickname + ", call=" + call + ", extra="
				+ extra + ", dynasty=" + dynasty + ", dynastyCaption="
				+ dynastyCaption + ", birth2death=" + birth2death
				+ ", nickDesc=" + nickDesc + ", xiaoZhuan=" + xiaoZhuan
				+ ", rhesis=" + rhesis + ", card=" + card + ", hasPoetryNum="
				+ hasPoetryNum + ", hasStar=" + hasStar + ", isRead=" + isRead
				+ ", collator=" + collator + "]";
	}
	/**
	 * Returns the smallest i of at least 1 with numPoetry <= i*(i-1)/2, so 0 gives 1, 1 gives 2, 3
	 * gives 3 and 4 gives 4.
	 */
	public static int countLevel(int numPoetry){
        int i;
        for(i=1; numPoetry > (i*(i-1))/2;i++){}
        return i;
    }
	/**
	 * Returns the smallest i of at least 1 with numPoetry <= i*(i+1)/2, so it runs one step behind
	 * countLevel: 1 gives 1, 3 gives 2 and 4 gives 3.
	 */
	public static int countLevel2(int numPoetry){
		int i = 1;
		int tNumPoetry = 0;
		while(numPoetry > tNumPoetry + i) {
			tNumPoetry += i;
			i++;
		}
		return i;
	}
	@Override
	public int compareTo(Poet another) {
		if (collator == null) collator = Collator.getInstance();
		// Collation keys compare names by locale rules rather than by raw character codes.
		CollationKey akey = collator.getCollationKey(this.poetName);
		CollationKey bkey = collator.getCollationKey(another.poetName);
		return akey.compareTo(bkey);
	}
	
	public static ArrayList<Poet> parsePoet(JSONObject poetJson){
		ArrayList<Poet> poetList = null;
        // A null argument returns null, not an empty list.
        if(null == poetJson){
        	return poetList;
        }
        poetList = new ArrayList<Poet>();
        try {
			poetJson.optInt("state");
		    poetJson.optLong("version");
			JSONArray data = poetJson.optJSONArray("data");
			// A missing data array throws inside the try and yields the empty list; a failure
			// partway through keeps the poets already added.
			for(int i=0;i< data.length() ; i++){
				Poet poet = new Poet();
				JSONObject poetData = data.optJSONObject(i);
				poet.poetId = poetData.optInt("poet_id");
				// The name comes from the JSON key name. optString gives an empty string for any
				// absent key, and the reading-progress fields stay at their defaults.
				poet.poetName = poetData.optString("name");
				poet.dynasty = poetData.optInt("dynasty");
				poet.dynastyCaption = poetData.optString("dynasty_caption");
				poet.extra = poetData.optString("extra");
				poet.call = poetData.optString("call");
				poet.birth2death = poetData.optString("birth2death");
				poet.nickname = poetData.optString("nickname");
				poet.nickDesc = poetData.optString("nick_desc");
				poet.xiaoZhuan = poetData.optString("xiao_zhuan");
				poet.card = poetData.optString("card");
				poet.rhesis = poetData.optString("rhesis");
				poetList.add(poet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return poetList;
	}

}
