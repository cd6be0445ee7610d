/*
 * Describes a poem's video along with file and download details, and orders these objects by poet
 * name using locale-aware collation.
 */
package com.soldador.lovepoetry.db;

import java.text.CollationKey;
import java.text.Collator;

public class VideoBufferBean implements Comparable<VideoBufferBean>{
	private static final String TAG = "VideoBufferBean";
	public int poetryId;
	public String poetryTitle2;
	public int poetId;
	public String poetName;
	public String video;
	public String videoSwf;
	public String videoTitle;
	public long lastModified;
	/**
	 * The Collator uses the default locale when the object is created, and because the field is
	 * transient it is left out of Java serialization.
	 */
	private transient Collator collator=Collator.getInstance();
	
	
	private int status;
	public String fileName;
	public String filePath;
	private long downloadTotalSize;
	private long downloadFinishedSize;
	
	

	@Override
	public String toString() {
		return "VideoBufferBean [poetryId=" + poetryId + ", poetryTitle2="
				+ poetryTitle2 + ", poetId=" + poetId + ", poetName="
				+ poetName + ", video=" + video + ", videoSwf=" + videoSwf
				+ ", videoTitle=" + videoTitle + ", lastModified="
				+ lastModified + "]";
	}

	@Override
	public int compareTo(VideoBufferBean another) {

		// 按诗人名的本地化排序规则比较
		CollationKey key1 = collator.getCollationKey(poetName);  
        CollationKey key2 = collator.getCollationKey(another.poetName);  
        
		return key1.compareTo(key2);
	}

	

}
