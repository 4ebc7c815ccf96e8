/*
 * Opens the app's SQLite database and defines its three tables: edit_data, main_data and
 * notification_data. getInstance hands out one helper built on the application context, and the
 * data-access classes in this package take it from there and serialize their work on the shared
 * dbLock monitor. onCreate builds every table inside one transaction. onUpgrade patches main_data
 * according to the stored version and then calls onCreate so that any absent table is added.
 */
package com.solroro.thepalacemuseumdaily.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.App;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Empty array used only as a monitor: EditDataDal and MainDataDal wrap every database access
	 * in synchronized blocks on it, so their queries and transactions do not interleave across
	 * threads.
	 */
	public static final byte[] dbLock = new byte[0];

	private static DatabaseHelper instance;
	/**
	 * Creates the helper on the first call and returns the same object afterwards, so every caller
	 * shares one SQLiteOpenHelper and the connection it owns.
	 */
	public static DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper(App.Companion.getInstance());
		}
		return instance;
	}

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private static final String DB_NAME = "mrgg_db";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version the next time
	 * the database is opened.
	 */
	private static final int DB_VERSION = 6;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three CREATE statements share one transaction, so a failure in any of them is caught
		// below, skips setTransactionSuccessful, and endTransaction then rolls back the whole set.
		db.beginTransaction();
		
		try {
	        	createEditDataTable(db);
	        	MSLog.i("DBHelper", "创建EditData表成功");
	        	createMainDataTable(db);
	        	MSLog.i("DBHelper", "创建MainData表成功");
	        	createNotificationDataTable(db);
	        	MSLog.i("DBHelper", "创建Notification表成功");
	        	db.setTransactionSuccessful();
		} catch (Exception e) {
	         MSLog.e("DBHelper", "Failed to create the tables");
	         e.printStackTrace();
		}

		db.endTransaction();
	}

	/**
	 * 创建编辑数据的表
	 * @param db
	 */
	private void createEditDataTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// IF NOT EXISTS turns the statement into a no-op on an existing table, which lets
		// onUpgrade call onCreate without losing rows; date is not unique here, so one row per
		// date is kept only by EditDataDal.saveEditData.
		sql.append("CREATE TABLE IF NOT EXISTS ").append("edit_data");
		sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("date NVARCHAR(15) NOT NULL, ");
		sql.append("expression INTEGER DEFAULT (0), ");
		sql.append("content TEXT DEFAULT (''), ");
		sql.append("modify_time NVARCHAR(15) NOT NULL) ");
		db.execSQL(sql.toString());
	}
	
	/**
	 * 创建小红点点击过的数据表
	 * @param db
	 */
	private void createNotificationDataTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("notification_data");
		sql.append("(id NVARCHAR(10) PRIMARY KEY, ");
		sql.append("read INTEGER DEFAULT (0)) ");
		db.execSQL(sql.toString());
	}
	
	/**
	 * 创建精彩故宫数据的表
	 * @param db
	 */
	private void createMainDataTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("main_data");
		// SQLite gives NVARCHAR(n) text affinity and does not enforce the length, so these sizes
		// are not limits; MainDataDal's replace relies on id being the primary key.
		sql.append("(id NVARCHAR(30) PRIMARY KEY, ");
		sql.append("available NVARCHAR(1) DEFAULT (''), ");
		sql.append("use_local_res NVARCHAR(1) DEFAULT (''), ");
		sql.append("type NVARCHAR(1) DEFAULT (''),");
		sql.append("title NVARCHAR(20) DEFAULT ('')," );
		sql.append("sub_title NVARCHAR(50) DEFAULT ('')," );
		sql.append("solar_term NVARCHAR(20) DEFAULT ('')," );
		sql.append("wuhou_home NVARCHAR(255) DEFAULT ('')," );
		sql.append("thumb_image NVARCHAR(255) DEFAULT ('')," );
		sql.append("cover_image NVARCHAR(255) DEFAULT ('')," );
		sql.append("cover_effect_zip NVARCHAR(255) DEFAULT ('')," );
		sql.append("content_name NVARCHAR(255) DEFAULT ('')," );
		sql.append("content_share_name NVARCHAR(255) DEFAULT ('')," );
		sql.append("content_year NVARCHAR(50) DEFAULT ('')," );
		sql.append("content_image NVARCHAR(255) DEFAULT ('')," );
		sql.append("content_init_x NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_init_y NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_init_scale NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_effect_zip NVARCHAR(255) DEFAULT ('')," );
		sql.append("content_effect_x NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_effect_y NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_effect_w NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_effect_h NVARCHAR(10) DEFAULT ('')," );
		sql.append("content_date NVARCHAR(15) DEFAULT ('')," );
		sql.append("content_share_image NVARCHAR(255) DEFAULT ('')," );
		sql.append("collected INTEGER DEFAULT (0)," );
		sql.append("collect_time NVARCHAR(15) DEFAULT ('')," );
		sql.append("tsch NVARCHAR(1) DEFAULT (''),");
		sql.append("tips TEXT DEFAULT ('') )");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {
		createTempTable();
		// Versions 0 to 2 share one branch and lose main_data entirely, getting it back empty from
		// onCreate; versions 3 and 4 keep their rows and gain the column; any other stored version
		// changes nothing in this switch.
		switch (oldVersion) {
			case 0:
			case 1:
			case 2:
				// 表被删除后由onCreate重建，已含'wuhou_home'字段
				dropTable(oldDb);
				break;
			case 3:
			case 4:
				// 增加'wuhou_home'字段
				oldDb.execSQL("ALTER TABLE " + "main_data"
						+ " ADD COLUMN " + "wuhou_home" + " NVARCHAR(255) DEFAULT ('');");
				break;
			default:
				break;
		}

		// Runs for every old version: with IF NOT EXISTS it recreates main_data after a drop and
		// adds any other missing table, leaving existing tables as they are.
		onCreate(oldDb);
		writeData();
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + "main_data" + ";");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createTempTable(){
	}
	
	private void writeData(){
	}
}
