/*
 * Column-name constants for a poetry table, meant as ContentValues keys and cursor column names.
 */
package com.soldador.lovepoetry.db;

/**
 * Several names differ from the JSON keys that Poetry.parsePoetry reads: s_content against
 * sContent, text_book against textbook, poetry_text_book against poetry_textbook, and create_time
 * against createTime. Mapping between the two must therefore go through these constants, not the
 * JSON keys.
 */
public class PoetryColums {
	public static final String TEXT_BOOK = "text_book";
	public static final String TEXT_BOOK_CAPTION = "text_book_caption";
	public static final String TYPE_CAPTION = "type_caption";
	public static final String TYPE = "type";
	public static final String GRADE_CAPTION = "grade_caption";
	public static final String GRADE = "grade";
	public static final String DYNASTY = "dynasty";
	public static final String DYNASTY_CAPTION = "dynasty_caption";
	public static final String POETRY_ID = "poetry_id";
	public static final String AUDIO = "audio";
	public static final String AUDIO_ORC = "audio_orc";
	public static final String POETRY_TITLE = "poetry_title";
	public static final String POETRY_TITLE2 = "poetry_title2";
	public static final String POET_ID = "poet_id";
	public static final String POET_NAME = "poet_name";
	public static final String REPEAT_AUDIO = "repeat_audio";
	public static final String REPEAT_ORC = "repeat_orc";
	public static final String S_CONTENT = "s_content";
	public static final String VIDEO= "video";
	public static final String VIDEO_SWF = "video_swf";
	public static final String VIDEO_TITLE = "video_title";
	public static final String POETRY_TEXT_BOOK = "poetry_text_book";
	public static final String IS_NEW = "is_new";
	/**
	 * The value is is_Read with an upper-case R, unlike the all-lower-case is_read used by
	 * PoetTable.
	 */
	public static final String IS_READ = "is_Read";
	public static final String TRANSLATE = "translate";
	public static final String WORDS = "words";
	public static final String CONTENT = "content";
	public static final String CREATE_TIME = "create_time"; // 创建时间
	
	// 测试部分
	public static final String HIGHEST_STAR = "highest_star"; // 最高星
	public static final String HIGHEST_CUP = "highest_cup"; // 最高杯
	public static final String HIGHEST_READ_SCORE = "highest_read_score"; // 最高跟读得分
	public static final String HIGHEST_TEST_TIMES = "highest_test_times"; // 最高测试次数

}
