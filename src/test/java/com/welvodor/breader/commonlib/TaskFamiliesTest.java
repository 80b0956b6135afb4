/*
 * Exercises each family of request tasks (bookshelf, bookstore, operations and gifts, payment and
 * ad config) against the AppRunner server, then reads the server's State to confirm each change.
 * setUp registers a new guest with AutoRegisterTask, so no test sees another's records. Helpers
 * wrap the callback pattern: run starts a task and waits, ok asserts success and returns the data,
 * and fails asserts a non-empty failure message and returns it. sent waits for the server's count
 * of requests to a path to grow, for tasks that take no callback. me looks up the caller's server
 * record from the same cookies the app sends.
 */
package com.welvodor.breader.commonlib;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.TestCallback;
import com.welvodor.breader.bookshelf.model.*;
import com.welvodor.breader.bookshelf.request.*;
import com.welvodor.breader.bookstore.model.*;
import com.welvodor.breader.bookstore.request.*;
import com.welvodor.breader.commonlib.advertisement.config.*;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.model.*;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.*;
import com.welvodor.breader.commonlib.request.login.*;
import com.welvodor.breader.commonlib.request.misc.*;
import com.welvodor.breader.commonlib.request.pay.*;
import com.welvodor.breader.network.BookListTask;
import com.welvodor.breader.view.BKHomeActivity;

import java.util.*;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;

/** Each family of request tasks against the replacement server; state changes show in later reads. Each test runs as a new guest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class TaskFamiliesTest {

    private BKHomeActivity home;
    private State state;

    /** Also hears AssociativeSearchRequest's retry and ThirdLoginTask's 181, kept as a failure "181:<bound phone>". */
    static class Callback extends TestCallback implements ThirdLoginTask.ThirdLoginListener, AssociativeSearchRequest.RetryListener {
        @Override
        public void onBindRequired(String msg) {
            failure = "181:" + msg;
        }
    }

    @Before
    public void setUp() {
        home = AppRunner.launch();
        state = AppRunner.server().state();
        // Comparing the guest name before and after shows AutoRegisterTask replaced the stored
        // guest.
        String launched = UserInfoStore.getGuestName();
        ok(cb -> new AutoRegisterTask(home, 1, cb));
        assertNotEquals(launched, UserInfoStore.getGuestName());
    }

    private Callback run(Consumer<Callback> start) {
        Callback cb = new Callback();
        start.accept(cb);
        AppRunner.waitFor(cb::done);
        return cb;
    }

    @SuppressWarnings("unchecked")
    private <T> T ok(Consumer<Callback> start) {
        Callback cb = run(start);
        assertTrue(cb.failure, cb.succeeded);
        return (T) cb.data;
    }

    /**
     * type.cast checks at once, for calls whose result is used inline where inference has no
     * target type.
     */
    private <T> T ok(Class<T> type, Consumer<Callback> start) {
        return type.cast(ok(start));
    }

    private String fails(Consumer<Callback> start) {
        Callback cb = run(start);
        assertFalse(cb.succeeded);
        assertFalse(cb.failure.isEmpty());
        return cb.failure;
    }

    /** Fire-and-forget tasks: waits until the server has handled one more request to the path. */
    private void sent(String path, Runnable start) {
        // Counting before the start means an earlier request to the same path cannot satisfy the
        // wait.
        int before = count(path);
        start.run();
        AppRunner.waitFor(() -> count(path) > before);
    }

    private int count(String path) {
        int n = 0;
        synchronized (state) {
            for (String[] r : state.requests) n += r[0].equals(path) ? 1 : 0;
        }
        return n;
    }

    /** The server's record of the caller (session, else guest). */
    private State.User me() {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("sessionid", UserInfoStore.getSessionKey());
        cookies.put("vId", UserInfoStore.getGuestName());
        synchronized (state) {
            // Read under the state lock, like every access to State here.
            return state.who(cookies);
        }
    }

    private static List<String> ids(List<BookInfo> books) {
        List<String> ids = new ArrayList<>();
        for (BookInfo b : books) ids.add(b.getBookId());
        return ids;
    }

    /** The server shelf as BookUpdateTask reports it (no ids: the caller's shelf). */
    private List<String> shelf() {
        List<String> ids = new ArrayList<>();
        // Null ids ask for the caller's whole shelf; the explicit type witness is needed because a
        // for-each gives ok no target type.
        for (BookUpdateInfo info : this.<List<BookUpdateInfo>>ok(cb -> new BookUpdateTask(home, null, cb))) ids.add(info.bookId);
        return ids;
    }

    @Test
    public void bookshelfTasksChangeTheServerShelf() {
        List<String> preset = state.catalog.presetBookIds;
        // The first push returns the preset books in order and a second push none, so the push is
        // given once and the preset books are then the shelf.
        BookshelfPushRecommendModel push = ok(cb -> new BookshelfPushRecommendTask(home, cb));
        assertEquals(preset, ids(push.bookInfoList));
        BookInfo first = push.bookInfoList.get(0);
        assertTrue(first.bookName.length() > 0 && first.chapterTotalNum > 0 && first.bookCoverUrl.startsWith("http"));
        assertTrue(ok(BookshelfPushRecommendModel.class, cb -> new BookshelfPushRecommendTask(home, cb)).bookInfoList.isEmpty());
        assertEquals(preset, shelf());

        // recommendations leave out shelf books and page to []
        List<String> recommended = new ArrayList<>();
        for (int page = 1; ; page++) {
            // A fresh copy per loop, because the lambda cannot capture the changing page variable.
            final int p = page;
            List<BookInfo> books = ok(BookshelfRecommendModel.class, cb -> new BookshelfRecommendListTask(home, p, cb)).bookInfoList;
            if (books.isEmpty()) break;
            recommended.addAll(ids(books));
        }
        assertTrue(Collections.disjoint(preset, recommended));
        // Shelf and distinct recommendations must cover the whole catalogue; for example 3 preset
        // books plus 7 recommended gives 10.
        assertEquals(state.catalog.books.size(), preset.size() + new HashSet<>(recommended).size());

        String added = recommended.get(0);
        // Adding moves the book onto the shelf and out of the recommendations.
        assertTrue(ids(ok(AddBookshelfModel.class, cb -> new AddBookshelfTask(home, singletonList(added), cb)).bookInfoList).contains(added));
        assertFalse(ids(ok(BookshelfRecommendModel.class, cb -> new BookshelfRecommendListTask(home, 1, cb)).bookInfoList).contains(added));
        sent("/api/bookshelf/delete", () -> new DeleteBookshelfTask(preset.get(0)));
        assertFalse(shelf().contains(preset.get(0)));
        // Delete and update take no callback, so sent waits on the server; after update with one
        // id, exactly that id is on the shelf.
        sent("/api/bookshelf/update", () -> new UpdateBookshelfTask(added));
        assertEquals(singletonList(added), shelf());

        synchronized (state) {
            // History is written straight into the caller's record (chapter 2, now), and the
            // history task must return it.
            me().history.put(added, new State.History(2, System.currentTimeMillis()));
        }
        HistoryModel history = ok(cb -> new BookshelfHistoryTask(home, "A1", cb, 1));
        assertEquals(singletonList(added), ids(history.historyList));
        assertEquals(2, history.historyList.get(0).getChapterNum());
        ok(cb -> new DeleteHistoryTask(home, added, cb));
        assertTrue(ok(HistoryModel.class, cb -> new BookshelfHistoryTask(home, "A1", cb, 1)).historyList.isEmpty());
        // Id "0" is not in the catalogue, so adding it is refused with the server's message.
        assertEquals("书籍不存在", fails(cb -> new AddBookshelfTask(home, singletonList("0"), cb)));
    }

    @Test
    public void bookstoreTasksAnswerFromTheCatalogue() throws Exception {
        ChannelEntity channel = ok(BookstoreChannelModel.class, cb -> new ChannelListRequest(home, cb)).channelList.get(1);
        BookstoreChannelInfoModel page = ok(cb -> new ChannelInfoRequest(home, channel.getId(), 1, true, null, cb));
        String seen = page.bookInfoList.get(0).getBookId();
        // books already seen (changeInfoList) go last
        assertNotEquals(seen, ok(BookstoreChannelInfoModel.class, cb -> new ChannelInfoRequest(home, channel.getId(), 1, false, seen, cb)).bookInfoList.get(0).getBookId());

        // Search, hot search and associative search must each answer from the catalogue.
        assertEquals("雾港侦探社", ok(SearchResultModel.class, cb -> new SearchRequest(home, "雾港", 1, "", "A1", cb)).bookInfoList.get(0).bookName);
        assertTrue(Arrays.asList(ok(String[].class, cb -> new HotSearchRequest(home, cb))).contains("雾港"));
        assertEquals("星河渡口", ok(SearchResultModel.class, cb -> new AssociativeSearchRequest(home, "星", 1, "", "A1", cb)).bookInfoList.get(0).bookName);

        // book lists chosen by the id key present
        assertEquals(state.catalog.bookLists.get(0).bookIds, ids(ok(BookListModel.class, cb -> BookListRequest.byBookListId(home, "A1", cb, "l1", 1)).bookInfoList));
        for (BookInfo b : ok(BookListModel.class, cb -> BookListRequest.byRankingId(home, "A1", cb, "r2", 1)).bookInfoList) assertFalse(b.isSerial);
        assertFalse(ids(ok(BookListModel.class, cb -> BookListRequest.byChannelSubType(home, "A1", null, cb, 0, "1001", 1)).bookInfoList).contains("1001"));

        // a comment, then a reply to it, stored
        String commentId = ok(JSONObject.class, cb -> new CommentTask(home, "1001", "好看", cb)).getString("commentId");
        ok(cb -> new ReplyTask(home, commentId, "同感", cb));
        List<String> replies = new ArrayList<>();
        synchronized (state) {
            for (State.Comment c : state.comments) if (c.commentId.equals(commentId)) replies.add(c.replies.get(0).content);
        }
        assertEquals(singletonList("同感"), replies);
        assertEquals("请输入搜索关键词", fails(cb -> new SearchRequest(home, "", 1, "", "A1", cb)));
    }

    @Test
    public void operationGiftsAreGivenOnce() throws Exception {
        // Events are given once per user: the first call returns some, the second none.
        assertFalse(ok(OperationEventModel.class, cb -> new EventDialogTask(cb)).eventList.isEmpty());
        assertTrue(ok(OperationEventModel.class, cb -> new EventDialogTask(cb)).eventList.isEmpty());
        int scrolls = me().scrolls;
        NewUserActivityModel newUser = ok(cb -> new RecommendNewUserTask(cb));
        assertTrue(newUser.picUrl.startsWith("http") && newUser.message.length() > 0);
        // Scrolls rise by exactly the catalogue's new-user amount, and a second claim fails.
        assertEquals(scrolls + state.catalog.newUserRecommend.get("scrolls").getAsInt(), me().scrolls);
        fails(cb -> new RecommendNewUserTask(cb));

        // Status is 1 before the gift and 0 after it; a second claim fails, and scrolls rise only
        // once.
        assertEquals(1, ok(UserInfo.class, cb -> new UserInfoTask(cb)).incentiveVideoInfo.status);
        scrolls = me().scrolls;
        assertEquals(Integer.valueOf(0), ok(cb -> new IncentiveVideoGiftRequest(home, cb)));
        assertEquals(0, ok(UserInfo.class, cb -> new UserInfoTask(cb)).incentiveVideoInfo.status);
        fails(cb -> new IncentiveVideoGiftRequest(home, cb));
        assertEquals(scrolls + state.catalog.incentiveScrolls, me().scrolls);
        assertEquals(state.catalog.newUserBookIds, ids(this.<List<BookInfo>>ok(cb -> new BookListTask(home, cb))));

        // reward debits the balance (set here: no task credits it), above the balance it is refused
        synchronized (state) {
            me().balance += 30;
        }
        int balance = me().balance;
        assertNull(ok(cb -> new RewardTask(home, "1002", "10", cb)));
        assertEquals("余额不足，打赏失败", fails(cb -> new RewardTask(home, "1002", String.valueOf(balance), cb)));
        assertEquals(balance - 10, me().balance);

        // the portrayal comes from the caller's record
        assertEquals(1, ok(JSONObject.class, cb -> new PhoneInfoRequest(home, "860000000000001", true, cb)).getJSONObject("portrayal").getInt("sex"));
    }

    /**
     * Null when the server holds no order with that id.
     */
    private String orderStatus(String orderId) {
        synchronized (state) {
            for (State.Order o : state.orders) if (o.orderId.equals(orderId)) return o.status;
        }
        return null;
    }

    /** Monthly offers; orders for either kind of goods are made pending, stay unpaid, and are cancelled; an unknown goods id is refused. */
    @Test
    public void payOrdersArePendingThenCancelled() {
        ChargeInfoMonthlyModel monthly = ok(cb -> new ChargeInfoMonthlyTask(home, cb));
        int balance = me().balance;
        // The monthly goods order must use the catalogue's app id and be stored as pending until
        // the cancel turns it cancelled.
        PayInfo vip = ok(cb -> new WeChatPayInfoRequest(home, monthly.chargeInfoList.get(0).goodsId, true, cb));
        assertEquals(state.catalog.wechatAppId, vip.getAppId());
        assertEquals("pending", orderStatus(vip.getOrderId()));
        sent("/api/recharge/cancelWeChatPayInfo", () -> new CancelWeChatPayRequest(vip.getOrderId(), "-2", "用户取消"));
        assertEquals("cancelled", orderStatus(vip.getOrderId()));

        PayInfo coins = ok(cb -> new WeChatPayInfoRequest(home, state.catalog.goods.get(0).goodsId, false, cb));
        assertEquals("pending", orderStatus(coins.getOrderId()));
        // The coin order is cancelled by the second cancel task, keyed by the out-trade number
        // rather than the order id; the balance is unchanged since neither order was paid.
        sent("/api/recharge/cancelAliPayInfo", () -> new CancelAliPayRequest(coins.getOutTradeNo(), "6001", "用户中途取消"));
        assertEquals("cancelled", orderStatus(coins.getOrderId()));
        assertEquals(balance, me().balance);
        assertEquals("商品不存在", fails(cb -> new WeChatPayInfoRequest(home, "g0", false, cb)));
    }

    @Test
    public void adConfigFollowsTheAdvertiserMask() {
        // 1 | 4 | 8 = 13, so three advertisers are listed, and every item is either advertiser 0
        // or shares a bit with 13; for example 128 & 13 = 0 rules out advertiser 128.
        int mask = 1 | 4 | 8;
        AdConfigModel config = ok(cb -> new AdConfigRequest(mask, 0, 0, true, cb));
        assertEquals(3, config.advertiserList.size());
        AdConfigModel.AdPosItem stub = null;
        for (AdConfigModel.AdPosInfo pos : config.adInfoList) {
            for (AdConfigModel.AdPosItem item : pos.adList) {
                assertTrue(item.advertiserId == 0 || (item.advertiserId & mask) != 0);
                // The loop keeps the last item marked isStub == 1.
                stub = item.isStub == 1 ? item : stub;
            }
        }
        // The reward-video interval count is passed through from the catalogue unchanged.
        assertEquals(state.catalog.rewardVideoConfig.get("intervalCount").getAsInt(), config.rewardVideoConfig.intervalCount);

        // a stub item: another advertiser's item of its position, parsed as AdConfigRequest parses
        AdConfigModel.AdPosItem replaced = stub;
        // The reply must be position 5's item from another advertiser, not itself a stub and not
        // yet expired.
        AdConfigModel standIn = ok(cb -> new AdStubInfoRequest(replaced.appId, replaced.adCodeId, 5, replaced.advertiserId, cb));
        AdConfigModel.AdPosItem item = standIn.getAdPosInfo(5).adList.get(0);
        assertEquals(0, item.isStub);
        assertNotEquals(replaced.advertiserId, item.advertiserId);
        assertTrue(item.expireLocal > System.currentTimeMillis());
        // A request with these ids at position 4 is refused.
        fails(cb -> new AdStubInfoRequest("bd10001", "bd_feed_4", 4, 1, cb));
    }
}
