// Replacement server (stand-in for the app's backend): the catalogue from catalog.json and the in-memory state (users, shelves, orders, keys).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server knows; public so tests can read and change it (under {@code synchronized (state)}, as the server does). */
public class State {

    // ---- catalogue (catalog.json) ----
    public static class Book {
        public String bookId, bookName, author, intro, subClassifyId, updateTime;
        public boolean isSerial;
        public int hot, canVip;
        public List<String> tags = new ArrayList<>();
        public List<Chap> chapters = new ArrayList<>();
    }
    public static class Chap { public String name, text; public int price; }
    public static class Channel { public String channelId, title; public boolean isDefault; public List<String> bookIds = new ArrayList<>(); }
    public static class Classify { public String classifyId, classifyName; public List<Sub> subClassifyList = new ArrayList<>(); }
    public static class Sub { public String subClassifyId, subClassifyName; }
    public static class Ranking { public String rankingId, rankingName, rule; }
    public static class BookList { public String bookListId, title; public List<String> bookIds = new ArrayList<>(); }
    public static class Editor { public String editorId, editorName, intro; public List<String> bookIds = new ArrayList<>(); }
    public static class Notice { public String id, title, content; }
    public static class Banner { public String title, bookId; }
    public static class Goods { public String goodsId, title, desc; public int price, amount, days; }
    public static class Advertiser { public int advertiserId; public String appId; }
    public static class AdPos { public int adPos; public List<JsonObject> items = new ArrayList<>(); }

    public static class Catalog {
        public String signKey, host, wechatAppId, incentiveTitle;
        public List<Book> books = new ArrayList<>();
        public List<String> presetBookIds = new ArrayList<>(), newUserBookIds = new ArrayList<>(), hotSearches = new ArrayList<>();
        public List<Channel> channels = new ArrayList<>();
        public List<Classify> classifies = new ArrayList<>();
        public List<Ranking> rankings = new ArrayList<>();
        public List<BookList> bookLists = new ArrayList<>();
        public List<Editor> editors = new ArrayList<>();
        public List<Notice> notices = new ArrayList<>();
        public List<Banner> banners = new ArrayList<>();
        public List<JsonObject> activities = new ArrayList<>(), events = new ArrayList<>(), interactAds = new ArrayList<>();
        public JsonObject newUserRecommend = new JsonObject(), appConfig = new JsonObject(), rewardVideoConfig = new JsonObject();
        public int bindPhoneGiftScrolls, giftClaimScrolls, signInScrolls, incentiveScrolls;
        public List<Goods> goods = new ArrayList<>(), monthlyGoods = new ArrayList<>();
        public List<Advertiser> advertisers = new ArrayList<>();
        public List<AdPos> adPositions = new ArrayList<>();
    }

    // ---- state ----
    /** A visitor (autoRegister, cookie vId) or an account (login, cookie sessionid). */
    public static class User {
        public final String id;
        public final boolean account;
        public String phone;
        public int sex, balance, scrolls;
        /** Third-party identities: type (0 WeChat, 1 QQ, 2 Weibo) to token. */
        public Map<Integer, String> binds = new HashMap<>();
        public LinkedHashSet<String> shelf = new LinkedHashSet<>();
        /** bookId to the last chapter read, in reading order (latest last). */
        public LinkedHashMap<String, History> history = new LinkedHashMap<>();
        /** "bookId#chapterNum" of the chapters bought; books with automatic buying on. */
        public Set<String> bought = new LinkedHashSet<>(), autoBuy = new LinkedHashSet<>();
        public boolean presetGiven, newUserGiven, bindGiftShown, bindGiftGiven, giftClaimed, eventsShown;
        /** Day (yyyy-MM-dd) of the last incentive-video gift and of the last sign-in. */
        public String incentiveDay, signInDay;

        public User(String id, boolean account) { this.id = id; this.account = account; }
    }
    public static class History { public int chapterNum; public long time; public History(int n, long t) { chapterNum = n; time = t; } }
    public static class Order { public String orderId, outTradeNo, goodsId, userId, status = "pending", cancelCode, cancelMsg; public boolean monthly; public int price; }
    public static class Comment { public String commentId, bookId, userId, content; public long time; public List<Comment> replies = new ArrayList<>(); }

    public final Catalog catalog;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** sessionId to user id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Sessions ended by a later sign-in of the same account elsewhere: their requests get 152. */
    public final Set<String> expiredSessions = new LinkedHashSet<>();
    /** Every API request as received: path, COOKIE header, X-Client header. */
    public final List<String[]> requests = new ArrayList<>();
    /** "type:token" to user id. */
    public final Map<String, String> thirdIds = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    /** Logged calls (shareResult, newUserActionLog, phoneInfo, portrayal, adReport, reward): params + kind + user. */
    public final List<Map<String, String>> records = new ArrayList<>();
    public final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    /** Next item per ad position for refills. */
    public final Map<Integer, Integer> adCursor = new HashMap<>();
    public KeyPair keyPair = Crypto.newKeyPair();
    public int pkv = 2;
    private int counter = 10000;

    public State(Catalog catalog) { this.catalog = catalog; }

    /** Reads stubs/server/catalog.json (relative to the working directory), else -Dstubserver.catalog. */
    public static State load() {
        File f = new File("stubs/server/catalog.json");
        if (!f.isFile() && System.getProperty("stubserver.catalog") != null) f = new File(System.getProperty("stubserver.catalog"));
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return new State(new Gson().fromJson(r, Catalog.class));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the catalogue " + f.getAbsolutePath(), e);
        }
    }

    /** A new key pair and version: the keys the app holds become stale (its advanced requests get 190). */
    public synchronized void rotateKey() { keyPair = Crypto.newKeyPair(); pkv++; }

    public String today() { return LocalDate.now().toString(); }
    public String nextId(String prefix) { return prefix + (++counter); }

    public User newUser(boolean account) {
        User u = new User(nextId(account ? "u" : "v"), account);
        users.put(u.id, u);
        return u;
    }

    /** The caller: the account of a known sessionid, else the visitor of vId (made on first sight), else a throwaway guest. */
    public User who(Map<String, String> cookies) {
        String uid = sessions.get(cookies.get("sessionid"));
        if (uid != null && users.containsKey(uid)) return users.get(uid);
        String vid = cookies.get("vId");
        if (vid == null || vid.isEmpty() || "null".equals(vid)) return new User("", false);
        return users.computeIfAbsent(vid, k -> new User(k, false));
    }

    public String newSession(User u) {
        String sid = "s" + Long.toHexString(Double.doubleToLongBits(Math.random())) + (++counter);
        for (Map.Entry<String, String> e : sessions.entrySet()) if (e.getValue().equals(u.id)) expiredSessions.add(e.getKey());
        sessions.keySet().removeAll(expiredSessions);
        sessions.put(sid, u.id);
        return sid;
    }

    public User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** A guest's shelf, history and one-shot flags go with them to the account they sign in to. */
    public void carryOver(User from, User to) {
        if (from.account || from == to) return;
        to.shelf.addAll(from.shelf);
        for (Map.Entry<String, History> e : from.history.entrySet()) {
            History h = to.history.get(e.getKey());
            if (h == null || h.time < e.getValue().time) { to.history.remove(e.getKey()); to.history.put(e.getKey(), e.getValue()); }
        }
        to.presetGiven |= from.presetGiven;
        to.newUserGiven |= from.newUserGiven;
        to.eventsShown |= from.eventsShown;
    }

    /** The first phone of an account brings the bind-phone gift. */
    public void setPhone(User u, String phone) {
        u.phone = phone;
        if (!u.bindGiftGiven) { u.bindGiftGiven = true; u.scrolls += catalog.bindPhoneGiftScrolls; }
    }

    // ---- catalogue look-ups ----
    public Book book(String id) {
        for (Book b : catalog.books) if (b.bookId.equals(id)) return b;
        return null;
    }

    /** The known books among the ids, in their order. */
    public List<Book> books(Collection<String> ids) {
        List<Book> out = new ArrayList<>();
        for (String id : ids) { Book b = book(id); if (b != null && !out.contains(b)) out.add(b); }
        return out;
    }

    public List<Book> books(String commaIds) { return books(split(commaIds)); }

    public static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    public String img(String name) { return catalog.host + "/img/" + name + ".png"; }
    public String cover(Book b) { return img("cover" + b.bookId); }
    public String chapterId(Book b, int n) { return b.bookId + String.format("%03d", n); }

    public Chap chap(Book b, int n) { return n >= 1 && n <= b.chapters.size() ? b.chapters.get(n - 1) : null; }

    public boolean isFree(Book b) {
        for (Chap c : b.chapters) if (c.price > 0) return false;
        return true;
    }

    // ---- reading and money ----
    public boolean canRead(User u, Book b, int n) { return chap(b, n).price == 0 || u.bought.contains(b.bookId + "#" + n); }

    /** Debits the price, scrolls first, then balance; false (nothing debited) when both together are too little. */
    public boolean pay(User u, int price) {
        if (u.scrolls + u.balance < price) return false;
        int fromScrolls = Math.min(price, u.scrolls);
        u.scrolls -= fromScrolls;
        u.balance -= price - fromScrolls;
        return true;
    }

    public void record(String kind, User u, Map<String, String> params) {
        Map<String, String> r = new LinkedHashMap<>(params);
        r.put("kind", kind);
        r.put("user", u.id);
        records.add(r);
    }

    public List<Goods> goods(boolean monthly) { return monthly ? catalog.monthlyGoods : catalog.goods; }

}
