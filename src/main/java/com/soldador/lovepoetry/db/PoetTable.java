/*
 * Maps Poet objects to and from rows behind AppProvider.POET_URI through the ContentResolver.
 * Public methods either build ContentValues from a Poet or run a query, and cursorToTable turns
 * each row of the returned Cursor into a Poet; each helper that walks a cursor also closes it.
 * insertUpdatePoetList is the sync path: for each poet it queries by poet_id, then updates the
 * descriptive columns of the stored row or inserts a full row. insertPoet and insertPoetList write
 * full rows without checking for an existing poet_id.
 */
package com.soldador.lovepoetry.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class PoetTable {

	// 获取ContentValues
	private static ContentValues getContentValues(Poet poet) {
		ContentValues cv = new ContentValues();
		cv.put("poet_id", poet.poetId);
		cv.put("poet_name", poet.poetName);
		cv.put("NICK_NAME", poet.nickname);
		cv.put("call", poet.call);
		cv.put("extra", poet.extra);
		cv.put("dynasty", poet.dynasty);
		cv.put("dynasty_Caption", poet.dynastyCaption);
		cv.put("birth2death", poet.birth2death);
		cv.put("nick_desc", poet.nickDesc);
		cv.put("xiaozhuan", poet.xiaoZhuan);
		cv.put("rhesis", poet.rhesis);
		cv.put("card", poet.card);
		cv.put("has_poetry_num", poet.hasPoetryNum);
		cv.put("has_star", poet.hasStar);
		cv.put("is_read", poet.isRead);
		cv.put("has_new_poetry", poet.hasNewPoetry);
		return cv;
	}
	//获取更新数据
	private static ContentValues getPoetInfoConValues(Poet poet){
		ContentValues cv = new ContentValues();
		cv.put("poet_name", poet.poetName);
		cv.put("NICK_NAME", poet.nickname);
		cv.put("call", poet.call);
		cv.put("extra", poet.extra);
		cv.put("dynasty", poet.dynasty);
		cv.put("dynasty_Caption", poet.dynastyCaption);
		cv.put("birth2death", poet.birth2death);
		cv.put("nick_desc", poet.nickDesc);
		cv.put("xiaozhuan", poet.xiaoZhuan);
		cv.put("rhesis", poet.rhesis);
		cv.put("card", poet.card);
		return cv;
	}

	/**
	 * Reads only the first row: moveToNext from a fresh cursor's position before the first row
	 * lands on row 0. A null or empty cursor yields null, and the cursor is closed in both cases.
	 */
	private static Poet getConsumeCursor(Cursor cursor) {
		Poet aPoet = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				aPoet = cursorToTable(cursor);
			}
			cursor.close();
		}
		return aPoet;
	}

	/**
	 * Reads the current row by column name, so the query's projection must include every column
	 * listed here; all callers in this class pass a null projection. The two boolean flags are
	 * stored as integers, and any nonzero value reads as true.
	 */
	private static Poet cursorToTable(Cursor cursor) {
		Poet aPoet = new Poet();
		aPoet.poetId = cursor.getInt(cursor
				.getColumnIndex("poet_id"));
		aPoet.poetName = cursor.getString(cursor
				.getColumnIndex("poet_name"));
		aPoet.nickname = cursor.getString(cursor
				.getColumnIndex("NICK_NAME"));
		aPoet.call = cursor.getString(cursor
				.getColumnIndex("call"));
		aPoet.extra = cursor.getString(cursor
				.getColumnIndex("extra"));
		aPoet.dynasty = cursor.getInt(cursor
				.getColumnIndex("dynasty"));
		aPoet.dynastyCaption = cursor.getString(cursor
				.getColumnIndex("dynasty_Caption"));
		aPoet.birth2death = cursor.getString(cursor
				.getColumnIndex("birth2death"));
		aPoet.nickDesc = cursor.getString(cursor
				.getColumnIndex("nick_desc"));
		aPoet.xiaoZhuan = cursor.getString(cursor
				.getColumnIndex("xiaozhuan"));
		aPoet.rhesis = cursor.getString(cursor
				.getColumnIndex("rhesis"));
		aPoet.card = cursor.getString(cursor
				.getColumnIndex("card"));
		aPoet.hasPoetryNum = cursor.getInt(cursor
				.getColumnIndex("has_poetry_num"));
		aPoet.hasStar = cursor.getInt(cursor
				.getColumnIndex("has_star"));
		aPoet.isRead = cursor.getInt(cursor
				.getColumnIndex("is_read")) != 0;
		aPoet.hasNewPoetry = cursor.getInt(cursor
				.getColumnIndex("has_new_poetry")) != 0;
		return aPoet;
	}

	/**
	 * Collects every row in cursor order. On an empty cursor, moveToFirst leaves it after the last
	 * row, so the loop never runs and an empty list comes back; a null cursor also yields an empty
	 * list, never null.
	 */
	private static ArrayList<Poet> selectTable(Cursor cursor) {
		ArrayList<Poet> list = new ArrayList<Poet>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Poet poet = cursorToTable(cursor);
				list.add(poet);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		return list;
	}
	
	/**
	 * Walks all rows and overwrites the result each time, so if several rows share a poet_id the
	 * last one is returned. It returns null when no row matches.
	 */
	private static Poet getPoet(Cursor cursor) {
        Poet poet = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                poet = cursorToTable(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return poet;
        }
        return poet;
    }
	
	private static Cursor queryPoet(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.POET_URI,
				projection, selection, selectionArgs, sortOrder);

	}

	private static long insertPoet(Context context, ContentValues values) {
		Uri uri = context.getContentResolver().insert(AppProvider.POET_URI,
				values);
		return ContentUris.parseId(uri);
	}

	private static int updatePoet(Context context, ContentValues values,
			String selection, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.POET_URI,
				values, selection, selectionArgs);
	}

	private static int deletePoetTable(Context context, String selection,
			String[] selectionArgs) {
		return context.getContentResolver().delete(AppProvider.POET_URI,
				selection, selectionArgs);
	}
	
	private static ArrayList<Poet> selectPoet(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = queryPoet(context, projection, selection, selectionArgs,
				sortOrder);
		return selectTable(cursor);
	}

	public static ArrayList<Poet> selectPoet(Context context) {
		String sortOrder = "poet_name DESC";
		return selectPoet(context, null, null, null, sortOrder);

	}
	
	public static long insertPoet(Context context, Poet aPoet) {
		ContentValues cv = getContentValues(aPoet);
		return insertPoet(context, cv);
	}

	public static void insertPoetList(Context context, ArrayList<Poet> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Poet aPoet = list.get(i);
				ContentValues cv = getContentValues(aPoet);
				insertPoet(context, cv);
			}
		}
	}
	
	/**
	 * Runs one query per poet, and fetchPoet decides between update and insert. Example: for a
	 * list with ids 5 and 9 where only 5 is stored, row 5 is updated through updatePoetInfo and 9
	 * is inserted with every column from getContentValues.
	 */
	public static void insertUpdatePoetList(Context context,
            ArrayList<Poet> poetList) {
        if (poetList != null && poetList.size() > 0) {
            for (int i = 0; i < poetList.size(); i++) {
                Poet poet = poetList.get(i);
                Poet existing = fetchPoet(context, poet);
                if (existing != null) { // 已存在则更新
                	updatePoetInfo(context, poet);
                } else { // 插入
                    ContentValues cv = getContentValues(poet);
                    insertPoet(context, cv);
                }
            }
        }
    }
	
	private static Poet fetchPoet(Context context, Poet poet) {
        // The selection compares poet_id against the id written as a quoted literal, and no
        // selection args are passed.
        String selection = "poet_id='" + poet.poetId + "'";
        Cursor cursor = queryPoet(context, null, selection, null, null);
        return getPoet(cursor);
    }
	
	private static void updatePoetInfo(Context context, Poet poet){
	    ContentValues values = getPoetInfoConValues(poet);
	    String selection = "poet_id='" + poet.poetId + "'";
	    updatePoet(context, values, selection, null);
        
    }
	
	/**
	 * Returns the same rows as selectPoet(Context), but in the provider's default order because
	 * sortOrder is null.
	 */
	public static ArrayList<Poet> fetchAllPoet(Context context) {
		return selectPoet(context, null, null, null, null);
	}

}
