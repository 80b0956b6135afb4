/*
 * One recommendation row at the end of a book: its type, title, the books it shows, and whether it
 * can rotate.
 */
package com.welvodor.breader.bookview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书末推荐的一行：type 0 横幅, 6 三本封面, 7 书单卡片
 */
public class BookEndItemModel {
    public int type;
    public String title;
    public List<BookEndItemCellModel> contentList = new ArrayList<>();
    /**
     * 显示"换一换"
     */
    public boolean isChange;
}
