/*
 * Reads and writes edit_data rows, keyed by a date string, as EditData objects. Each method takes
 * the shared dbLock and gets the writable database from the singleton helper. saveEditData keeps
 * at most one row per date: it updates when isExist finds a row and inserts otherwise.
 */
package com.solroro.thepalacemuseumdaily.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.model.bean.EditData;

import java.util.ArrayList;

public class EditDataDal {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	
	public EditDataDal() {
		dbHelper = DatabaseHelper.getInstance();
	}
	
	/**
	 * Closes the helper that every data-access object shares, not just this one; a later
	 * getWritableDatabase call opens the database again.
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
	
	/**
	 * True when at least one row has this date. saveEditData calls it while already holding
	 * dbLock, which works because Java monitors are reentrant.
	 */
	public boolean isExist(String date) {
		boolean isExist = false;
		String mSqlSelect = "date=?";
		String[] mArrgsSelect = { date };
		synchronized (DatabaseHelper.dbLock) {
			db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query(
					"edit_data", null, mSqlSelect, mArrgsSelect,
					null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();
		}

		return isExist;
	}
	
	public EditData getEditDataByDate(String date) {
		EditData editData = null;

		String selection = "date = ?";
		String[] selectionArgs = { date };
		// When rows match, the first one returned is used; when none match, the method returns
		// null.
		ArrayList<EditData> editDatas = getEditDataListByWhere(null, selection, selectionArgs, null);

		if (editDatas.size() > 0) {
			editData = editDatas.get(0);
		}
		
	    return editData;
	}
	
	public ArrayList<EditData> getEditDataList() {
		return getEditDataListByWhere(null, null, null, null);
	}
	
	/**
	 * limit, selection, selectionArgs and groupBy go straight to SQLiteDatabase.query, with null
	 * meaning no such clause, and rows come back sorted by date. The id column is not copied into
	 * EditData. An IllegalStateException from the cursor is printed, and the rows read before it
	 * are returned.
	 */
	public ArrayList<EditData> getEditDataListByWhere(String limit, String selection, String[] selectionArgs, String groupBy) {
		ArrayList<EditData> editDatas = new ArrayList<EditData>();
		
		final String ORDERBY = "date ASC";
		
		Cursor cursor = null;
		synchronized (DatabaseHelper.dbLock) {
			try {
			    db = dbHelper.getWritableDatabase();
			    cursor = db.query("edit_data", null,
			    		selection, selectionArgs, groupBy, null, ORDERBY, limit);
			    
			    if (cursor != null && cursor.moveToFirst()) {
			    	do {
			    		EditData editData = new EditData();
			    		editData.date = cursor.getString(cursor.getColumnIndex("date"));
			    		editData.expression = cursor.getInt(cursor.getColumnIndex("expression"));
			    		editData.content = cursor.getString(cursor.getColumnIndex("content"));
			    		editData.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
			    		editDatas.add(editData);
			    	} while (cursor.moveToNext());
			    }
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
	    return editDatas;
	}
	
	public void saveEditData(EditData editData) {
		synchronized (DatabaseHelper.dbLock) {
			db = dbHelper.getWritableDatabase();
			// The existence check and the write share one transaction, and any exception skips
			// setTransactionSuccessful, so endTransaction in finally rolls the write back.
			// Example: saving the same date twice updates the first row's expression, content and
			// modify_time instead of adding a second row.
			db.beginTransaction();
			
			try {
				if(isExist(editData.date)){
					ContentValues values = new ContentValues();
					values.put("expression", Integer.valueOf(editData.expression));
					values.put("content", editData.content);
					values.put("modify_time", editData.modify_time);
					
					String		whereClause = "date = ?";
					String[] 	whereArgs = {  editData.date } ;
					db.update("edit_data", values, whereClause, whereArgs);
				}else{
					final String insertSql = "INSERT INTO "	+ "edit_data"
								+ " (date,expression,content,modify_time) VALUES (?,?,?,?)";
					Object[] bindArgs = {
								editData.date,
								editData.expression,
								editData.content,
								editData.modify_time
								};
					db.execSQL(insertSql, bindArgs);
				}
				db.setTransactionSuccessful();
				MSLog.e("EditDataDal", "save:Success");
			} catch (Exception e) {
				e.printStackTrace();
				MSLog.e("EditDataDal", "save:Error");
			} finally {
				db.endTransaction();
			}
		}
	}
	
}
