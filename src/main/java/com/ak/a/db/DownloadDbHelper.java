/*
 * Opens the SQLite database that holds download tasks, at a fixed file under the storage root's
 * torch/db folder, through one lazily built helper shared by the process. getInstance builds the
 * path, creates a missing directory and logs each step. The database opens later, on the first
 * getter call, when SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade against version 3,
 * then onOpen. Both getters turn any open failure into a logged null, so every caller has to
 * handle null.
 */
package com.ak.a.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ak.download.DownloadConfig;
import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.StorageUtils;

import java.io.File;

public final class DownloadDbHelper extends SQLiteOpenHelper {
    // 单例模式
    private static DownloadDbHelper instance;

    private DownloadDbHelper(String dbPath) {
        // Passing the absolute path as the name puts the file there instead of in the app's own
        // database folder; version 3 is the schema onCreate writes.
        super(AppContext.getContext(), dbPath, null, 3);
    }

    /**
     * Synchronized so two threads that both see a null instance cannot build two helpers for the
     * same file.
     */
    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null) {
            // The root is joined by plain concatenation, so it must end with a separator for
            // torch/db to become a subfolder of it.
            final File dbFile = new File(StorageUtils.getRootDir() + "torch/db/" + DownloadConfig.DB_NAME);
            // 确保目录存在
            File parentFile = dbFile.getParentFile();
            if (parentFile == null) {
                ErrorLogger.log("AKDownloadDBHelper parentFile is null");
                parentFile = new File(StorageUtils.getRootDir() + "torch/db/");
            }
            if (!parentFile.exists()) {
                // The mkdirs result is only logged; if it fails the helper is still built and the
                // failure shows up later as a null database from a getter.
                final boolean mkdirs = parentFile.mkdirs();
                ErrorLogger.log("AKDownloadDBHelper parentFile not exists:" + parentFile.getAbsolutePath() + " ,mk:" + mkdirs);
            }
            final String dbPath = dbFile.getAbsolutePath();
            ErrorLogger.log("AKDownloadDBHelper dbPath:" + dbPath);
            instance = new DownloadDbHelper(dbPath);
        }
        return instance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // WAL lets reads proceed while a write is in progress. API 16+ sets the helper-level
        // switch for later opens and enables it on this one (the helper does not hold it yet), API
        // 11–15 enables it on the open database, and older versions keep the default journal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
            db.enableWriteAheadLogging();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging(); //启用WAL功能
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadTask(" +
                "task_id integer PRIMARY KEY," +
                "mark_id text," +
                "url text," +
                "mime_type text," +
                "file_name text," +
                "file_path text," +
                "file_size integer," +
                "start_time integer," +
                "finish_time integer," +
                "status integer," +
                "need_restart integer," +
                "package_name text," +
                "extra text," +
                "extra_2 text," +
                "extra_3 text," +
                "extra_4 text," +
                "extra_5 text," +
                "app_md5 text," +
                "key text," +
                "tag text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases have no break, so they fall through: a version 1 file gets the five new
        // columns, the key backfill and app_md5, while a version 2 file gets only app_md5.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE downloadTask ADD extra_2 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_3 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_4 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_5 text;");
                db.execSQL("ALTER TABLE downloadTask ADD key text;");

                // Old rows get key as url followed directly by file_path, e.g. url x and path y
                // give xy; if either is NULL, SQLite's || yields NULL and so does the key.
                db.execSQL("UPDATE downloadTask SET key=url||file_path;");
            case 2:
                db.execSQL("ALTER TABLE downloadTask ADD app_md5 text;");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file at any version above 3 loses all stored tasks; onCreate then rebuilds the current
        // table empty.
        db.execSQL("DROP TABLE IF EXISTS downloadTask;");
        onCreate(db);
    }

    /**
     * 获取数据库，打开失败时返回 null
     */
    @Nullable
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * 获取数据库，打开失败时返回 null
     */
    @Nullable
    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }
}
