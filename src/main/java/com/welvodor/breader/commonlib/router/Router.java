package com.welvodor.breader.commonlib.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.external.ActivityStackManager;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.event.ChangeTabEvent;
import com.welvodor.breader.commonlib.external.UserSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面路由：把 breader://www.app.example/... 链接映射到各模块的页面（按类名启动，commonlib 不依赖各模块）
 */
public class Router {

    public static final String SCHEME = "breader";
    public static final String HOST = "www.app.example";

    public static final String PATH_BOOK_DETAIL = "/bookstore/bookDetails";
    public static final String PATH_BOOK_READ = "/bookview/bookread";
    public static final String PATH_BOOKSTORE = "/home/bookstore";
    public static final String PATH_HISTORY = "/bookshelf/history";
    public static final String PATH_SEARCH = "/bookstore/search";
    public static final String PATH_SIGN_IN = "/user/signIn";
    public static final String PATH_NOTICE = "/user/notice";
    public static final String PATH_BIND_PHONE = "/user/bindPhone";
    public static final String PATH_RECHARGE = "/user/recharge";

    /**
     * These names must match the activity classes in the other modules exactly. A rename there
     * only shows up when the launch runs, not at compile time.
     */
    static final String HOME_ACTIVITY = "com.welvodor.breader.view.BKHomeActivity";
    static final String READER_ACTIVITY = "com.welvodor.breader.bookview.view.BKBookViewActivity";
    static final String BROWSER_ACTIVITY = "com.welvodor.breader.bookstore.view.BKMainBrowserActivity";
    static final String LOGIN_ACTIVITY = "com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity";

    /** Opens a breader:// link, or a web link in the app's browser. Unknown paths are ignored. */
    public static void navigate(String url, String userPath) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Parsed before the web-link test, but used only for breader links.
        Uri uri = Uri.parse(url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            openBrowser(url, userPath);
            return;
        }
        // Scheme and host must both match exactly; any other link returns without starting
        // anything.
        if (!SCHEME.equals(uri.getScheme()) || !HOST.equals(uri.getHost())) {
            return;
        }
        String path = uri.getPath();
        // bookId and source are read up front for the detail and read paths; other paths ignore
        // them.
        String bookId = uri.getQueryParameter("bookId");
        String source = uri.getQueryParameter("source");
        if (PATH_BOOK_DETAIL.equals(path)) {
            startBookDetail(bookId, source, userPath);
        } else if (PATH_BOOK_READ.equals(path)) {
            String chapterNum = uri.getQueryParameter("chapterNum");
            // A missing or empty chapterNum becomes 0, the same value openBook passes.
            // chapterNum=12 opens chapter 12, and a non-numeric value throws
            // NumberFormatException.
            startBookRead(bookId, TextUtils.isEmpty(chapterNum) ? 0 : Integer.parseInt(chapterNum), source, userPath);
        } else if (PATH_BOOKSTORE.equals(path)) {
            openBookStore();
            // 指定了频道时书城切到该频道的标签
            String channelId = uri.getQueryParameter("channelId");
            if (!TextUtils.isEmpty(channelId)) {
                // Posted sticky so the event outlives this call and reaches a bookstore that
                // registers after the home page comes up.
                EventBus.getDefault().postSticky(new ChangeTabEvent(channelId));
            }
        } else if (PATH_HISTORY.equals(path)) {
            openHistory(userPath);
        } else if (PATH_SEARCH.equals(path)) {
            openSearch(userPath);
        } else if (PATH_SIGN_IN.equals(path)) {
            openSignIn();
        } else if (PATH_NOTICE.equals(path)) {
            openNotice(uri.getQueryParameter("id"), userPath);
        } else if (PATH_BIND_PHONE.equals(path)) {
            openBindPhone();
        } else if (PATH_RECHARGE.equals(path)) {
            openChargePage();
        }
    }

    /** The bind-phone page. */
    public static void navigateToBindPhone() {
        openBindPhone();
    }

    public static Uri appendQueryParameter(Uri uri, String key, String value) {
        // Never overwrites. An empty value or an existing key returns the same Uri, so adding
        // source=push to ?source=shelf keeps shelf.
        if (TextUtils.isEmpty(value) || uri.getQueryParameter(key) != null) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter(key, value).build();
    }

    public static void startBookDetail(String bookId, String source, String userPath) {
        // Both values go through Uri.encode, so an & or = inside them cannot split the query.
        openPage("/page/bookDetail?bookId=" + Uri.encode(bookId) + "&source=" + Uri.encode(source), userPath);
    }

    public static void startBookRead(String bookId, int chapterNum, String source, String userPath) {
        Intent intent = intent(READER_ACTIVITY, userPath);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterNum", chapterNum);
        intent.putExtra("source", source);
        start(intent);
    }

    /** Opens a shelf book in the reader where it was left (chapter 0 = the reader's last position). */
    public static void openBook(String bookId, String source, String userPath) {
        // Passes chapter 0, the value used for resuming where the book was left.
        startBookRead(bookId, 0, source, userPath);
    }

    public static void openBookStore() {
        Intent intent = intent(HOME_ACTIVITY, null);
        // Tab 1 is the home-page tab this method asks for.
        intent.putExtra("tab", 1);
        // CLEAR_TOP with SINGLE_TOP returns to an existing home instance, finishing the activities
        // above it and delivering the intent there instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(intent);
    }

    public static void openHistory(String userPath) {
        openPage("/page/history", userPath);
    }

    public static void openSearch(String userPath) {
        openPage("/page/search", userPath);
    }

    public static void openSignIn() {
        openPage("/page/signIn", null);
    }

    public static void openNotice(String noticeId, String userPath) {
        openPage("/page/notice?id=" + Uri.encode(noticeId), userPath);
    }

    public static void openChargePage() {
        String url = AppConfigManager.getInstance().getRechargeUrl();
        // The recharge URL from app config wins. A null or empty one falls back to the API host's
        // /page/recharge.
        openBrowser(TextUtils.isEmpty(url) ? UserSession.getApiHost() + "/page/recharge" : url, null);
    }

    public static void openBindPhone() {
        Intent intent = intent(LOGIN_ACTIVITY, null);
        start(intent);
    }

    public static void openBrowser(String url, String userPath) {
        Intent intent = intent(BROWSER_ACTIVITY, userPath);
        intent.putExtra("url", url);
        start(intent);
    }

    /** Whether the reward video's guide mask is shown over the ad. */
    public static boolean isMaskEnabled() {
        // Defaults to true, so the mask shows until the flag is stored as false.
        return FlagPrefs.getBoolean("KEY_VIDEO_GUIDE_MASK", true);
    }

    private static void openPage(String page, String userPath) {
        // Page paths are relative to the API host. "/page/search" opens the host followed by that
        // path.
        openBrowser(UserSession.getApiHost() + page, userPath);
    }

    private static Intent intent(String className, String userPath) {
        Intent intent = new Intent();
        // Naming the class inside the app's own package lets commonlib start activities it cannot
        // reference as types.
        intent.setClassName(AppContextHolder.context.getPackageName(), className);
        if (!TextUtils.isEmpty(userPath)) {
            intent.putExtra("userPath", userPath);
        }
        return intent;
    }

    private static void start(Intent intent) {
        // Peeks only when the stack is non-empty, since Stack.peek throws EmptyStackException on
        // an empty stack.
        Context context = ActivityStackManager.getActivityStack().isEmpty()
                ? null : ActivityStackManager.getActivityStack().peek();
        // A finishing activity is not used as context. The application context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity.
        if (context == null || ((Activity) context).isFinishing()) {
            context = AppContextHolder.context;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
