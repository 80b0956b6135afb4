/*
 * Keeps the local bookshelf as one JSON list of BookInfo in preferences, in shelf order. Every
 * operation reads the whole list, changes it and writes it back, with no copy held in memory.
 * Callbacks run synchronously on the caller's thread before the method returns. getInstance hands
 * out one shared instance, created on first use.
 */
package com.welvodor.breader.bookview.data;

import android.text.TextUtils;

import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 本地书架：书架上的书（含顺序）以 JSON 列表存在偏好设置里，重启后仍在
 */
public class BookRepository {

    private static final String KEY_BOOKSHELF = "KEY_LOCAL_BOOKSHELF";

    private static BookRepository instance;

    public interface BookLoadCallback {
        void onLoaded(Object object);
    }

    public static synchronized BookRepository getInstance() {
        if (instance == null) {
            instance = new BookRepository();
        }
        return instance;
    }

    /** 回调 List<BookInfo>，按书架顺序 */
    public void loadBookshelf(BookLoadCallback callback) {
        // callback must not be null here, unlike in addBook.
        callback.onLoaded(read());
    }

    /** 加到书架末尾；已在书架上的书不重复添加。回调添加后的书架 */
    public void addBook(BookInfo bookInfo, BookLoadCallback callback) {
        List<BookInfo> books = read();
        // Books are matched by id with TextUtils.equals, so two null ids also count as a match.
        // Nothing is written when the id is already on the shelf.
        if (indexOf(books, bookInfo.getBookId()) < 0) {
            books.add(bookInfo);
            write(books);
        }
        if (callback != null) {
            callback.onLoaded(books);
        }
    }

    /** 编辑模式删除 */
    public void deleteBooks(Collection<String> bookIds) {
        List<BookInfo> books = read();
        for (Iterator<BookInfo> it = books.iterator(); it.hasNext(); ) {
            if (bookIds.contains(it.next().getBookId())) {
                it.remove();
            }
        }
        // Written back even when no id matched.
        write(books);
    }

    /** 拖动排序等改变顺序后保存 */
    public void saveOrder(List<BookInfo> books) {
        // Replaces the stored list entirely with the given order, so any book left out of the list
        // is dropped from the shelf.
        write(new ArrayList<>(books));
    }

    private static int indexOf(List<BookInfo> books, String bookId) {
        for (int i = 0; i < books.size(); i++) {
            if (TextUtils.equals(books.get(i).getBookId(), bookId)) {
                return i;
            }
        }
        return -1;
    }

    private List<BookInfo> read() {
        String json = PreferenceUtil.getString(KEY_BOOKSHELF);
        // When nothing is stored, a new empty list is returned, so callers can add to it.
        return TextUtils.isEmpty(json) ? new ArrayList<BookInfo>() : JsonUtil.fromJsonList(json, BookInfo.class);
    }

    private void write(List<BookInfo> books) {
        PreferenceUtil.putString(KEY_BOOKSHELF, JsonUtil.toJson(books));
    }
}
