/*
 * Maps rows of the downloadTask table to and from DownloadTaskInfo objects, using the key column
 * to find a task. Each instance takes the shared helper's writable database once, at construction.
 * Writes check for the key through hasTask and then insert or update, all under this instance's
 * lock, so calls through one DAO never interleave, while separate DAOs are not locked against each
 * other. Errors are logged and turned into null or false rather than thrown.
 */
package com.ak.a.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.ak.a.model.DownloadTaskInfo;
import com.ak.base.io.IoUtils;
import com.ak.base.log.ErrorLogger;

@SuppressWarnings({"ConstantConditions", "UnusedReturnValue", "WeakerAccess"})
public final class DownloadTaskDao {
    // This is null when the database could not be opened. Every method then catches the failure
    // and returns null or false.
    private final SQLiteDatabase db;

    // SQLiteOpenHelper hands back its cached database while it is open, so DAOs built one after
    // another share one connection.
    public DownloadTaskDao() {
        db = DownloadDbHelper.getInstance().getWritableDatabase();
    }

    // Where and args go to SQLite unchanged and all columns are selected; only the first matching
    // row is mapped, with no ordering, and null means no match or a failure.
    public synchronized DownloadTaskInfo query(String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.query("downloadTask", null,
                    where, args,
                    null, null, null);
            if (cursor.moveToNext()) {
                final DownloadTaskInfo task = new DownloadTaskInfo();
                // Columns are found by name, so their order in the table does not matter;
                // need_restart is not read back.
                task.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
                task.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                task.setMarkId(cursor.getString(cursor.getColumnIndex("mark_id")));
                task.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
                task.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                task.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                task.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
                task.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                task.setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")));
                task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                task.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                task.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                task.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                task.setExtra2(cursor.getString(cursor.getColumnIndex("extra_2")));
                task.setExtra3(cursor.getString(cursor.getColumnIndex("extra_3")));
                task.setExtra4(cursor.getString(cursor.getColumnIndex("extra_4")));
                task.setExtra5(cursor.getString(cursor.getColumnIndex("extra_5")));
                task.setAppMd5(cursor.getString(cursor.getColumnIndex("app_md5")));
                task.setKey(cursor.getString(cursor.getColumnIndex("key")));
                return task;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // Runs on every path, including the return from inside the try, so the cursor is
            // always released.
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    private synchronized boolean hasTask(String key) {
        Cursor cursor = null;
        try {
            ErrorLogger.log("checkTask key： " + key);
            cursor = db.query("downloadTask", null,
                    "key=?", new String[]{key},
                    null, null, null);
            // True as soon as one row has the key; a failed lookup returns false, so
            // insertIfAbsent then tries the insert and update reports failure.
            return cursor.moveToNext();
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return false;
    }


    // hasTask and insert share this instance's monitor, so two threads using the same DAO cannot
    // both insert one key; the table itself has no unique constraint on key. False means the key
    // was present or the insert failed.
    public synchronized boolean insertIfAbsent(@NonNull DownloadTaskInfo task) {
        if (hasTask(task.getKey())) {
            return false;
        }
        return insert(task);
    }


    private synchronized boolean insert(@NonNull DownloadTaskInfo task) {
        ContentValues values = toContentValues(task, false);
        // "url" is the column set to NULL if values were ever empty. insert returns -1 on failure,
        // which maps to false, as does a database that could not be opened.
        try {
            return db.insert("downloadTask", "url", values) != -1;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    // Needs an existing row with the task's key, then rewrites every column but url and task_id in
    // all rows with that key; true means at least one row changed.
    public synchronized boolean update(@NonNull DownloadTaskInfo task) {
        if (!hasTask(task.getKey())) {
            return false;
        }
        try {
            // For a stored task with key k whose status changes to 2, the values hold status 2 and
            // no url, so the stored url is kept.
            ContentValues values = toContentValues(task, true);
            return db.update("downloadTask", values,
                    "key=?", new String[]{task.getKey()}) > 0;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    // 返回删除的行数为0时,代表已经没有了
    public synchronized boolean deleteByKey(String key) {
        // Removes every row with this key, not just the first. A failure returns false.
        try {
            return db.delete("downloadTask",
                    "key=?", new String[]{key}) != 0;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        // The null check covers a database that never opened and isOpen one already closed; this
        // runs only when the garbage collector reclaims the DAO.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.finalize();
    }

    // task_id is never put, so an insert gets an id chosen by SQLite and an update keeps the old
    // one; url goes in only when isUpdate is false. The boolean need_restart is stored as 1 or 0.
    private static ContentValues toContentValues(DownloadTaskInfo task, boolean isUpdate) {
        final ContentValues values = new ContentValues();
        if (!isUpdate) {
            values.put("url", task.getUrl());
        }
        values.put("mark_id", task.getMarkId());
        values.put("mime_type", task.getMimeType());
        values.put("file_name", task.getFileName());
        values.put("file_path", task.getFilePath());
        values.put("file_size", task.getFileSize());
        values.put("start_time", task.getStartTime());
        values.put("finish_time", task.getFinishTime());
        values.put("status", task.getStatus());
        values.put("need_restart", task.isNeedRestart());
        values.put("package_name", task.getPackageName());
        values.put("tag", task.getTag());
        values.put("extra", task.getExtra());
        values.put("extra_2", task.getExtra2());
        values.put("extra_3", task.getExtra3());
        values.put("extra_4", task.getExtra4());
        values.put("extra_5", task.getExtra5());
        values.put("app_md5", task.getAppMd5());
        values.put("key", task.getKey());
        return values;
    }
}
