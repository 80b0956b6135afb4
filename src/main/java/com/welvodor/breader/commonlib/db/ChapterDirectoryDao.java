/*
 * Stores each book's chapter directory in the t_directory SQLite table, with rows looked up by
 * bookId and chapter number and an isAd text flag marking ad rows. Each method that touches the
 * database takes DatabaseHelper.LOCK, gets the writable database from DatabaseHelper, runs its SQL
 * in a transaction and closes the database through closeDatabase in a finally block, so calls
 * sharing that lock run one at a time. saveChapters uses chapterExists to choose between insert
 * and optional update, getChapter reads one row back, and clearAdFlag and deleteAdChapters handle
 * ad rows per book. Errors are printed and swallowed, showing up only as a false or null result or
 * a silent no-op.
 */
package com.welvodor.breader.commonlib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

// 存储章节目录
@NBSInstrumented
public class ChapterDirectoryDao {

    public static String tableName = "t_directory";
    /**
     * Holds only the column list for t_directory, not a full CREATE TABLE statement, so whatever
     * creates the table must supply the keyword and table name. chapterNum, timestamp and isAd are
     * text columns; isAd stores "true" or "false" as written by String.valueOf, and username is
     * never written by this class.
     */
    public static String createTableSql = "_id"
            + " integer primary key autoincrement,"
            + "bookId"
            + " varchar(200),"
            + "chapterId"
            + " varchar(200),"
            + "chapterNum"
            + " varchar(200),"
            + "chapterName"
            + " varchar(200),"
            + "chapterAbsoluteOffset"
            + " integer(11),"
            + "chapterUrl"
            + " varchar(200),"
            + "timestamp"
            + " varchar(200),"
            + "username"
            + " varchar(200),"
            + "isAd"
            + " varchar(200)";

    // 保存一章
    public boolean saveChapter(ChapterInfo chapterInfo, boolean updateExsitsChapter) {
        // Wraps the chapter in a one-element list so a single save follows the same lock,
        // transaction and existence rules as a batch.
        List<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
        chapterInfos.add(chapterInfo);
        return saveChapters(chapterInfos, updateExsitsChapter);
    }

    // 保存多个章节
    // updateExsitsChapter为true时，更新已存在的章节
    public boolean saveChapters(List<ChapterInfo> chapterInfos,
                                boolean updateExsitsChapter) {
        boolean saved = false;
        synchronized (DatabaseHelper.LOCK) {
            // A null or empty list returns false without opening the database.
            if (chapterInfos == null || chapterInfos.size() == 0) {
                return false;
            }
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                // Set only after every row has been written; if any row throws, the catch leaves
                // it false and endTransaction rolls back the whole batch, so the save is all or
                // nothing.
                boolean committed = false;
                try {
                    ChapterInfo chapter;
                    // Values bind by position, so the chapter number lands in the chapterId column
                    // and the chapter id in the chapterNum column; chapterExists, the update and
                    // getChapter all rely on this same layout.
                    String insertSql = "INSERT INTO "
                            + tableName
                            + "("
                            + "bookId"
                            + ", "
                            + "chapterId"
                            + ","
                            + "chapterNum"
                            + ","
                            + "chapterName"
                            + ","
                            + "chapterAbsoluteOffset"
                            + ","
                            + "chapterUrl"
                            + ","
                            + "timestamp" + "," + "isAd"
                            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

                    // Mirrors the insert layout: chapterNum is set from the chapter id, and the
                    // row is matched by bookId plus the chapter number held in chapterId.
                    String updateSql = "UPDATE "
                            + tableName
                            + " SET "
                            + "chapterName"
                            + "=?,"
                            + "chapterAbsoluteOffset"
                            + "=?,"
                            + "chapterUrl"
                            + "=?,"
                            + "timestamp"
                            + "=?,"
                            + "chapterNum"
                            + "=?,"
                            + "isAd" + "=? " + "WHERE "
                            + "bookId" + "=? and "
                            + "chapterId" + "=?";
                    for (int i = 0; i < chapterInfos.size(); i++) {
                        chapter = chapterInfos.get(i);
                        // Looks the row up by book and chapter number; the same connection sees
                        // its own uncommitted inserts, so a number repeated within one batch is
                        // inserted once and then treated as existing.
                        if (chapterExists(db, chapter.getBookID(),
                                chapter.getChapterNum() + "")) {
                            // 已存在的章节
                            if (updateExsitsChapter) {
                                NBSSQLiteInstrumentation.execSQL(db,updateSql, new Object[] {
                                                chapter.getChapterName(),
                                                chapter.getBookOffset(),
                                                chapter.getChapterUrl(),
                                                chapter.getTimestamp(), chapter.getChapterId(),
                                                String.valueOf(chapter.isAd()),
                                                chapter.getBookID(), chapter.getChapterNum() });
                            }
                            // Existing rows are never inserted again; with updateExsitsChapter
                            // false they stay unchanged but still count toward a successful save.
                            continue;
                        }
                        NBSSQLiteInstrumentation.execSQL(db,insertSql, new Object[] { chapter.getBookID(),
                                        chapter.getChapterNum(), chapter.getChapterId(),
                                        chapter.getChapterName(), chapter.getBookOffset(),
                                        chapter.getChapterUrl(), chapter.getTimestamp(),
                                        String.valueOf(chapter.isAd()) });
                    }
                    db.setTransactionSuccessful();
                    committed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction commits only when setTransactionSuccessful was reached, and
                    // rolls back otherwise.
                    db.endTransaction();
                }
                // If opening the database or ending the transaction throws, this assignment is
                // skipped and the method returns false.
                saved = committed;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed after every call, and the next call gets it again from
                // DatabaseHelper.
                closeDatabase(db);
            }
        }
        return saved;
    }

    // 判断章节是否存在
    private boolean chapterExists(SQLiteDatabase db, String bookId,
                                  String chapterId) {
        // Runs on the caller's open database, inside its lock and transaction, and never closes
        // it.
        Cursor cursor = null;
        try {
            // count(*) always yields exactly one row, so existence is decided by the count value,
            // not by the cursor's row count.
            String sql = "SELECT count(*) FROM " + tableName
                    + " where " + "bookId" + "=? and "
                    + "chapterId" + "=?";
            String[] selectionArgs = {bookId, chapterId};
            cursor = NBSSQLiteInstrumentation.rawQuery (db,sql,selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long count = cursor.getLong(0);
                cursor.close();
                if (count > 0) {
                    return true;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a zero count or any query error, either of which makes saveChapters insert
        // the chapter.
        return false;
    }

    // 查询章节
    public ChapterInfo getChapter(String bookId, int chapterNum) {
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String sql = "SELECT " + "chapterId" + ","
                    + "chapterNum" + "," + "chapterName"
                    + "," + "chapterAbsoluteOffset" + ","
                    + "chapterUrl" + "," + "timestamp"
                    + "," + "isAd" + " FROM " + tableName
                    + " where " + "bookId" + "=? and "
                    + "chapterId" + "=?";
            // The chapter number is passed as text and matched against the chapterId column, where
            // saveChapters stores it.
            String[] selectionArgs = {bookId, "" + chapterNum};
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db,sql,selectionArgs);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the first matching row is read if several exist.
                    cursor.moveToFirst();
                    ChapterInfo chapterInfo = new ChapterInfo();
                    chapterInfo.setBookID(bookId);
                    // Column 0 is the chapterId column, which holds the number; it is trimmed and
                    // parsed, and non-numeric text throws into the outer catch so the method
                    // returns null.
                    chapterInfo.setChapterNum(Integer.valueOf(cursor.getString(0).trim()));
                    chapterInfo.setChapterId(cursor.getString(1));
                    chapterInfo.setChapterName(cursor.getString(2));
                    // The offset is read as text and parsed; a null value likewise throws and ends
                    // in a null result for the whole chapter.
                    chapterInfo.setBookOffset(Integer.valueOf(cursor.getString(3)));
                    chapterInfo.setChapterUrl(cursor.getString(4));
                    chapterInfo.setTimestamp(cursor.getString(5));
                    // Boolean.valueOf is true only for "true" ignoring case, so null or any other
                    // text reads as a normal chapter.
                    chapterInfo.setIsAd(Boolean.valueOf(cursor.getString(6)));
                    cursor.close();
                    return chapterInfo;
                } else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
        // Reached when no row matches or any step failed.
        return null;
    }

    // 删除图书的所有目录
    public void deleteByBookId(String bookId) {
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            // Removes every row of the book, ad rows included; a bookId with no rows is a no-op.
            String sql = "DELETE FROM " + tableName + " WHERE "
                    + "bookId" + "=?";
            Object[] objects = {bookId};
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    NBSSQLiteInstrumentation.execSQL(db,sql, objects);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * 清除章节数据库表中所有的广告标记
     * @param bookId 图书ID
     */
    public void clearAdFlag(final String bookId) {
        synchronized(DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            // Resets isAd to "false" on every row of the book while keeping the rows, unlike
            // deleteAdChapters.
            String updateSql = "UPDATE " + tableName + " SET " +
                    "isAd" + "=? WHERE " + "bookId" + "=?";
            Object[] objects = {"false" , bookId};
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    NBSSQLiteInstrumentation.execSQL(db,updateSql, objects);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * 删除所有广告章节
     * @param bookId 图书ID
     */
    public void deleteAdChapters(final String bookId) {
        synchronized(DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            // Matches the exact text "true", the form String.valueOf writes for ad chapters in
            // saveChapters.
            String sql = "DELETE FROM " + tableName + " WHERE " + "bookId"
                    + "=? and "+ "isAd" + "=? ";
            Object[] objects = {bookId , "true"};
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    NBSSQLiteInstrumentation.execSQL(db,sql, objects);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    public void closeDatabase(SQLiteDatabase database) {
        // Accepts null because a failure in getWritableDatabase leaves the callers' db unassigned;
        // errors while closing are printed and ignored.
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
            }
        }
    }
}
