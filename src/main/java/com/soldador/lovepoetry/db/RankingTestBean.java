/*
 * Holds one user's entry in a test ranking, with a star total and a usetime, and orders entries by
 * ascending sort.
 */
package com.soldador.lovepoetry.db;

public class RankingTestBean implements Comparable<RankingTestBean>{
	public String userId;
	public String alias;
	public int starTotal;
	public int sort;
	public int usetime;
	@Override
	public int compareTo(RankingTestBean another) {
		// A negative result places this entry first, so sort 1 comes ahead of sort 4.
		return this.sort - another.sort;
	}
	@Override
	public String toString() {
		return "RankingTestBean [user_id=" + userId + ", alias=" + alias
				+ ", starTotal=" + starTotal + ", sort=" + sort + ", usetime="
				+ usetime + "]";
	}
	
	

}
