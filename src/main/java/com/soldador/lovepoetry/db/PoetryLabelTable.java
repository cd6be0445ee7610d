/*
 * Maps PoetryLabel objects to and from rows behind AppProvider.POETRY_LABEL_URI through the
 * ContentResolver, in the same way PoetTable does for poets. Each label's value list is stored in
 * one column: getContentValues and getLabelInfoConValues flatten it with AppUtil.list2string, and
 * cursorToTable rebuilds it with AppUtil.string2list, so those two conversions must stay paired.
 * insertUpdatePoetryLabelList is the sync path; it queries by LABEL_ID and then updates or inserts
 * each label. Each helper that walks a cursor closes it.
 */
package com.soldador.lovepoetry.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.soldador.lovepoetry.tool.AppUtil;

import java.util.ArrayList;

public class PoetryLabelTable {
    // 获取ContentValues
    private static ContentValues getContentValues(PoetryLabel poetryLabel) {
        ContentValues cv = new ContentValues();
        cv.put(PoetryLabelColums.LABEL_ID, poetryLabel.getId());
        cv.put(PoetryLabelColums.KEY, poetryLabel.getKey());
        cv.put(PoetryLabelColums.LABEL_NAME, poetryLabel.getLabelName());
        String json = AppUtil.list2string(poetryLabel.getLabelValues());
        cv.put(PoetryLabelColums.LABEL_VALUES, json);
        return cv;
    }
    //获得更新ContentValues
    private static ContentValues getLabelInfoConValues(PoetryLabel poetlab){
        ContentValues cv = new ContentValues();
        cv.put(PoetryLabelColums.KEY, poetlab.getKey());
        cv.put(PoetryLabelColums.LABEL_NAME, poetlab.getLabelName());
        String json = AppUtil.list2string(poetlab.getLabelValues());
        cv.put(PoetryLabelColums.LABEL_VALUES, json);
        return cv;
    }

    /**
     * Returns the first row only, or null for a null or empty cursor; the cursor is closed in both
     * cases.
     */
    private static PoetryLabel getConsumeCursor(Cursor cursor) {
        PoetryLabel poetryLab = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                poetryLab = cursorToTable(cursor);
            }
            cursor.close();
        }
        return poetryLab;
    }

    /**
     * Needs all four columns in the cursor; every query in this class uses a null projection,
     * which supplies them.
     */
    private static PoetryLabel cursorToTable(Cursor cursor) {
        PoetryLabel poetryLab = new PoetryLabel();
        poetryLab.setId(cursor.getInt(cursor
                .getColumnIndex(PoetryLabelColums.LABEL_ID)));
        poetryLab.setKey(cursor.getString(cursor
                .getColumnIndex(PoetryLabelColums.KEY)));
        poetryLab.setLabelName(cursor.getString(cursor
                .getColumnIndex(PoetryLabelColums.LABEL_NAME)));

        String labelValueJson = cursor
                .getString(cursor
                        .getColumnIndex(PoetryLabelColums.LABEL_VALUES));
        ArrayList<String> strList = AppUtil
                .string2list(labelValueJson);
        poetryLab.setLabelValues(strList);
        return poetryLab;
    }

    /**
     * A null or empty cursor gives an empty list, never null, because moveToFirst on no rows
     * leaves the cursor after the last row.
     */
    private static ArrayList<PoetryLabel> selectTable(Cursor cursor) {
        ArrayList<PoetryLabel> list = new ArrayList<PoetryLabel>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PoetryLabel poetryLab = cursorToTable(cursor);
                list.add(poetryLab);
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        }
        return list;
    }

    private static Cursor queryPoetryLab(Context context, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(AppProvider.POETRY_LABEL_URI,
                projection, selection, selectionArgs, sortOrder);

    }

    /**
     * Returns the id that ContentUris.parseId reads from the last path segment of the Uri the
     * provider returns for the new row.
     */
    private static long insertPoetryLab(Context context, ContentValues values) {
        Uri uri = context.getContentResolver().insert(
                AppProvider.POETRY_LABEL_URI, values);
        return ContentUris.parseId(uri);
    }

    private static int updatePoetryLab(Context context, ContentValues values,
            String selection, String[] selectionArgs) {
        return context.getContentResolver().update(
                AppProvider.POETRY_LABEL_URI, values, selection, selectionArgs);
    }

    private static int deletePoetryLab(Context context, String selection,
            String[] selectionArgs) {
        return context.getContentResolver().delete(
                AppProvider.POETRY_LABEL_URI, selection, selectionArgs);
    }

    /**
     * Runs the query and hands the cursor to selectTable, which closes it.
     */
    private static ArrayList<PoetryLabel> selectPoetryLab(Context context,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = queryPoetryLab(context, projection, selection,
                selectionArgs, sortOrder);
        return selectTable(cursor);
    }

    //含有update和insert
    /** 添加或更新数据库 */
    public static void insertUpdatePoetryLabelList(Context context,
            ArrayList<PoetryLabel> labelList) {
        if (labelList != null && labelList.size() > 0) {
            for (int i = 0; i < labelList.size(); i++) {
                PoetryLabel label = labelList.get(i);
                PoetryLabel existing = fetchPoetryLabel(context, label);
                if (existing != null) { // 已存在则更新
                    updatePoetryLabelInfo(context, label);
                } else { // 插入
                    ContentValues cv = getContentValues(label);
                    insertPoetryLab(context, cv);
                }
            }
        }
    }

    /**
     * Keeps the last row seen, so if several rows share a LABEL_ID the last one wins; it returns
     * null when none match.
     */
    private static PoetryLabel getPoetryLabel(Cursor cursor) {
        PoetryLabel poetryLab = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                poetryLab = cursorToTable(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return poetryLab;
        }
        return poetryLab;
    }

    public static long insertPoetryLab(Context context, PoetryLabel poetryLab) {
        ContentValues cv = getContentValues(poetryLab);
        return insertPoetryLab(context, cv);
    }

    /**
     * Inserts every item without checking LABEL_ID; insertUpdatePoetryLabelList checks first.
     */
    public static void insertPoetryLabelList(Context context,
            ArrayList<PoetryLabel> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PoetryLabel poetryLab = list.get(i);
                ContentValues cv = getContentValues(poetryLab);
                insertPoetryLab(context, cv);
            }
        }
    }

    private static void updatePoetryLabelInfo(Context context, PoetryLabel poetlab) {
        ContentValues cv = getLabelInfoConValues(poetlab);
        // Matches on LABEL_ID written as a quoted literal and passes no selection args, so every
        // row with that id is updated.
        String selection = PoetryLabelColums.LABEL_ID + "=" + "'"
                + poetlab.getId() + "'";
        updatePoetryLab(context, cv, selection, null);
    }
    /** 获取对应数据库数据 */
    private static PoetryLabel fetchPoetryLabel(Context context, PoetryLabel label) {
        // The caller only checks whether a row exists; it does not compare the returned label's
        // contents with the incoming one.
        String selection = PoetryLabelColums.LABEL_ID + "='" + label.getId()
                + "'";
        Cursor c = queryPoetryLab(context, null, selection, null, null);
        return getPoetryLabel(c);
    }
    
    /**
     * Returns all stored labels in the provider's default order, since no sortOrder is given.
     */
    public static ArrayList<PoetryLabel> fetchAllLabel(Context context) {
        return selectPoetryLab(context, null, null, null, null);
    }
}
