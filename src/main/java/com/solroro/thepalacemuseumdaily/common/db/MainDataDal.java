/*
 * Maps main_data rows to MainData objects and tracks which of them are collected. Like
 * EditDataDal, each method takes the shared dbLock and stores the helper's writable database in
 * the db field. saveMainData upserts a batch by id in one transaction and serializes the tips list
 * to JSON. getMainDataListByWhere is the common reader: the date, list and collection queries
 * delegate to it, and it parses that JSON back.
 */
package com.solroro.thepalacemuseumdaily.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evlalor.common.utils.MSLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.solroro.thepalacemuseumdaily.model.bean.Tips;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MainDataDal {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	
	public MainDataDal() {
		dbHelper = DatabaseHelper.getInstance();
	}
	
	/**
	 * Closes the helper shared with EditDataDal as well; the next getWritableDatabase call reopens
	 * the database.
	 */
	public void close(){
		synchronized (DatabaseHelper.dbLock) {
			try {
				if (dbHelper != null)
					dbHelper.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isExist(String id) {
		boolean isExist = false;
		String mSqlSelect = "id=?";
		String[] mArrgsSelect = { id };
		synchronized (DatabaseHelper.dbLock) {
			db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query(
					"main_data", null, mSqlSelect, mArrgsSelect,
					null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();
		}

		return isExist;
	}
	
	/**
	 * Runs a raw statement with bound string arguments under the same lock as the other methods.
	 */
	private void execSQL(String sql, String[] arrgs) {
		synchronized (DatabaseHelper.dbLock) {
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, arrgs);
		}
	}
	
	public MainData getMainDataByDate(String date) {
		MainData mainData = null;

		// Matches content_date as exact text, so the argument must use the same format as the
		// stored dates. When several rows match, the first returned is used; when none match, null
		// is returned.
		String selection = "content_date = ?";
		String[] selectionArgs = { date };
		ArrayList<MainData> mainDatas = getMainDataListByWhere(null, selection, selectionArgs, null, "content_date ASC");

		if (mainDatas.size() > 0) {
			mainData = mainDatas.get(0);
		}

	    return mainData;
	}
	
	/**
	 * Returns 0 when no row has this id, so a missing row reads the same as an uncollected one.
	 */
	public int getMainDataCollectById(String id) {
		int collected = 0;
		final String[] COLUMNS = { "collected" };
		final String SELECTION = "id = ?";
		final String [] SELECTIONARGS = { id };
		
		Cursor cursor = null;
		synchronized (DatabaseHelper.dbLock) {
			try {
				db = dbHelper.getWritableDatabase();
				cursor = db.query("main_data", COLUMNS, SELECTION,
						SELECTIONARGS, null, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					collected = cursor.getInt(cursor.getColumnIndex("collected"));
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		return collected;
	}
	
	public void deleteALLCollectionData(){
		synchronized (DatabaseHelper.dbLock) {
			db = dbHelper.getWritableDatabase();
			// Deletes the whole rows whose collected flag is 1, not just the flag, so those items
			// also vanish from getMainDataList until they are saved again.
			db.delete("main_data", "collected = 1", null);
		}
	}
	
	public ArrayList<MainData> getCollectionData() {
		// collect_time is stored as text, so DESC orders rows by string comparison of the stored
		// values.
		ArrayList<MainData> mainDatas = getMainDataListByWhere(null, "collected = 1",
				null, null, "collect_time DESC");
		
	    return mainDatas;
	}
	
	public ArrayList<MainData> getMainDataList() {
		return getMainDataListByWhere(null, null, null, null, "content_date ASC");
	}
	
	/**
	 * Each argument goes straight to SQLiteDatabase.query, and null means no such clause. Example:
	 * getCollectionData passes selection "collected = 1" with no args and orderBy "collect_time
	 * DESC". collect_time is not read into MainData, so it is kept across saves only by the
	 * carry-over in saveMainData.
	 */
	public ArrayList<MainData> getMainDataListByWhere(String limit, String selection, String[] selectionArgs, String groupBy, String orderBy) {
		ArrayList<MainData> mainDatas = new ArrayList<MainData>();
		
		Cursor cursor = null;
		synchronized (DatabaseHelper.dbLock) {
			try {
			    db = dbHelper.getWritableDatabase();
			    
			    cursor = db.query("main_data", null,
			    		selection, selectionArgs, groupBy, null, orderBy, limit);
			    
			    if (cursor != null && cursor.moveToFirst()) {
			    	do {
			    		MainData mainData = new MainData();
			    		mainData.id = cursor.getString(cursor.getColumnIndex("id"));
			    		mainData.available = cursor.getString(cursor.getColumnIndex("available"));
			    		mainData.use_local_res = cursor.getString(cursor.getColumnIndex("use_local_res"));
			    		mainData.type = cursor.getString(cursor.getColumnIndex("type"));
			    		mainData.title = cursor.getString(cursor.getColumnIndex("title"));
			    		mainData.sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
			    		mainData.solar_term = cursor.getString(cursor.getColumnIndex("solar_term"));
			    		mainData.wuhou_home = cursor.getString(cursor.getColumnIndex("wuhou_home"));
			    		mainData.thumb_image = cursor.getString(cursor.getColumnIndex("thumb_image"));
			    		mainData.cover_image = cursor.getString(cursor.getColumnIndex("cover_image"));
			    		mainData.cover_effect_zip = cursor.getString(cursor.getColumnIndex("cover_effect_zip"));
			    		mainData.content_name = cursor.getString(cursor.getColumnIndex("content_name"));
			    		mainData.content_share_name = cursor.getString(cursor.getColumnIndex("content_share_name"));
			    		mainData.content_year = cursor.getString(cursor.getColumnIndex("content_year"));
			    		mainData.content_image = cursor.getString(cursor.getColumnIndex("content_image"));
			    		mainData.content_init_x = cursor.getString(cursor.getColumnIndex("content_init_x"));
			    		mainData.content_init_y = cursor.getString(cursor.getColumnIndex("content_init_y"));
			    		mainData.content_init_scale = cursor.getString(cursor.getColumnIndex("content_init_scale"));
			    		mainData.content_effect_zip = cursor.getString(cursor.getColumnIndex("content_effect_zip"));
			    		mainData.content_effect_x = cursor.getString(cursor.getColumnIndex("content_effect_x"));
			    		mainData.content_effect_y = cursor.getString(cursor.getColumnIndex("content_effect_y"));
			    		mainData.content_effect_w = cursor.getString(cursor.getColumnIndex("content_effect_w"));
			    		mainData.content_effect_h = cursor.getString(cursor.getColumnIndex("content_effect_h"));
			    		mainData.content_date = cursor.getString(cursor.getColumnIndex("content_date"));
			    		mainData.content_share_image = cursor.getString(cursor.getColumnIndex("content_share_image"));
			    		mainData.collected = cursor.getInt(cursor.getColumnIndex("collected"));
			    		mainData.tsch = cursor.getString(cursor.getColumnIndex("tsch"));
			    		// tips以Json串保存
			    		String tips = cursor.getString(cursor.getColumnIndex("tips"));
			    		// An empty tips value, which saveMainData writes when the list was null,
			    		// is not parsed and leaves mainData.tips at its default. A parse failure
			    		// caught as IllegalStateException does the same, and the row is still
			    		// added.
			    		if(!TextUtils.isEmpty(tips)) {
			    			try {
				    			Type listType = new TypeToken<ArrayList<Tips>>(){}.getType();
					    		mainData.tips = new Gson().fromJson(tips, listType);
			    			} catch (IllegalStateException e) {
			    				e.printStackTrace();
			    			}
			    		}
			    		mainDatas.add(mainData);
			    	} while (cursor.moveToNext());
			    }
				// An IllegalStateException while reading is printed, and the rows mapped before it
				// are still returned.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
	    return mainDatas;
	}
	
	public void saveMainData(ArrayList<MainData> mainDatas) {
		
		if(mainDatas == null || mainDatas.isEmpty()){
			return;
		}
		
		synchronized (DatabaseHelper.dbLock) {
			db = dbHelper.getWritableDatabase();
			// One transaction covers the whole batch: an exception on any item skips
			// setTransactionSuccessful, and endTransaction rolls back every row of the call.
			// Example: with three items where the second fails, none of the three is stored.
			db.beginTransaction();
			try {				
				int size = mainDatas.size();
				for(int i = 0; i < size; i++){
					MainData mainData = mainDatas.get(i);
					// Gson writes a null list as the text "null"; that value and an empty result
					// are both stored as an empty string, so the reader skips parsing.
					String tips = new Gson().toJson(mainData.tips);
					if(TextUtils.isEmpty(tips) || tips.equals("null")) {
						tips = "";
					}
					ContentValues values = new ContentValues();
					values.put("id", mainData.id);
					values.put("available", mainData.available);
					values.put("use_local_res", mainData.use_local_res);
					values.put("type", mainData.type);
					values.put("title", mainData.title);
					values.put("sub_title", mainData.sub_title);
					values.put("solar_term", mainData.solar_term);
					values.put("wuhou_home", mainData.wuhou_home);
					values.put("thumb_image", mainData.thumb_image);
					values.put("cover_image", mainData.cover_image);
					values.put("cover_effect_zip", mainData.cover_effect_zip);
					values.put("content_name", mainData.content_name);
					values.put("content_share_name", mainData.content_share_name);
					values.put("content_year", mainData.content_year);
					values.put("content_image", mainData.content_image);
					values.put("content_init_x", mainData.content_init_x);
					values.put("content_init_y", mainData.content_init_y);
					values.put("content_init_scale", mainData.content_init_scale);
					values.put("content_effect_zip", mainData.content_effect_zip);
					values.put("content_effect_x", mainData.content_effect_x);
					values.put("content_effect_y", mainData.content_effect_y);
					values.put("content_effect_w", mainData.content_effect_w);
					values.put("content_effect_h", mainData.content_effect_h);
					values.put("content_date", mainData.content_date);
					values.put("content_share_image", mainData.content_share_image);
					// collect_time is not part of MainData, so the value already stored for this
					// id is carried over into the replaced row.
					Cursor timeCursor = db.query("main_data", new String[] { "collect_time" },
							"id=?", new String[] { mainData.id }, null, null, null);
					// The lookup runs inside the open transaction, so it also sees rows replaced
					// earlier in this batch; if the list holds the same id twice, the second copy
					// gets the collect_time the first one carried over.
					if (timeCursor != null) {
						if (timeCursor.moveToFirst() && !timeCursor.isNull(0)) {
							values.put("collect_time", timeCursor.getString(0));
						}
						timeCursor.close();
					}
					// collected comes from the incoming MainData as is, so a save overwrites the
					// stored flag with whatever the caller set.
					values.put("collected", mainData.collected);
					values.put("tsch", mainData.tsch);
					values.put("tips", tips);
					
					// replace is INSERT OR REPLACE on the id primary key: a matching row is
					// deleted and a new one inserted, so any column not put into values falls back
					// to its default.
					db.replace("main_data", null, values);
				}
				db.setTransactionSuccessful();
				MSLog.e("MainDataDal", "save:Success");
			} catch (Exception e) {
				e.printStackTrace();
				MSLog.e("MainDataDal", "save:Error");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void collectData(String id, int collected) {
		
	}
}
