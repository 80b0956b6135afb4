/*
 * Drives the bookshelf grid from two lists, the shelf books and the recommended books, which
 * rebuild flattens into a per-position type list read by getItemViewType and getItemCount. Book
 * rows come first, so a position below books.size() indexes books directly. Recommend rows start
 * one past books.size(), after the empty-shelf header. Holder clicks and long presses are routed
 * by type and edit mode to AdapterListener, while edit mode keeps a set of selected book ids that
 * toggle reports to SelectionListener. Reorders come from moveBook or, through ItemTouchCallback,
 * from onItemMove and onItemMoveEnd, and both paths save the order with BookRepository.saveOrder.
 */
package com.welvodor.breader.bookshelf.view.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.BookshelfRecommendModel;
import com.welvodor.breader.bookshelf.request.DeleteBookshelfTask;
import com.welvodor.breader.bookshelf.view.widget.OpenBookView;
import com.welvodor.breader.bookview.data.BookRepository;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 书架网格：书本格子、添加书籍格子；书架为空时为推荐书（标题行、推荐书、"更多推荐"行）；最后是阅读历史行。
 * 长按书本进入编辑模式（勾选删除、拖动排序）。类型 3 以上占满一行。
 */
public class BookshelfAdapter extends RecyclerView.Adapter<BookshelfAdapter.Holder> {

    /**
     * The values are ordered: types below TYPE_EMPTY use the grid cell layout and TYPE_EMPTY and
     * above use the full-row layout, as onCreateViewHolder decides.
     */
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_ADD = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_MORE = 4;
    public static final int TYPE_HISTORY = 5;

    public interface AdapterListener {
        void onItemOpen(View view, int position);

        void onItemLongPress(View view, int position);

        void onEditCancel();

        void onRecommendMore();

        void onAddBook();

        void onHistoryClick();

        void onBookClick(BookInfo item);
    }

    private final Activity activity;
    private final ItemTouchHelper touchHelper;
    private final SelectionListener selectionListener;
    private AdapterListener listener;

    /**
     * setBooks replaces this with a copy, so deletes and moves here change the copy and not the
     * caller's list.
     */
    private List<BookInfo> books = new ArrayList<>();
    /**
     * Grows across appendRecommend calls and is not cleared anywhere in this adapter; a book whose
     * id is already present is skipped.
     */
    private final List<BookInfo> recommends = new ArrayList<>();
    /**
     * Stores book ids, not positions, so a selection still points at the same books after a drag
     * or moveBook.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private boolean editMode;

    /** 每个位置的类型；书本在最前，位置与 books 下标相同 */
    private final List<Integer> types = new ArrayList<>();

    /**
     * Calling rebuild here gives even a shelf with no data its empty header, "more" row and
     * history row: types EMPTY, MORE, HISTORY.
     */
    public BookshelfAdapter(Activity activity, ItemTouchHelper touchHelper, SelectionListener selectionListener) {
        this.activity = activity;
        this.touchHelper = touchHelper;
        this.selectionListener = selectionListener;
        rebuild();
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /** 换成新的书架内容，并退出编辑模式 */
    public void setBooks(List<BookInfo> list) {
        books = new ArrayList<>(list);
        // A new shelf drops the selection, because the old ids may refer to books that are no
        // longer shown.
        editMode = false;
        selected.clear();
        rebuild();
    }

    /** 追加一页推荐书（已有的不重复） */
    public void appendRecommend(BookshelfRecommendModel model) {
        // Each incoming book is checked with a linear indexOf, so appending n books to m existing
        // ones costs about n*m id comparisons.
        for (BookInfo book : model.bookInfoList) {
            if (indexOf(recommends, book.getBookId()) < 0) {
                recommends.add(book);
            }
        }
        rebuild();
    }

    /**
     * Example: two books give BOOK, BOOK, ADD, HISTORY; an empty shelf with three recommends gives
     * EMPTY, RECOMMEND, RECOMMEND, RECOMMEND, MORE, HISTORY. notifyDataSetChanged is used because
     * both the count and the types can change.
     */
    private void rebuild() {
        types.clear();
        for (int i = 0; i < books.size(); i++) {
            types.add(TYPE_BOOK);
        }
        if (books.isEmpty()) {
            types.add(TYPE_EMPTY);
            for (int i = 0; i < recommends.size(); i++) {
                types.add(TYPE_RECOMMEND);
            }
            types.add(TYPE_MORE);
        } else {
            types.add(TYPE_ADD);
        }
        types.add(TYPE_HISTORY);
        notifyDataSetChanged();
    }

    /**
     * Ids come out in display order, comma-joined, for example "a,b,c".
     */
    public String getBookIds() {
        List<String> ids = new ArrayList<>();
        for (BookInfo book : books) {
            ids.add(book.getBookId());
        }
        return TextUtils.join(",", ids);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Unlike toggle, this does not call SelectionListener; the caller already knows it chose all.
     */
    public void selectAll() {
        for (BookInfo book : books) {
            selected.add(book.getBookId());
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** 删除选中的书（本地与服务器）并退出编辑模式 */
    public void deleteSelected() {
        // The removal must come before rebuild so the new type list counts only the remaining
        // books.
        removeSelected();
        editMode = false;
        rebuild();
    }

    /** 底部"删除"：删除选中的书，留在编辑模式；书架删空时退出编辑模式 */
    public void onBottomButtonClick() {
        // If the last book is removed, edit mode ends and onEditCancel tells the owner, since an
        // empty shelf shows only recommends and cannot be edited.
        removeSelected();
        if (books.isEmpty()) {
            editMode = false;
            rebuild();
            if (listener != null) {
                listener.onEditCancel();
            }
        } else {
            rebuild();
        }
    }

    /**
     * An empty selection returns early, so no repository delete or server task is made.
     */
    private void removeSelected() {
        if (selected.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // Walks from the end so each remove does not shift indices still to be visited. Inserting
        // at 0 puts the ids back in display order: books a, b, c with a and c selected give ids
        // [a, c].
        for (int i = books.size() - 1; i >= 0; i--) {
            if (selected.contains(books.get(i).getBookId())) {
                ids.add(0, books.remove(i).getBookId());
            }
        }
        selected.clear();
        // The local copy is deleted first, then the comma-joined ids are passed to
        // DeleteBookshelfTask, whose instance is not kept.
        BookRepository.getInstance().deleteBooks(ids);
        new DeleteBookshelfTask(TextUtils.join(",", ids));
    }

    /** 把 position 的书移到 target（打开的书排到最前），并保存顺序 */
    public void moveBook(int position, int target) {
        // Example: moveBook(3, 0) takes the fourth book to the front and shifts the first three
        // down by one.
        if (position == target || position < 0 || position >= books.size() || target >= books.size()) {
            return;
        }
        // The remove happens first, so target indexes the shortened list. That index is also the
        // book's final position.
        books.add(target, books.remove(position));
        notifyItemMoved(position, target);
        BookRepository.getInstance().saveOrder(books);
    }

    /** 拖动经过另一本书 */
    public void onItemMove(int from, int to) {
        // Rotating the sublist shifts the books between from and to. Example: books a, b, c, d
        // with from 1 and to 3 rotate [b, c, d] left to [c, d, b], giving a, c, d, b. No save
        // happens here; onItemMoveEnd saves once after the whole drag.
        if (to > from) {
            Collections.rotate(books.subList(from, to + 1), -1);
        } else {
            Collections.rotate(books.subList(to, from + 1), 1);
        }
        notifyItemMoved(from, to);
    }

    /** 拖动结束 */
    public void onItemMoveEnd() {
        BookRepository.getInstance().saveOrder(books);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every TYPE_BOOK, TYPE_RECOMMEND or TYPE_ADD position gets the grid cell; the rest get
        // the one-line row.
        int layout = viewType < TYPE_EMPTY ? R.layout.bk_bookshelf_item : R.layout.bk_bookshelf_row_item;
        return new Holder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_BOOK || type == TYPE_RECOMMEND) {
            // The extra -1 skips the EMPTY header row. Recommends only appear when books is empty,
            // so position 1 maps to recommends[0].
            BookInfo book = type == TYPE_BOOK ? books.get(position) : recommends.get(position - books.size() - 1);
            holder.nameView.setText(book.bookName);
            Glide.with(activity).load(book.bookCoverUrl).placeholder(R.mipmap.bk_book_cover_default).into(holder.coverView);
            // The check mark appears only in edit mode, and its selected state comes from the id
            // set, not from the position.
            holder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.checkView.setSelected(selected.contains(book.getBookId()));
        } else if (type == TYPE_ADD) {
            holder.nameView.setText(R.string.bookshelf_add_book);
            holder.coverView.setImageResource(R.mipmap.bk_bookshelf_add);
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.textView.setText(type == TYPE_EMPTY ? R.string.bookshelf_empty_recommend
                    : type == TYPE_MORE ? R.string.bookshelf_recommend_more : R.string.bookshelf_history);
        }
    }

    /**
     * Matching uses TextUtils.equals, so two null ids count as equal.
     */
    private static int indexOf(List<BookInfo> list, String bookId) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getBookId(), bookId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * getAdapterPosition is negative while the adapter has changes not yet laid out, so such taps
     * are dropped.
     */
    private void onClick(Holder holder) {
        int position = holder.getAdapterPosition();
        // With no listener set, nothing happens, not even an edit-mode toggle.
        if (position < 0 || listener == null) {
            return;
        }
        int type = getItemViewType(position);
        // In edit mode a book tap only toggles its check, and taps on every other row are ignored.
        if (type == TYPE_BOOK && editMode) {
            toggle(position);
        } else if (editMode) {
            return;
        } else if (type == TYPE_BOOK) {
            // The cover animation starts before the callbacks, so it is already running when the
            // owner opens the book.
            OpenBookView.open(activity, holder.coverView);
            listener.onItemOpen(holder.itemView, position);
            listener.onBookClick(books.get(position));
        } else if (type == TYPE_RECOMMEND) {
            listener.onBookClick(recommends.get(position - books.size() - 1));
        } else if (type == TYPE_ADD) {
            listener.onAddBook();
        } else if (type == TYPE_MORE) {
            listener.onRecommendMore();
        } else if (type == TYPE_HISTORY) {
            listener.onHistoryClick();
        }
    }

    /**
     * remove returns false when the id was absent, and only then is it added, so one call flips
     * the state.
     */
    private void toggle(int position) {
        String bookId = books.get(position).getBookId();
        if (!selected.remove(bookId)) {
            selected.add(bookId);
        }
        notifyItemChanged(position);
        // After each toggle the owner learns whether all books are now selected: 3 of 3 gives
        // onSelectAll, and any smaller count gives onDeselectAll.
        if (selected.size() == books.size()) {
            selectionListener.onSelectAll();
        } else {
            selectionListener.onDeselectAll();
        }
    }

    /**
     * Returns false for rows other than books, so the long press is not consumed there. On a book
     * it always starts a drag, whether or not edit mode was already on.
     */
    private boolean onLongClick(Holder holder) {
        int position = holder.getAdapterPosition();
        if (position < 0 || getItemViewType(position) != TYPE_BOOK) {
            return false;
        }
        if (!editMode) {
            editMode = true;
            // 带 payload 只刷新勾选框，不换掉正在拖动的 holder
            notifyItemRangeChanged(0, books.size(), "edit");
            if (listener != null) {
                listener.onItemLongPress(holder.itemView, position);
            }
        }
        // The adapter starts drags itself because ItemTouchCallback turns off long-press dragging.
        touchHelper.startDrag(holder);
        return true;
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        ImageView checkView;
        TextView textView;

        /**
         * onBindViewHolder reads the cover, name and check views only for grid types and the row
         * text only for row types. Each layout therefore needs only its own ids.
         */
        Holder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.history_scroll_iv);
            nameView = (TextView) itemView.findViewById(R.id.bookshelf_item_name);
            checkView = (ImageView) itemView.findViewById(R.id.bookshelf_item_check);
            textView = (TextView) itemView.findViewById(R.id.bookshelf_row_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookshelfAdapter.this.onClick(Holder.this);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return BookshelfAdapter.this.onLongClick(Holder.this);
                }
            });
        }
    }
}
