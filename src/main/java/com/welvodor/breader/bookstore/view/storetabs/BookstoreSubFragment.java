package com.welvodor.breader.bookstore.view.storetabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 书城的一个频道页：频道的书（ChannelInfoRequest），点击打开书籍详情
 */
public class BookstoreSubFragment extends Fragment {

    private static final String KEY_CHANNEL_ID = "channelId";

    private final List<BookInfo> books = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static Fragment newInstance(String channelId) {
        BookstoreSubFragment fragment = new BookstoreSubFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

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
                Router.startBookDetail(books.get(position).getBookId(), "bookstore", "A2");
            }
        });
        requestBooks();
        return listView;
    }

    private void requestBooks() {
        new ChannelInfoRequest(getActivity(), getChannelId(), 1, true, null, new AdStubCallback() {
            @Override
            public void success(Object o) {
                BookstoreChannelInfoModel model = (BookstoreChannelInfoModel) o;
                books.clear();
                books.addAll(model.bookInfoList);
                adapter.clear();
                for (BookInfo book : books) {
                    adapter.add(book.bookName);
                }
            }

            @Override
            public void fail(String msg) {
                LogUtil.log("channel " + getChannelId() + ": " + msg);
            }
        });
    }
}
