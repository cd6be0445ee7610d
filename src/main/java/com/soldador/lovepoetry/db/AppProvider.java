/*
 * Exposes the app's three SQLite tables (poets, poems and poem labels) to content resolvers by
 * mapping each content URI to one table through a static UriMatcher. onCreate fetches the shared
 * DataBase helper and opens it. After that, query, insert, update, delete and bulkInsert each
 * resolve the URI to a table, run one SQLite operation on that helper's database and notify the
 * resolver so registered observers reload. Cursors from query are tied to the requested URI, which
 * is how those notifications reach them. Any URI outside the three paths throws
 * IllegalArgumentException.
 */
package com.soldador.lovepoetry.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AppProvider extends ContentProvider {
	
	public static final String AUTHORITY = "com.soldador.lovepoetry.provider";
	public static final Uri POET_URI = Uri.parse("content://" + AUTHORITY + "/poet");
	public static final Uri POETRY_URI = Uri.parse("content://" + AUTHORITY + "/poetry");
	public static final Uri POETRY_LABEL_URI = Uri.parse("content://" + AUTHORITY + "/poetrylabel");
	
	//match
	private static final int POET = 3;
	private static final int POETRY_LABEL = 4;
	private static final int POETRY = 5;
	
	/**
	 * Set once in onCreate and read by every other method, so none of them may run before the
	 * provider is created.
	 */
	private static DataBase mDataBase;
	/**
	 * Only the bare paths are registered, so a row URI such as .../poet/7, as returned by insert,
	 * matches nothing and takes the Unknown URI branch.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		sUriMatcher.addURI(AUTHORITY, "poet", POET);
		sUriMatcher.addURI(AUTHORITY, "poetry", POETRY);
		sUriMatcher.addURI(AUTHORITY, "poetrylabel", POETRY_LABEL);
	}
	/**
	 * Null means no ORDER BY clause, which leaves row order to SQLite.
	 */
	private static String DEFAULT_SORT_ORDER = null;
	
	@Override
	public boolean onCreate() {
		mDataBase = DataBase.getInstance(getContext());
		// Opening here makes the helper create the tables on first launch, before any query
		// arrives.
		mDataBase.getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		switch (sUriMatcher.match(uri)) {
		case POET:
			qb.setTables(DataBase.TB_POET);
			break;
		case POETRY_LABEL:
			qb.setTables(DataBase.TB_POETRY_LABEL);
			break;
		case POETRY:
			qb.setTables(DataBase.TB_POETRY);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		
		// Registers the cursor for changes to this URI, so the notifyChange calls in insert,
		// update, delete and bulkInsert make it report new content.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table = null;
		if(sUriMatcher.match(uri) == POET ){
			table = DataBase.TB_POET;
		}else if(sUriMatcher.match(uri) == POETRY ){
			table = DataBase.TB_POETRY;
		}else if (sUriMatcher.match(uri) == POETRY_LABEL){
			table = DataBase.TB_POETRY_LABEL; 
		}else{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		// The copy leaves the caller's object unchanged. With no values and a null nullColumnHack,
		// db.insert cannot build a row and returns -1, which ends in the SQLException below.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mDataBase.getWritableDatabase();
		long rowId = db.insert(table, null, values);
		// db.insert returns -1 on failure. A positive id is appended to the URI, so id 7 on the
		// poetry URI gives .../poetry/7, which is both notified and returned.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		String table = null;
		if(sUriMatcher.match(uri) == POET ){
			table = DataBase.TB_POET;
		}else if(sUriMatcher.match(uri) == POETRY ){
			table = DataBase.TB_POETRY;
		}else if (sUriMatcher.match(uri) == POETRY_LABEL){
			table = DataBase.TB_POETRY_LABEL; 
		}else{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case POET:
			count = db.delete(table, selection, selectionArgs);
			break;
		case POETRY_LABEL:
			count = db.delete(table, selection, selectionArgs);
			break;
		case POETRY:
			count = db.delete(table, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies even when count is 0, so observers may reload when nothing changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		String table = null;
		if(sUriMatcher.match(uri) == POET ){
			table = DataBase.TB_POET;
		}else if(sUriMatcher.match(uri) == POETRY ){
			table = DataBase.TB_POETRY;
		}else if (sUriMatcher.match(uri) == POETRY_LABEL){
			table = DataBase.TB_POETRY_LABEL; 
		}else{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case POET:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case POETRY_LABEL:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case POETRY:
			count = db.update(table, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		String table = null;
		if (sUriMatcher.match(uri) == POET) {
			table = DataBase.TB_POET;
		} else if (sUriMatcher.match(uri) == POETRY) {
			table = DataBase.TB_POETRY;
		} else if (sUriMatcher.match(uri) == POETRY_LABEL) {
			table = DataBase.TB_POETRY_LABEL;
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// All rows share one transaction. If any insert fails, endTransaction runs without
		// setTransactionSuccessful, every row of the batch is rolled back and the count is 0.
		db.beginTransaction();
		int effectRows = 0;
		try {

			// insertOrThrow, unlike insert, throws on a failed row, which is what lets the catch
			// below abandon the whole batch.
			for (ContentValues value : values) {
				db.insertOrThrow(table, null, value);
				effectRows++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			effectRows = 0;
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// An empty array or a rolled-back batch leaves the count at 0 and sends no notification.
		if (effectRows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return effectRows;
	}

}
