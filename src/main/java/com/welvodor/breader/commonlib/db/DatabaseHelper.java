/*
 * Opens the reader's SQLite database, whose single table takes its name and column definitions
 * from ChapterDirectoryDao. getInstance hands out one shared helper at schema version 1.
 */
package com.welvodor.breader.commonlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.colossus.common.AppContextHolder;

/**
 * 阅读器本地数据库（章节目录表）
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * 各DAO读写数据库时持有的锁
     */
    public static final Object LOCK = new Object();

    private static final String DB_NAME = "breader.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * 应用上下文换了（如重新创建Application）时重建
     */
    public static synchronized DatabaseHelper getInstance() {
        // Compares contexts by reference. A helper built for an older application context is
        // replaced, so a recreated Application gets a helper opened on its own context.
        if (instance == null || instance.context != AppContextHolder.context) {
            instance = new DatabaseHelper(AppContextHolder.context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the existing table and its rows if onCreate runs against a file that
        // already holds it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ChapterDirectoryDao.tableName + " (" + ChapterDirectoryDao.createTableSql + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
