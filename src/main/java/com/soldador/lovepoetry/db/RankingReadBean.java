/*
 * Holds one user's entry in a reading ranking, with three mic counts, a total and a rank position;
 * these entries are ordered by ascending sort.
 */
package com.soldador.lovepoetry.db;

public class RankingReadBean implements Comparable<RankingReadBean>{
	public String user_id;
	public String alias;
	public String medal_key;
	public int mic_3;
	public int mic_2;
	public int mic_1;
	public int total;
	public int sort;
	@Override
	public int compareTo(RankingReadBean another) {
		// Uses a plain difference, so an entry with sort 2 compares below one with sort 5.
		return this.sort - another.sort;
	}
	@Override
	public String toString() {
		return "RankingReadBean [user_id=" + user_id + ", alias=" + alias
				+ ", medal_key=" + medal_key + ", mic_3=" + mic_3 + ", mic_2="
				+ mic_2 + ", mic_1=" + mic_1 + ", total=" + total + ", sort="
				+ sort + "]";
	}
	
	

}
