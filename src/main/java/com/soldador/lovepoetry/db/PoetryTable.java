/*
 * Stores and loads Poetry records through the content provider at AppProvider.POETRY_URI, turning
 * each Poetry into ContentValues for writes and each Cursor row back into a Poetry for reads. Rows
 * are matched by the poetry_id column. Three list fields are flattened to single strings on write
 * and split back on read. Two partial value builders split a row into content columns and progress
 * columns (highest_* scores and the is_new/is_Read flags), so refreshing content and recording
 * progress each leave the other's columns untouched. Every cursor opened here is closed by the
 * helper that reads it.
 */
package com.soldador.lovepoetry.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.soldador.lovepoetry.tool.AppUtil;

import java.util.ArrayList;

public class PoetryTable {
	/**
	 * @todo 获得ContentValues
	 * @param detailInfo
	 * @return
	 */
	private static ContentValues getContentValues(Poetry detailInfo) {
		// Builds the full row, including poetry_id and the progress columns, and is the builder
		// that the insert paths use.
		ContentValues value = new ContentValues();
		
		value.put("audio", detailInfo.audio);
		value.put("audio_orc", detailInfo.audioOrc);
		value.put("dynasty", detailInfo.dynasty);
		value.put("dynasty_caption", detailInfo.dynastyCaption);
		value.put("grade", detailInfo.grade);
		value.put("grade_caption", detailInfo.gradeCaption);
		value.put("poetry_id", detailInfo.poetryId);
		value.put("poetry_text_book",
				detailInfo.poetryTextbook);
		value.put("poetry_title", detailInfo.poetryTitle);
		value.put("poetry_title2", detailInfo.poetryTitle2);
		value.put("poet_id", detailInfo.poetId);
		value.put("poet_name", detailInfo.poetName);
		value.put("repeat_audio", detailInfo.repeatAudio);
		value.put("repeat_orc", detailInfo.repeatOrc);
		value.put("s_content", detailInfo.sContent);
		value.put("text_book", detailInfo.textbook);
		value.put("text_book_caption",
				detailInfo.textbookCaption);
		value.put("type", detailInfo.type);
		value.put("type_caption", detailInfo.typeCaption);
		value.put("video", detailInfo.video);
		value.put("video_swf", detailInfo.videoSwf);
		value.put("video_title", detailInfo.videoTitle);
		value.put("create_time", detailInfo.createTime);
		value.put("highest_star", detailInfo.highestStar);
		value.put("highest_test_times", detailInfo.highestTestTimes);
		value.put("highest_cup", detailInfo.highestCup);
		value.put("highest_read_score", detailInfo.highestReadScore);
		
		// Each list is stored as one string through AppUtil.list2string, and cursorToTable
		// rebuilds it with AppUtil.string2list, so the two must keep the same format.
		String translate = AppUtil.list2string(detailInfo.translate);
		value.put("translate",translate);
		String words = AppUtil.list2string(detailInfo.words);
		value.put("words",words);
		String content = AppUtil.list2string(detailInfo.content);
		value.put("content",content);
		
		// The booleans go in as Boolean values, and cursorToTable reads them back as ints.
		value.put("is_new", detailInfo.isNew);
		value.put("is_Read", detailInfo.isRead);
		
		return value;
	}

	private static ContentValues getPoetryInfoConValues(Poetry detailInfo) {
		// Holds the same columns as getContentValues except poetry_id and the progress columns, so
		// updatePoetryInfo refreshes the text and media but keeps the user's stored scores and
		// flags.
		ContentValues value = new ContentValues();
		
		value.put("audio", detailInfo.audio);
		value.put("audio_orc", detailInfo.audioOrc);
		value.put("dynasty", detailInfo.dynasty);
		value.put("dynasty_caption", detailInfo.dynastyCaption);
		value.put("grade", detailInfo.grade);
		value.put("grade_caption", detailInfo.gradeCaption);
		value.put("poetry_text_book",
				detailInfo.poetryTextbook);
		value.put("poetry_title", detailInfo.poetryTitle);
		value.put("poetry_title2", detailInfo.poetryTitle2);
		value.put("poet_id", detailInfo.poetId);
		value.put("poet_name", detailInfo.poetName);
		value.put("repeat_audio", detailInfo.repeatAudio);
		value.put("repeat_orc", detailInfo.repeatOrc);
		value.put("s_content", detailInfo.sContent);
		value.put("text_book", detailInfo.textbook);
		value.put("text_book_caption",
				detailInfo.textbookCaption);
		value.put("type", detailInfo.type);
		value.put("type_caption", detailInfo.typeCaption);
		value.put("video", detailInfo.video);
		value.put("video_swf", detailInfo.videoSwf);
		value.put("video_title", detailInfo.videoTitle);
		value.put("create_time", detailInfo.createTime);
		String translate = AppUtil.list2string(detailInfo.translate);
		value.put("translate",translate);
		String words = AppUtil.list2string(detailInfo.words);
		value.put("words",words);
		String content = AppUtil.list2string(detailInfo.content);
		value.put("content",content);
		return value;
	}
	private static ContentValues getPoetryStatusValues(Poetry detailInfo) {
		// Holds only the progress columns, so it is the counterpart of getPoetryInfoConValues.
		ContentValues value = new ContentValues();
		value.put("highest_star", detailInfo.highestStar);
		value.put("highest_test_times", detailInfo.highestTestTimes);
		value.put("highest_cup", detailInfo.highestCup);
		value.put("highest_read_score", detailInfo.highestReadScore);
		value.put("is_new", detailInfo.isNew);
		value.put("is_Read", detailInfo.isRead);
		return value;
	}
	private static Poetry getConsumeCursor(Cursor cursor) {
		// Returns a Poetry from the first row only, or null when the cursor is null or empty, and
		// closes any non-null cursor.
		Poetry tableEntity = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tableEntity = cursorToTable(cursor);
				break;
			}
			cursor.close();
		}

		return tableEntity;
	}

	private static Poetry cursorToTable(Cursor cursor) {
		// Reads the cursor's current row without moving it. The row must contain every named
		// column, since each index is looked up by name; the callers here pass a null projection,
		// which selects all columns.
		Poetry tableEntity = new Poetry();
		tableEntity.audio = cursor.getString(cursor
				.getColumnIndex("audio"));
		tableEntity.audioOrc = cursor.getString(cursor
				.getColumnIndex("audio_orc"));
		tableEntity.dynasty = cursor.getInt(cursor
				.getColumnIndex("dynasty"));
		tableEntity.dynastyCaption = cursor.getString(cursor
				.getColumnIndex("dynasty_caption"));
		tableEntity.grade = cursor.getInt(cursor
				.getColumnIndex("grade"));
		tableEntity.gradeCaption = cursor.getString(cursor
				.getColumnIndex("grade_caption"));
		tableEntity.poetryId = cursor.getInt(cursor
				.getColumnIndex("poetry_id"));
		tableEntity.poetryTextbook = cursor.getInt(cursor
				.getColumnIndex("poetry_text_book"));
		tableEntity.poetryTitle = cursor.getString(cursor
				.getColumnIndex("poetry_title"));
		tableEntity.poetryTitle2 = cursor.getString(cursor
				.getColumnIndex("poetry_title2"));
		tableEntity.poetId = cursor.getInt(cursor
				.getColumnIndex("poet_id"));
		tableEntity.poetName = cursor.getString(cursor
				.getColumnIndex("poet_name"));
		tableEntity.repeatAudio = cursor.getString(cursor
				.getColumnIndex("repeat_audio"));
		tableEntity.repeatOrc = cursor.getString(cursor
				.getColumnIndex("repeat_orc"));
		tableEntity.sContent = cursor.getString(cursor
				.getColumnIndex("s_content"));
		tableEntity.textbook = cursor.getInt(cursor
				.getColumnIndex("text_book"));
		tableEntity.textbookCaption = cursor.getString(cursor
				.getColumnIndex("text_book_caption"));
		tableEntity.type = cursor.getInt(cursor
				.getColumnIndex("type"));
		tableEntity.typeCaption = cursor.getString(cursor
				.getColumnIndex("type_caption"));
		tableEntity.video = cursor.getString(cursor
				.getColumnIndex("video"));
		tableEntity.videoSwf = cursor.getString(cursor
				.getColumnIndex("video_swf"));
		tableEntity.videoTitle = cursor.getString(cursor
				.getColumnIndex("video_title"));
		tableEntity.createTime = cursor.getLong(cursor
				.getColumnIndex("create_time"));
		tableEntity.highestStar = cursor.getInt(cursor
				.getColumnIndex("highest_star"));
		tableEntity.highestTestTimes = cursor.getLong(cursor
				.getColumnIndex("highest_test_times"));
		tableEntity.highestCup = cursor.getInt(cursor
				.getColumnIndex("highest_cup"));
		tableEntity.highestReadScore = cursor.getInt(cursor
				.getColumnIndex("highest_read_score"));
		String translate = cursor.getString(cursor
				.getColumnIndex("translate"));
		tableEntity.translate = AppUtil.string2list(translate);
		String words = cursor.getString(cursor
				.getColumnIndex("words"));
		tableEntity.words = AppUtil.string2list(words);
		
		String content = cursor.getString(cursor
				.getColumnIndex("content"));
		tableEntity.content = AppUtil.string2list(content);
		
		int isNew = cursor.getInt(cursor
				.getColumnIndex("is_new"));
		// Any nonzero value reads as true, so a stored 1 gives true and a stored 0 gives false.
		tableEntity.isNew = (isNew != 0);
		int isRead = cursor.getInt(cursor
				.getColumnIndex("is_Read"));
		tableEntity.isRead = (isRead != 0);
		return tableEntity;
	}

	/**
	 * @todo 查询表格
	 * @param cursor
	 * @return
	 */
	private static ArrayList<Poetry> selectTable(Cursor cursor) {
		// Never returns null: a null cursor gives an empty list, and on an empty cursor
		// moveToFirst fails, isAfterLast is true and the loop does not run.
		ArrayList<Poetry> infoList = new ArrayList<Poetry>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Poetry consume = cursorToTable(cursor);
				infoList.add(consume);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return infoList;
	}
private static Poetry getPoetry(Cursor cursor) {
		// Reads every row and keeps the last one, so if several rows share a poetry_id the last
		// one returned wins. Returns null when there are no rows.
		Poetry info = null;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				info = cursorToTable(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return info;
	}
	/**
	 * @todo 查询古诗文信息
	 * @param context
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private static Cursor queryPoetry(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// All reads target the single POETRY_URI table.
		return context.getContentResolver().query(AppProvider.POETRY_URI,
				projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * @todo 插入
	 * @param context
	 * @param values
	 */
	private static long insertPoetry(Context context, ContentValues values) {
		// The id returned to the caller is parsed from the last path segment of the URI that the
		// provider returns.
		Uri uri = context.getContentResolver().insert(AppProvider.POETRY_URI,
				values);

		return ContentUris.parseId(uri);
	}

	/**
	 * @todo 修改
	 * @param context
	 * @param values
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private static int updatePoetry(Context context, ContentValues values,
			String selection, String[] selectionArgs) {
		// Returns the count of rows that the provider reports as changed.
		return context.getContentResolver().update(AppProvider.POETRY_URI,
				values, selection, selectionArgs);
	}

	/**
	 * @todo 删除
	 * @param context
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private static int deletePoetry(Context context, String selection,
			String[] selectionArgs) {
		return context.getContentResolver().delete(AppProvider.POETRY_URI,
				selection, selectionArgs);
	}

	/**
	 * @todo 查询信息
	 * @param context
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 */
	private static ArrayList<Poetry> selectPoetry(Context context,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// selectTable closes the cursor after building the list.
		Cursor cursor = queryPoetry(context, projection, selection,
				selectionArgs, sortOrder);
		return selectTable(cursor);
	}

	/**
	 * @todo 插入表格
	 * @param context
	 * @param detailInfo
	 * @return
	 */
	public static long insertPoetry(Context context, Poetry detailInfo) {
		// Writes all columns, so the progress values come from the object as they stand.
		ContentValues values = getContentValues(detailInfo);
		return insertPoetry(context, values);
	}
	/**
	 * @todo 插入表格
	 * @param context
	 * @param detailInfoList
	 */
	public static void insertPoetryList(Context context,ArrayList<Poetry> detailInfoList) {
		// A null or empty list does nothing. Each element is inserted without first looking for a
		// row with the same poetry_id; insertUpdatePoetryList is the variant that does that
		// lookup.
		if(detailInfoList != null && detailInfoList.size() > 0){
			for(int i = 0;i < detailInfoList.size();i++){
				Poetry detailInfo = detailInfoList.get(i);
				ContentValues values = getContentValues(detailInfo);
				insertPoetry(context, values);
			}
		}
	}
	/**
	 * @todo 插入或更新表格
	 * @param context
	 * @param detailInfoList
	 */
	public static void insertUpdatePoetryList(Context context,ArrayList<Poetry> detailInfoList) {
		if(detailInfoList != null && detailInfoList.size() > 0){
			for(int i = 0;i < detailInfoList.size();i++){
				Poetry detailInfo = detailInfoList.get(i);
				// Acts as an upsert keyed on poetry_id: an existing row gets a content-only update
				// that keeps its progress columns, and a new poem gets a full insert.
				Poetry existing  = fetchPoetry(context, detailInfo);
				if(existing != null){
					updatePoetryInfo(context, detailInfo);
				}else{
					ContentValues values = getContentValues(detailInfo);
					insertPoetry(context, values);	
				}
			}
		}
	}
	/**
	 * @todo 查询表格
	 * @param context
	 * @param info
	 * @return
	 */
	public static Poetry fetchPoetry(Context context,Poetry info) {
		// The id is quoted into the selection string with no selectionArgs, so poetryId 12 gives
		// the selection poetry_id='12'.
		String selection = "poetry_id" +"='" + info.poetryId +"'";
		Cursor cursor = queryPoetry(context, null, selection,
				null, null);
		return getPoetry(cursor);
	}

	/**
	 * @todo 更新表格
	 * @param context
	 * @param info
	 */
	public static void updatePoetryInfo(Context context,Poetry info) {
		// Updates every row whose poetry_id matches and leaves the highest_* columns, is_new and
		// is_Read unchanged.
		ContentValues values = getPoetryInfoConValues(info);
		String selection = "poetry_id" +"='" + info.poetryId +"'";
		updatePoetry(context, values, selection, null);
	}

	
	/**
	 * @todo 更新表格
	 * @param context
	 * @param info
	 */
	public static void updatePoetryStatus(Context context,Poetry info) {
		ContentValues values = getPoetryStatusValues(info);
		// Writes only the progress columns of the matching rows.
		String selection = "poetry_id" +"='" + info.poetryId +"'";
		updatePoetry(context, values, selection, null);
	}
	/**
	 * @todo 查询所有古诗文信息
	 * @param context
	 * @return
	 */
	public static ArrayList<Poetry> fetchAllPoetry(Context context) {
		// A null projection, selection and sort order return every column of every row, in the
		// provider's default order.
		return selectPoetry(context, null, null, null, null);
	}
}
