/*
 * Stores push-notification ids in the notification_data table with a read flag, where 1 means
 * read, and answers whether an id is read or present and how many rows or unread rows there are.
 * Every method takes DatabaseHelper.dbLock before touching the database and fetches the database
 * from the shared DatabaseHelper into the db field each time. insertNotification and
 * setNotificationRead both ask isExist first and then write inside a transaction. As a result,
 * inserts never add a second row for an id, and updates for unknown ids change nothing.
 */
package com.solroro.thepalacemuseumdaily.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evlalor.common.utils.MSLog;

public class NotificationDataDal {

    /**
     * Singleton helper, so close() below closes it for all of its users, not only this object.
     */
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    private SQLiteDatabase db;

    public void close() {
        // Holds the same lock as every query here, so the helper is not closed while another
        // thread is in the middle of a query; a SQLException is printed and swallowed.
        synchronized (DatabaseHelper.dbLock) {
            try {
                dbHelper.close();
            } catch (SQLException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * 推送通知是否设置为已读
     *
     * @param notificationId
     *            推送通知ID
     * @return 是否为已读
     */
    public boolean isRead(String notificationId) {
        // Stays false when no row matches the id or when the query throws IllegalStateException.
        boolean read = false;
        String selection = "id=?";
        String[] selectionArgs = { notificationId };

        synchronized (DatabaseHelper.dbLock) {

            Cursor cursor = null;

            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("notification_data",
                        new String[] { "read" }, selection, selectionArgs, null,
                        null, null, null);
                // moveToFirst returns false on an empty result; if the id appears more than once,
                // only the first row is read.
                if (cursor != null && cursor.moveToFirst()) {
                    // Any stored value other than 1 counts as unread, e.g. 0 gives false.
                    read = (1 == cursor.getInt(cursor.getColumnIndex("read")));
                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            finally {
                // Closed in finally so the cursor is released even when the query or getInt
                // throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return read;
    }

    /**
     * 获得未读的推送通知条数
     */
    public int getUnreadCount() {
        int read = 0;
        // Rows whose read column is NULL do not satisfy read=0 in SQL and are not counted.
        String selection = "read=0";
        synchronized (DatabaseHelper.dbLock) {

            Cursor cursor = null;

            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("notification_data",
                        new String[] { "count(*)"}, selection, null, null,
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // 唯一的一列即 count(*)
                    read = cursor.getInt(0);
                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return read;
    }

    /**
     * 获得推送通知条数
     */
    public int getNotificationCount() {
        // Counts every row whatever its read flag, and stays 0 if the query throws
        // IllegalStateException.
        int read = 0;
        synchronized (DatabaseHelper.dbLock) {

            Cursor cursor = null;

            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("notification_data",
                        new String[] { "count(*)"}, null, null, null,
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // 唯一的一列即 count(*)
                    read = cursor.getInt(0);
                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return read;
    }

    /**
     * 判断是否有该推送通知的标记
     *
     * @param notificationId
     *            推送通知ID
     * @return 是否存在标记
     */
    public boolean isExist(String notificationId) {
        boolean read = true;
        String selection = "id=?";
        String[] selectionArgs = { notificationId };

        synchronized (DatabaseHelper.dbLock) {
            db = dbHelper.getReadableDatabase();

            Cursor cursor = db.query("notification_data",
                    null, selection, selectionArgs, null, null, null);
            // True as soon as one matching row exists; every column is selected but none is read.
            if (cursor != null && cursor.moveToNext()) {
                read = true;
            } else {
                read = false;
            }
            cursor.close();
        }

        return read;
    }

    /**
     * 设置推送通知为已读
     *
     * @param notificationId
     *            推送通知ID
     */
    public void setNotificationRead(String notificationId) {
        // synchronized is reentrant, so the nested isExist call re-enters dbLock instead of
        // blocking on it.
        synchronized (DatabaseHelper.dbLock) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                // An unknown id is neither inserted nor reported, and the transaction still
                // commits with no change.
                if (isExist(notificationId)) {
                    ContentValues values = new ContentValues();
                    values.put("read", 1);


                    String where = "id = ?";
                    String[] whereValue = { notificationId };

                    db.update("notification_data", values,
                            where, whereValue);
                }

                // Without this call endTransaction rolls back; if update throws, this line is
                // skipped and the row stays unchanged.
                db.setTransactionSuccessful();

                MSLog.e("NotificationDataDal", "setNotificationRead:Success");
            } catch (Exception e) {
                e.printStackTrace();
                MSLog.e("NotificationDataDal", "setNotificationRead:Error");
            } finally {
                // Runs on success and failure alike, committing or rolling back the transaction
                // begun above.
                db.endTransaction();
            }

        }
    }

    /**
     * 插入推送通知ID
     *
     * @param notificationId
     *            推送通知ID
     */
    public void insertNotification(String notificationId) {
        String sql = "";

        synchronized (DatabaseHelper.dbLock) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                StringBuilder builder = new StringBuilder();

                // The check and the insert happen while dbLock is held, so two callers that use
                // this lock cannot both insert the same id.
                if (!isExist(notificationId)) {
                    // The id is bound to the ? placeholder rather than placed in the SQL text;
                    // only the id column is given, so the other columns take the table's defaults.
                    sql = builder.append("INSERT INTO ")
                            .append("notification_data")
                            .append(" (id) VALUES (?)").toString();
                    db.execSQL(sql, new Object[] { notificationId });
                }

                db.setTransactionSuccessful();

                MSLog.e("NotificationDataDal", "insertNotification:Success");
            } catch (Exception e) {
                e.printStackTrace();
                MSLog.e("NotificationDataDal", "insertNotification:Error");
            } finally {
                db.endTransaction();
            }

        }
    }
}
