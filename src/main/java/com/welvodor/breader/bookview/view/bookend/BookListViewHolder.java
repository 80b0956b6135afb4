/*
 * Holds a RecyclerView row for a book-list card: a title, three book slots with dividers, and a
 * refresh control, all looked up once from the inflated layout. create inflates without attaching
 * to the container, as RecyclerView requires, and bindBooks fills the slots from book models. The
 * public fields let callers set the title, dividers and refresh action themselves.
 */
package com.welvodor.breader.bookview.view.bookend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;

import java.util.List;

/**
 * 书单卡片：标题、最多三本书（封面、书名、作者）、"换一换"
 */
public class BookListViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public View bookLayout1;
    public View bookLayout2;
    public View bookLayout3;
    public View divider2;
    public View divider3;
    public View refreshLayout;
    public ImageView refreshIcon;

    public static BookListViewHolder create(LayoutInflater inflater, ViewGroup container) {
        return new BookListViewHolder(inflater.inflate(R.layout.book_end_book_list_layout, container, false));
    }

    private BookListViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        bookLayout1 = itemView.findViewById(R.id.bookinfo_layout1);
        bookLayout2 = itemView.findViewById(R.id.bookinfo_layout2);
        bookLayout3 = itemView.findViewById(R.id.bookinfo_layout3);
        divider2 = itemView.findViewById(R.id.divider2);
        divider3 = itemView.findViewById(R.id.divider3);
        refreshLayout = itemView.findViewById(R.id.refresh_layout);
        refreshIcon = (ImageView) itemView.findViewById(R.id.iv_refresh);
    }

    /**
     * Fills slots in list order, up to three; extra books are ignored. Slots past the list size,
     * or with a null entry, keep whatever they showed before (two books leave slot 3 untouched).
     * Glide loads covers scoped to the activity and shows the placeholder while loading and on
     * error.
     */
    public void bindBooks(Activity activity, List<BookEndItemCellModel> books) {
        View[] layouts = {bookLayout1, bookLayout2, bookLayout3};
        for (int i = 0; i < layouts.length && i < books.size(); i++) {
            BookEndItemCellModel book = books.get(i);
            if (book == null) {
                continue;
            }
            Glide.with(activity).load(book.bookCoverUrl).placeholder(R.mipmap.placeholder_book_cover_vertical)
                    .error(R.mipmap.placeholder_book_cover_vertical).into((ImageView) layouts[i].findViewById(R.id.iv_cover));
            ((TextView) layouts[i].findViewById(R.id.tv_book_name)).setText(book.bookName);
            ((TextView) layouts[i].findViewById(R.id.tv_book_author)).setText(book.author);
        }
    }
}
