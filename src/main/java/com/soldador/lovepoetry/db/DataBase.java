/*
 * Owns the app's SQLite file as a single SQLiteOpenHelper. A static block picks the file's path
 * once at class load, getInstance builds the one helper, and onCreate creates the poet, poetry and
 * label tables the first time the file is opened. The instance helpers execSQL, query, insert,
 * delete and update are synchronized on the helper. Each one opens the database, runs one
 * statement, logs any SQLException instead of throwing it, and closes the database in a finally
 * block. AppProvider calls getReadableDatabase and getWritableDatabase directly and does not use
 * those helpers.
 */
package com.soldador.lovepoetry.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileStorage;

import java.io.File;

public class DataBase extends SQLiteOpenHelper {

	private static final String TAG = DataBase.class.getSimpleName();
	/**
	 * Not final because the static block may prefix it with an external-storage directory.
	 */
	private static String DATABASE_NAME = "lovepoetry.db";
	private static final int DATABASE_VERSION = 1;
	private static DataBase sInstance = null;
	public static final String TB_POET = "tb_poet";
	public static final String TB_POETRY = "tb_poetry";
	public static final String TB_POETRY_LABEL = "tb_poetrylabel";
	public SQLiteDatabase mDatabase = null;

	static {
		// When external storage is mounted on API 8 or later, the file moves to the external
		// storage root joined with FileStorage.DB_DIR, and the strings are concatenated with no
		// separator added. If the directory neither exists nor can be made, the bare name stays
		// and SQLiteOpenHelper keeps the file in the app's private database directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			String databaseDirPath = Environment.getExternalStorageDirectory()
					+ FileStorage.DB_DIR;
			File dataBaseDir = new File(databaseDirPath);
			if (dataBaseDir.exists()) {
				DATABASE_NAME = databaseDirPath + DATABASE_NAME;
			} else if (!dataBaseDir.exists()) {
				if (dataBaseDir.mkdirs()) {
					DATABASE_NAME = databaseDirPath + DATABASE_NAME;
				}
			}
		}
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DebugLog.logd("DATABASE", "DATABASE_NAME:" + DATABASE_NAME);
	}

	/**
	 * Lazily builds the helper on the first call; the context of that first call is the one kept,
	 * and later arguments are ignored.
	 */
	public static DataBase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataBase(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each create method uses IF NOT EXISTS and only logs an SQLException, so a failure in one
		// table still lets the others be created.
		this.createPoetTable(db);
		this.createPoetryTable(db);
		this.createPoetryLabel(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void createPoetTable(SQLiteDatabase db) {

		// 建表语句
		String sql = "create table IF NOT EXISTS " + TB_POET + "("
				+ PoetColums.POET_ID + " INTEGER PRIMARY KEY,"
				+ PoetColums.POET_NAME + " char(32)," + PoetColums.NICK_NAME
				+ " char(32)," + PoetColums.CALL + " vchar(32),"
				+ PoetColums.EXTRA + " char(32)," + PoetColums.DYNASTY
				+ " integer," + PoetColums.DYNASTY_CAPTION + " char(32),"
				+ PoetColums.BIRTH2DEATH + " char(32)," + PoetColums.NICK_DESC
				+ " varchar(128)," + PoetColums.XIAOZHUAN + " text,"
				+ PoetColums.RHESIS + " text," + PoetColums.CARD
				+ " char(128)," + PoetColums.HAS_POETRY_NUM + " integer,"
				+ PoetColums.HAS_STAR + " integer," + PoetColums.IS_READ + " integer,"
				+ PoetColums.HAS_NEW_POETRY + " integer" + ");";

		DebugLog.logi(TAG, sql);
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			DebugLog.logi(TAG, e.toString());
		}
	}

	private void createPoetryTable(SQLiteDatabase db) {
		// SQLite takes only an affinity from each declared type: a name containing INT gives
		// integer affinity, CHAR or TEXT gives text, and lengths such as (32) are not enforced.
		String sql = "create table IF NOT EXISTS "
				+ TB_POETRY
				+ "("
				+ "poetry_id"	       
				+ " INTEGER PRIMARY KEY,"
				+ "audio"				+ " char(64),"
				+ "audio_orc"			+ " text,"
				+ "dynasty"				+" intege(32),"     
				+ "dynasty_caption"		+ " char(16),"
				+ "grade"				+ " integer,"
				+ "grade_caption"		+ " char(32)," 
				+ "poetry_text_book"+ " integer,"      
				+ "poetry_title"		+" char(64),"   
				+ "poetry_title2"		+ " char(64)," 	
				+ "poet_id"				+ " intger,"
				+ "poet_name"			+ " char(64),"
				+ "repeat_audio"		+ " varchar(128),"
				+ "repeat_orc"			+ " text,"
				+ "s_content"			+ " text,"
				+ "text_book"			+ " integer,"
				+ "text_book_caption"	+" char(64),"
				+ "type"				+ " integer,"
				+ "type_caption"		+ " char(64),"
				+ "video"				+ " char(128),"
				+ "video_swf"			+ " char(128),"
				+ "video_title"			+ " char(64),"
				+ "create_time"			+ " interger,"
				+ "highest_star"		+ " integer,"
				+ "highest_test_times"	+ " long,"
				+ "highest_cup"			+ " integer,"
				+ "highest_read_score"	+ " integer,"
                + "translate"			+ " text,"
                + "words"				+ " text,"  
                + "content"				+ " text,"
                + "is_new"				+ " integer,"
                + "is_Read"				+ " integer"
				+ ");";
		DebugLog.logi(TAG, sql);
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			DebugLog.logi(TAG, e.toString());
		}
	}

	private void createPoetryLabel(SQLiteDatabase db) {
		String sql = "create table IF NOT EXISTS " + TB_POETRY_LABEL
				+ "(" + "label_id" + " INTEGER PRIMARY KEY,"
				+ "key" + " varchar(32),"
				+ "label_name" + " varchar(64),"
				+ "label_values" + " varchar(128)" + ");";

		DebugLog.logi(TAG, sql);
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			DebugLog.logi(TAG, e.toString());
		}
	}

	/**
	 * delete all data
	 */
	public void deleteAllData() {
		// Clears only tb_poet; rows in tb_poetry and tb_poetrylabel remain.
		String sql = "Delete from " + TB_POET;
		this.execSQL(sql);
	}

	/**
	 * execute the sql statement
	 */
	public synchronized void execSQL(String sqlStr) {
		// Opens the database for each call and closes it in the finally block, so no handle is
		// held between calls.
		SQLiteDatabase db = getWritableDatabase();
		DebugLog.logi(TAG, "execSQL: " + sqlStr);
		try {
			db.execSQL(sqlStr);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized Cursor query(final String table,
			final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		DebugLog.logd(TAG, "query  c.getCount()=");
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		String orderBy = null;
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = getReadableDatabase();
		// Stays null if the query throws, so callers then receive null rather than a cursor.
		Cursor c = null;
		try {
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy);
			DebugLog.logd(TAG, "query  c.getCount()=" + c.getCount());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return c;
	}

	public synchronized long insert(String table, ContentValues initialValues) {
		// -1 is returned both when db.insert reports failure and when it throws.
		long rowId = -1;
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			rowId = db.insert(table, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		DebugLog.logd(TAG, "insert rowId =" + rowId);
		return rowId;
	}

	public synchronized int delete(String table, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// -1 marks a thrown SQLException, which keeps it distinct from 0 rows matched.
		int count = -1;
		try {
			count = db.delete(table, selection, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		DebugLog.logd(TAG, "delete count =" + count);
		return count;
	}

	public synchronized int update(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// Same -1 convention as delete.
		int count = -1;
		try {
			count = db.update(table, values, selection, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		DebugLog.logd(TAG, "update count =" + count);
		return count;
	}

}
