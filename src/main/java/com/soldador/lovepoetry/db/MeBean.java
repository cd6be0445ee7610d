/*
 * Holds a user's medal, star and experience figures and builds them from one JSON object.
 * parseJson reads four top-level integers and then three nested objects, medalCount, myExpLvl and
 * poetryUser, into flat fields. Fields it never reads, such as the reward strings and sign-in
 * times, keep their Java defaults.
 */
package com.soldador.lovepoetry.db;

import org.json.JSONObject;

public class MeBean {
	
	//奖牌相关属性
	public int goldMedal;
	public int silverMedal;
	public int copperMedal;
	
	//经验相关属性
	public String twoStarRewards;
	public String leastRewards;
	public int poetLevel;
	public String poetLevelName;
	public int upgradeExp;
	public int poetLevelUpgradeExp;
	public int expLevel;
	public String oneStarRewards;
	public String threeStarRewards;
	public int leastExp;
	
	public long lastSigninTime;
	public int goldenAmount;
	public String userAlias;
	public int expPoints;
	public String iosToken;
	public String createDate;
	public long created;
	public int signInCount;
	public int experienceLevel;
	public String userAgent;
	public String userId;
	
	
	//总的星星数
	public int starTotal;
	//我的星星数
	public int myStarTotal;
	
	/**
	 * Declared but not set by parseJson; the nested medalCount object is flattened into the three
	 * medal fields instead.
	 */
	public String medalCount;
	
	public String poetryUser;
	//我的专家经验
	public String myExpLvl;
	public int expRate;
	public int starRate;
	@Override
	public String toString() {
		return "MeBean [goldMedal=" + goldMedal + ", silverMedal="
				+ silverMedal + ", copperMedal=" + copperMedal
				+ ", twoStarRewards=" + twoStarRewards + ", leastRewards="
				+ leastRewards + ", poetLevel=" + poetLevel
				+ ", poetLevelName=" + poetLevelName + ", upgradeExp="
				+ upgradeExp + ", poetLevelUpgradeExp=" + poetLevelUpgradeExp
				+ ", expLevel=" + expLevel + ", oneStarRewards="
				+ oneStarRewards + ", threeStarRewards=" + threeStarRewards
				+ ", leastExp=" + leastExp + ", lastSigninTime="
				+ lastSigninTime + ", goldenAmount=" + goldenAmount
				+ ", userAlias=" + userAlias + ", expPoints=" + expPoints
				+ ", iosToken=" + iosToken + ", createDate=" + createDate
				+ ", created=" + created + ", signInCount=" + signInCount
				+ ", experienceLevel=" + experienceLevel + ", userAgent="
				+ userAgent + ", userId=" + userId + ", medalCount="
				+ medalCount + ", starTotal=" + starTotal + ", myExpLvl="  + myExpLvl+ ", poetryUser="
				+ poetryUser + ", myStarTotal=" + myStarTotal + ", expRate="
				+ expRate + ", starRate=" + starRate + "]";
	}
	
	
	
	/**
	 * Returns null for a null or empty object. The nested objects medalCount, myExpLvl and
	 * poetryUser must all be present, because optJSONObject returns null for a missing key and the
	 * following optInt call would then throw.
	 */
	public static MeBean parseJson(JSONObject dataJson){
		MeBean meBean = null;
		if(null != dataJson && dataJson.length()>0){
			
			meBean = new MeBean();
			
			// Missing keys fall back to the given defaults, so an absent starTotal reads as 999
			// while the counts below read as 0.
			meBean.starTotal = dataJson.optInt("starTotal", 999);
			meBean.myStarTotal = dataJson.optInt("myStarTotal", 0);
			meBean.expRate = dataJson.optInt("expRate", 0);
			meBean.starRate = dataJson.optInt("starRate", 0);
			meBean.starRate = dataJson.optInt("starRate", 0);
			
			// Medal counts default to 0 when a key is missing inside this object.
			JSONObject medalCountJson = dataJson.optJSONObject("medalCount");
			meBean.goldMedal = medalCountJson.optInt("goldMedal", 0);
			meBean.silverMedal = medalCountJson.optInt("silverMedal", 0);
			meBean.copperMedal = medalCountJson.optInt("copperMedal", 0);
			
			JSONObject myExpLvlJson = dataJson.optJSONObject("myExpLvl");
			meBean.poetLevel = myExpLvlJson.optInt("poetLevel", 0);
			meBean.poetLevelName = myExpLvlJson.optString("poetLevelName", "");
			meBean.upgradeExp = myExpLvlJson.optInt("upgradeExp", 0);
			meBean.poetLevelUpgradeExp = myExpLvlJson.optInt("poetLevelUpgradeExp", 0);
			meBean.expLevel = myExpLvlJson.optInt("expLevel", 0);
			meBean.leastExp = myExpLvlJson.optInt("leastExp", 0);
			
			// poetLevel and poetLevelName were already set from myExpLvl; the poet_level and
			// poet_level_name values here overwrite them. goldenAmount defaults to 99 when absent.
			JSONObject poetryUserJson = dataJson.optJSONObject("poetryUser");
			meBean.goldenAmount = poetryUserJson.optInt("golden_amount", 99);
			meBean.userAlias = poetryUserJson.optString("user_alias", "");
			meBean.expPoints = poetryUserJson.optInt("exp_points", 0);
			meBean.poetLevel = poetryUserJson.optInt("poet_level", 0);
			meBean.signInCount = poetryUserJson.optInt("signInCount", 0);
			meBean.experienceLevel = poetryUserJson.optInt("experience_level", 0);
			meBean.poetLevelName = poetryUserJson.optString("poet_level_name", "");
			
		}
		return meBean;
	}
	
}
