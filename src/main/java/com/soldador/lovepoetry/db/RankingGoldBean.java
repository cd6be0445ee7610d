/*
 * Holds one user's entry in a gold ranking, and sorting a list of these puts them in ascending
 * order of sort.
 */
package com.soldador.lovepoetry.db;

public class RankingGoldBean implements Comparable<RankingGoldBean>{
	public String userId;
	public String alias;
	public int goldTotal;
	public int sort;
	public int expLevel;
	@Override
	public int compareTo(RankingGoldBean another) {
		// The subtraction gives a negative result when this entry has the smaller sort, so sort 1
		// comes before sort 3.
		return this.sort - another.sort;
	}
	@Override
	public String toString() {
		return "RankingGoldBean [userId=" + userId + ", alias=" + alias
				+ ", goldTotal=" + goldTotal + ", sort=" + sort
				+ ", expLevel=" + expLevel + "]";
	}
	

}
