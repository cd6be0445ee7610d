/*
 * Holds one timed lyric line and sorts such lines by start time.
 */
package com.soldador.lovepoetry.db;

public class LRCbean implements Comparable<LRCbean> {
	/**
	 * 开始时间
	 */
	public int beginTime = 0;
	/**
	 * 结束时间
	 */
	public int endTime = 0;
	/**
	 * LRC内部
	 */
	public String lrcBody = "";
	/**
	 * 0,1,3，5， 5间隔时间
	 */
	public int volume = -1;

	@Override
	public int compareTo(LRCbean another) {
		// Sorts ascending by beginTime: 1500 against 3000 gives -1500, so the earlier line sorts
		// first.
		return this.beginTime - another.beginTime;
	}

	@Override
	public String toString() {
		return "LRCbean [beginTime=" + beginTime + ", endTime=" + endTime
				+ ", lrcBody=" + lrcBody + ", volume=" + volume + "]";
	}

}
