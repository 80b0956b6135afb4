/*
 * Shows one bookstore channel as a plain text list of book names that grows page by page.
 * onCreateView builds the list, resets the paging state and asks for the first page. Each scroll
 * that reaches the bottom asks for the next page, and requestBooks drops the call while a request
 * is in flight or after an empty page. The books list and the adapter are appended in the same
 * order, so a tapped row's position indexes straight into books.
 */
package com.welvodor.breader.bookstore.view.storetabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookstore.model.BookstoreChannelInfoModel;
import com.welvodor.breader.bookstore.request.ChannelInfoRequest;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城的一个频道页：频道的书（ChannelInfoRequest，按页加载，列表滚到底时加载下一页），点击打开书籍详情
 */
public class BookstoreSubFragment extends Fragment {

    private static final String KEY_CHANNEL_ID = "channelId";

    private final List<BookInfo> books = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /** 已加载的页数；返回空页后不再请求 */
    private int page;
    private boolean loading;
    private boolean ended;

    public static Fragment newInstance(String channelId) {
        BookstoreSubFragment fragment = new BookstoreSubFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the arguments set by newInstance; a fragment built any other way has no arguments to
     * read from.
     */
    public String getChannelId() {
        return getArguments().getString(KEY_CHANNEL_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for books because each adapter row was added together with
                // its BookInfo in requestBooks.
                Router.startBookDetail(books.get(position).getBookId(), "bookstore", "A2");
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen: first 10, visible 8 and total 18 gives 18
                // >= 18. The totalItemCount check stops an empty list from requesting, since the
                // first page comes from onCreateView. This runs on every scroll callback, so the
                // loading flag in requestBooks is what stops duplicate requests.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestBooks();
                }
            }
        });
        // A new adapter is made on each view creation, so the old books and paging state are reset
        // here to keep the two in step.
        books.clear();
        page = 0;
        ended = false;
        requestBooks();
        return listView;
    }

    private void requestBooks() {
        if (loading || ended) {
            return;
        }
        loading = true;
        // Asks for the page after the last one loaded, counting from 1. page only grows on
        // success, so after a failure the next scroll to the bottom retries the same page.
        new ChannelInfoRequest(getActivity(), getChannelId(), page + 1, true, null, new AdStubCallback() {
            @Override
            public void success(Object o) {
                BookstoreChannelInfoModel model = (BookstoreChannelInfoModel) o;
                loading = false;
                page++;
                // An empty page marks the channel as finished, and no more requests are made until
                // the view is created again.
                ended = model.bookInfoList.isEmpty();
                books.addAll(model.bookInfoList);
                for (BookInfo book : model.bookInfoList) {
                    adapter.add(book.bookName);
                }
            }

            @Override
            public void fail(String msg) {
                loading = false;
                LogUtil.log("channel " + getChannelId() + ": " + msg);
            }
        });
    }
}
