/*
 * Reading screen for one book. onCreate picks the start position from the chapterNum extra or from
 * the saved "chapter,offset" string. loadCatalogue then fetches the chapter list into
 * directoryDao, and openChapter either shows the end-of-book recommendations, shows a chapter file
 * already on storage, or downloads the chapter first. BookViewManager lays out the text and calls
 * back through BookViewListener to prefetch, flip chapters, place ads and manage bookmarks, while
 * MenuView, BuyChapterLayout and ChapterHeadAd report user actions through the other interfaces.
 * The reading position and bookmarks are kept in preferences under keys suffixed with the book id.
 */
package com.welvodor.breader.bookview.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookstore.model.BookListModel;
import com.welvodor.breader.bookstore.request.BookListRequest;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.theme.BookViewTheme;
import com.welvodor.breader.bookview.view.bookView.BookViewListener;
import com.welvodor.breader.bookview.view.bookView.BookViewManager;
import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.bookend.BookEndAdapter;
import com.welvodor.breader.bookview.view.bookend.BookEndBannerAdapter;
import com.welvodor.breader.bookview.view.bookend.BookEndHorizontalAdapter;
import com.welvodor.breader.bookview.view.bookend.adapter.BookEndListener;
import com.welvodor.breader.bookview.view.chaptehead.ChapterHeadAd;
import com.welvodor.breader.bookview.view.menuView.MenuActionListener;
import com.welvodor.breader.bookview.view.menuView.MenuView;
import com.welvodor.breader.bookview.view.menuView.ReadSettingValues;
import com.welvodor.breader.bookview.view.menuView.ReadThemeHelper;
import com.welvodor.breader.commonlib.advertisement.NativeAdCache;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.db.ChapterDirectoryDao;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.ChapterContentModel;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.welvodor.breader.commonlib.model.read.ChapterListModel;
import com.welvodor.breader.commonlib.request.read.ChapterContentTask;
import com.welvodor.breader.commonlib.request.misc.CommentTask;
import com.welvodor.breader.commonlib.request.misc.RewardTask;
import com.welvodor.breader.commonlib.request.read.BuyChapterTask;
import com.welvodor.breader.commonlib.request.read.ChapterListTask;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.buychapter.BuyChapterLayout;
import com.welvodor.breader.commonlib.view.buychapter.BuyChapterListener;
import com.welvodor.breader.commonlib.view.delegate.CellDelegateAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页：取目录存入ChapterDirectoryDao，取章节内容存为章节文件，交给BookViewManager排版显示。
 * extras: bookId, chapterNum（0 为上次读到的位置，否则从1起的章节号）, source, userPath
 */
public class BKBookViewActivity extends BKBaseFragmentActivity implements BookViewListener, MenuActionListener,
        BuyChapterListener, ChapterHeadAd.ChapterHeadListener {
    /**
     * Prefix of the per-book preference key. The value is "chapterNum,offset", e.g. "12,340".
     */
    private static final String KEY_POSITION = "read_position_";
    /**
     * Prefix of the per-book preference key that holds a JSON list of BookMark.
     */
    private static final String KEY_BOOKMARKS = "bookmarks_";

    private String bookId;
    private String source;
    /**
     * Holds only the book id until loadCatalogue replaces it with the server's BookInfo and sets
     * its chapter total.
     */
    private BookInfo bookInfo = new BookInfo();
    private BookViewManager bookViewManager;
    private final ChapterDirectoryDao directoryDao = new ChapterDirectoryDao();
    /**
     * True while a chapter that is to be shown is loading. loadCatalogue and fetchChapter with
     * show raise it; it is cleared when the chapter is shown, turns out locked, or fails.
     * BookViewManager reads it through isChaptering.
     */
    private boolean chaptering;
    private RecyclerView bookEndView;
    private CellDelegateAdapter<BookEndItemModel> bookEndAdapter;
    private List<BookEndItemCellModel> recommendBooks = new ArrayList<>();
    private MenuView menuView;
    private BuyChapterLayout buyChapterLayout;
    /**
     * Listen state as set from the menu, passed back to the menu when it opens.
     */
    private boolean listening;
    /**
     * Chapter whose purchase panel is showing; batch purchase starts from it while the panel is
     * visible.
     */
    private int lockedChapter;
    private ChapterHeadAd chapterHeadAd;
    /**
     * Set only for the length of the repaint in onAdCloseClick, so hasAd reports no ad for that
     * layout.
     */
    private boolean adClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableImmersive();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_book_view_activity);
        LogUtil.setStatusBarVisible(this, false);
        bookId = getIntent().getStringExtra("bookId");
        source = getIntent().getStringExtra("source");
        bookInfo.bookId = bookId;

        BookViewManager.setAdNightMode(BookViewTheme.isNightMode());
        bookViewManager = new BookViewManager(this, this);
        // Night mode always uses theme 0. Otherwise the saved index, defaulting to 2, picks the
        // colour from THEME_COLORS.
        int themeIndex = BookViewTheme.isNightMode() ? 0 : PreferenceUtil.get("KeyThemeIndex", 2);
        bookViewManager.setTheme(ReadSettingValues.THEME_COLORS[themeIndex], ReadThemeHelper.getTextColor(), ReadThemeHelper.getBackgroundColor());

        bookEndView = (RecyclerView) findViewById(R.id.book_end_view);
        bookEndView.setLayoutManager(new LinearLayoutManager(this));
        // refreshListener is a field initializer, so it is already set when onCreate passes it to
        // the two delegates.
        bookEndAdapter = new CellDelegateAdapter<>(new BookEndBannerAdapter(this, source),
                new BookEndHorizontalAdapter(this, source, refreshListener), new BookEndAdapter(this, source, refreshListener));
        bookEndView.setAdapter(bookEndAdapter);
        menuView = new MenuView(this, this);
        buyChapterLayout = new BuyChapterLayout(this, findViewById(R.id.fy_buy_chapter_layout), false);
        buyChapterLayout.setListener(this);
        chapterHeadAd = new ChapterHeadAd(this, this);

        int chapterNum = getIntent().getIntExtra("chapterNum", 0);
        int offset = 0;
        // Any non-positive chapterNum means resume. The stored string is split on the comma:
        // "12,340" gives chapter 12 at offset 340. A book never opened falls back to "1,0", the
        // start of chapter 1.
        if (chapterNum <= 0) {
            // 上次读到的位置 "章节号,偏移"
            String[] position = PreferenceUtil.getString(KEY_POSITION + bookId, "1,0").split(",");
            chapterNum = Integer.parseInt(position[0]);
            offset = Integer.parseInt(position[1]);
        }
        // The catalogue is fetched even when chapter files exist, because openChapter needs the
        // chapter total it sets.
        loadCatalogue(chapterNum, offset);
    }

    private void loadCatalogue(final int chapterNum, final int offset) {
        chaptering = true;
        new ChapterListTask(this, bookId, new AdStubCallback() {
            @Override
            public void success(Object data) {
                ChapterListModel model = (ChapterListModel) data;
                // The chapter total is the length of the returned list, so chapter numbers 1..size
                // are valid from here on.
                bookInfo = model.bookInfo;
                bookInfo.chapterTotalNum = model.chapterList.size();
                for (ChapterInfo chapterInfo : model.chapterList) {
                    // Each entry is stamped with this book's id, which is what
                    // directoryDao.getChapter(bookId, num) looks rows up by later.
                    chapterInfo.setBookID(bookId);
                }
                directoryDao.saveChapters(model.chapterList, true);
                openChapter(chapterNum, offset);
            }

            @Override
            public void fail(String message) {
                // Nothing is opened on failure. Clearing the flag ends the loading state reported
                // by isChaptering.
                chaptering = false;
                LogUtil.showToast(message, false);
            }
        });
    }

    /**
     * 打开一章，offset 为章内位置，-1 为章末（向前翻入上一章）
     */
    private void openChapter(int chapterNum, int offset) {
        // Three cases, e.g. with 50 chapters. A number of 51 or more shows the end-of-book view,
        // 1..50 shows or downloads the chapter, and 0 or less does nothing, which is how paging
        // back from chapter 1 is ignored.
        if (chapterNum > bookInfo.getChapterTotalNum()) {
            showBookEnd();
        } else if (chapterNum >= 1) {
            if (isChapterDownloaded(chapterNum)) {
                showChapter(chapterNum, offset);
            } else {
                fetchChapter(chapterNum, true, offset);
            }
        }
    }

    private void fetchChapter(final int chapterNum, final boolean show, final int offset) {
        // Only chapters that will be shown raise the flag; a background prefetch leaves it as it
        // was.
        chaptering = chaptering || show;
        new ChapterContentTask(this, bookId, chapterNum, new ChapterContentTask.ChapterContentListener() {
            @Override
            public void success(Object data) {
                ChapterContentModel content = (ChapterContentModel) data;
                // The file holds the chapter name on its first line, followed by the text. A write
                // failure goes through fail, which toasts only for chapters being shown.
                if (!saveChapterFile(chapterNum, content.chapterName + "\n" + content.content)) {
                    fail(getString(R.string.error_read_sdcard));
                } else if (show) {
                    showChapter(chapterNum, offset);
                } else if (bookViewManager != null) {
                    // 预取的下一章已在本地：重排当前页，使下一页接上该章
                    bookViewManager.repaint(true);
                }
            }

            @Override
            public void onChapterLocked(BookInfo info) {
                // Locked chapters met while prefetching are ignored. For a chapter being shown,
                // its number is kept for batch purchase and the purchase panel opens.
                if (show) {
                    chaptering = false;
                    lockedChapter = chapterNum;
                    onChapterLockedShown(info);
                }
            }

            @Override
            public void fail(String message) {
                // Prefetch failures stay silent; only a failure for a chapter being shown is
                // toasted.
                if (show) {
                    chaptering = false;
                    LogUtil.showToast(message, false);
                }
            }
        });
    }

    /**
     * 付费章节未购买：显示购买面板（价格、余额来自服务器）
     */
    private void onChapterLockedShown(BookInfo info) {
        buyChapterLayout.bindBookInfo(info);
    }

    /**
     * Writes the text as UTF-8, creating the book folder if needed and replacing any earlier file.
     * isChapterDownloaded only checks that the file exists, so a successful write is what marks
     * the chapter as downloaded. Any exception returns false.
     */
    private boolean saveChapterFile(int chapterNum, String text) {
        try {
            File file = new File(getChapterPath(chapterNum));
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showChapter(int chapterNum, int offset) {
        // Clears the end-of-book view and the purchase panel first, since either may still cover
        // the page.
        hideBookEnd();
        buyChapterLayout.hide();
        ChapterInfo chapterInfo = directoryDao.getChapter(bookId, chapterNum);
        int chapterCid = 0;
        // The catalogue id is passed as a number only when it is all digits. "1024" gives 1024;
        // anything else, or a missing row, gives 0.
        if (chapterInfo != null && chapterInfo.getChapterId() != null && chapterInfo.getChapterId().matches("\\d+")) {
            chapterCid = Integer.parseInt(chapterInfo.getChapterId());
        }
        bookViewManager.loadChapter(bookId, bookInfo.bookName, chapterNum, chapterCid, true);
        ChapterInfo current = bookViewManager.getCurrentChapter();
        // The offset is applied only once the manager has actually moved to this chapter. A
        // negative offset becomes Integer.MAX_VALUE, which places the view at the chapter's end
        // for backward paging. An offset of 0 keeps the chapter start without a second layout.
        if (offset != 0 && current != null && current.getChapterNum() == chapterNum) {
            current.setChapterOffset(offset < 0 ? Integer.MAX_VALUE : offset);
            bookViewManager.repaint(true);
        }
        chaptering = false;
        // The position saved here is the one the manager now reports, which is the chapter just
        // opened.
        savePosition();
    }

    private void savePosition() {
        // Nothing is written while no chapter is loaded or its number is not positive, so the
        // stored position is not replaced by an empty one.
        ChapterInfo current = bookViewManager == null ? null : bookViewManager.getCurrentChapter();
        if (current != null && current.getChapterNum() > 0) {
            PreferenceUtil.putString(KEY_POSITION + bookId, current.getChapterNum() + "," + current.getChapterOffset());
        }
    }

    private void showBookEnd() {
        // Recommendations are fetched only once per screen, and later visits just reveal the view.
        // If the first request brings no books, the list stays empty and the next visit asks
        // again.
        bookEndView.setVisibility(View.VISIBLE);
        if (!recommendBooks.isEmpty()) {
            return;
        }
        BookListRequest.byChannelSubType(this, userPath, null, new AdStubCallback() {
            @Override
            public void success(Object data) {
                for (BookInfo book : ((BookListModel) data).bookInfoList) {
                    BookEndItemCellModel cell = new BookEndItemCellModel();
                    // Each book links to its detail page and carries this screen's source.
                    cell.scheme = "breader://www.app.example/bookstore/bookDetails?bookId=" + book.bookId + "&source=" + source;
                    cell.bookCoverUrl = book.bookCoverUrl;
                    cell.picUrl = book.bookCoverUrl;
                    cell.bookName = book.bookName;
                    cell.author = book.author;
                    recommendBooks.add(cell);
                }
                // All three rows start with the first three books. The rotate option appears only
                // when there are more than three books to rotate through.
                List<BookEndItemModel> rows = new ArrayList<>();
                rows.add(bookEndRow(0, null, false));
                rows.add(bookEndRow(6, "读过这本书的人还在读", recommendBooks.size() > 3));
                rows.add(bookEndRow(7, "猜你喜欢", recommendBooks.size() > 3));
                bookEndAdapter.setItems(rows);
            }

            @Override
            public void fail(String message) {
                LogUtil.showToast(message, false);
            }
        }, 0, bookId, 1);
    }

    private BookEndItemModel bookEndRow(int type, String title, boolean isChange) {
        BookEndItemModel row = new BookEndItemModel();
        row.type = type;
        row.title = title;
        row.isChange = isChange;
        // A copy, not the subList view itself. onRefresh clears contentList, and clearing a view
        // would remove those books from recommendBooks.
        row.contentList = new ArrayList<>(recommendBooks.subList(0, Math.min(3, recommendBooks.size())));
        return row;
    }

    /**
     * 换一换：该行换成后面三本
     */
    private BookEndListener.RefreshListener refreshListener = new BookEndListener.RefreshListener() {
        // Finds the row's first book in recommendBooks and shows the three after it, wrapping
        // round. With 7 books, a row showing 3,4,5 moves to 6,0,1, then to 2,3,4. indexOf matches
        // by reference, which holds because rows contain the same cell objects as recommendBooks.
        // With fewer than three books, the loop stops at the list size.
        @Override
        public void onRefresh(int position) {
            BookEndItemModel row = bookEndAdapter.getItems().get(position);
            int start = (recommendBooks.indexOf(row.contentList.get(0)) + 3) % recommendBooks.size();
            row.contentList.clear();
            for (int i = 0; i < 3 && i < recommendBooks.size(); i++) {
                row.contentList.add(recommendBooks.get((start + i) % recommendBooks.size()));
            }
            bookEndAdapter.notifyItemChanged(position);
        }
    };

    private void hideBookEnd() {
        bookEndView.setVisibility(View.GONE);
    }

    /**
     * 日夜间切换时窗口背景随之改变（页面颜色由onThemeChange设置）
     */
    public void setNightTheme(boolean night) {
        // Night mode uses the first background colour; day mode uses the current theme's
        // background.
        getWindow().getDecorView().setBackgroundColor(night ? ReadSettingValues.BG_COLORS[0] : ReadThemeHelper.getBackgroundColor());
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the chapter head ad, then the menu, the purchase
        // panel and the end-of-book view. The screen is left only when none of these is showing.
        // dismiss returns true when it closed the ad.
        if (chapterHeadAd.dismiss()) {
            return;
        } else if (menuView.isMenuVisible()) {
            menuView.hide();
        } else if (buyChapterLayout.isShowing()) {
            buyChapterLayout.hide();
        } else if (bookEndView.getVisibility() == View.VISIBLE) {
            hideBookEnd();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Falls back to chapter 1 when nothing has been loaded yet.
     */
    private int currentChapterNum() {
        ChapterInfo current = bookViewManager.getCurrentChapter();
        return current == null ? 1 : current.getChapterNum();
    }

    // ---- MenuActionListener ----

    @Override
    public void onBookDetail() {
        Router.startBookDetail(bookId, source, userPath);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onBuy() {
        onBatchBuy();
    }

    @Override
    public void onComment() {
        // The text is sent exactly as typed, including an empty input.
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle("评论").setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CommentTask(BKBookViewActivity.this, bookId, input.getText().toString(), toastCallback("评论成功"));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onReward() {
        // amounts[i] is the value for the i-th label, so which selects both.
        final String[] amounts = {"100", "500", "1000"};
        new AlertDialog.Builder(this).setTitle("打赏")
                .setItems(new String[]{"100书币", "500书币", "1000书币"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RewardTask(BKBookViewActivity.this, bookId, amounts[which], toastCallback("打赏成功"));
                    }
                }).show();
    }

    /**
     * Shared callback that toasts the given text on success, or the server message on failure.
     */
    private AdStubCallback toastCallback(final String successMessage) {
        return new AdStubCallback() {
            @Override
            public void success(Object data) {
                LogUtil.showToast(successMessage, false);
            }

            @Override
            public void fail(String message) {
                LogUtil.showToast(message, false);
            }
        };
    }

    @Override
    public void onPrevChapter() {
        // Range checks are left to openChapter. From chapter 1 this asks for chapter 0 and does
        // nothing; from the last chapter, next opens the end-of-book view.
        openChapter(currentChapterNum() - 1, 0);
    }

    @Override
    public void onNextChapter() {
        openChapter(currentChapterNum() + 1, 0);
    }

    @Override
    public void onShowCatalog() {
        // Builds names for chapters 1..total from the saved catalogue, using an empty name for any
        // missing row. List index which is chapter which + 1.
        final int total = bookInfo.getChapterTotalNum();
        String[] names = new String[total];
        for (int i = 0; i < total; i++) {
            ChapterInfo chapterInfo = directoryDao.getChapter(bookId, i + 1);
            names[i] = chapterInfo == null ? "" : chapterInfo.getChapterName();
        }
        new AlertDialog.Builder(this).setTitle(bookInfo.bookName).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuView.hide();
                openChapter(which + 1, 0);
            }
        }).show();
    }

    /**
     * 意见反馈页不在本应用中
     */
    @Override
    public void onFeedback() {
    }

    @Override
    public void onListenStart() {
        // Starts only when not already running. The page paint is refreshed first, and the saved
        // speed, default 3, is passed as a string.
        listening = true;
        if (!bookViewManager.isListenRunning()) {
            bookViewManager.updatePaint();
            bookViewManager.startListen(String.valueOf(PreferenceUtil.get("ListenSpeedValue", 3)));
        }
    }

    @Override
    public void onListenStop() {
        listening = false;
        bookViewManager.stopListen();
    }

    @Override
    public void onShowSettings() {
    }

    /**
     * 翻页方式已由菜单保存，交给阅读页
     */
    @Override
    public void onFlipModeChange(int mode) {
        ((PageView) findViewById(R.id.fy_bookview)).flipMode = mode;
    }

    @Override
    public void onRollback(int chapterNum, int elementNum, int elementOffset) {
        // elementNum is not read; elementOffset is taken as the offset within the chapter.
        openChapter(chapterNum, elementOffset);
    }

    /**
     * 进度（百分比）对应的章节：菜单按 章节号/总章数 显示进度
     */
    @Override
    public void onJumpProgress(float progress) {
        // progress is a percentage of the chapter count. With 200 chapters, 37.5 gives chapter 75
        // and 100 gives 200. Anything that rounds to 0 is raised to chapter 1.
        openChapter(Math.max(1, Math.round(progress * bookInfo.getChapterTotalNum() / 100f)), 0);
    }

    @Override
    public void onListenSpeedChange(String speed) {
        restartListen(speed);
    }

    @Override
    public void onListenVoiceChange(String voice) {
        // A voice change takes effect by restarting at the saved speed.
        bookViewManager.setListenVoice(voice);
        restartListen(String.valueOf(PreferenceUtil.get("ListenSpeedValue", 3)));
    }

    private void restartListen(String speed) {
        bookViewManager.stopListen();
        bookViewManager.startListen(speed);
    }

    @Override
    public boolean onTogglePlay() {
        // Returns true when it stopped listening, and false when it started.
        if (bookViewManager.isListenRunning()) {
            bookViewManager.stopListen();
            return true;
        }
        bookViewManager.startListen(String.valueOf(PreferenceUtil.get("ListenSpeedValue", 3)));
        return false;
    }

    @Override
    public boolean onTypesetChange(int fontSize, float lineSpaceScale, int lineSpaceIndex) {
        bookViewManager.setFontLine(fontSize, lineSpaceScale);
        return true;
    }

    @Override
    public void onThemeChange(boolean isNight, int fontColor, int bgColor, int themeColor, int themeIndex) {
        bookViewManager.setTheme(themeColor, fontColor, bgColor);
    }

    // ---- BuyChapterListener ----

    @Override
    public void onBuyChapter(final int chapterNum, String chapterId, boolean autoBuy) {
        // After a purchase, the chapter is fetched again and shown from its start. autoBuy is
        // passed through to BuyChapterTask unchanged.
        new BuyChapterTask(this, bookId, chapterNum, autoBuy, new AdStubCallback() {
            @Override
            public void success(Object data) {
                fetchChapter(chapterNum, true, 0);
            }

            @Override
            public void fail(String message) {
                LogUtil.showToast(message, false);
            }
        });
    }

    /**
     * 面板不带广告（withAd 为 false），不会走到这里
     */
    @Override
    public void onReadWithAd(int chapterNum, String chapterId, boolean autoBuy) {
    }

    /**
     * 批量购买：从当前章起买后 N 章
     */
    @Override
    public void onBatchBuy() {
        // With the purchase panel open, the range starts at the locked chapter. Otherwise it
        // starts at the chapter after the current one, e.g. reading chapter 10 starts at 11.
        final int first = buyChapterLayout.isShowing() ? lockedChapter : currentChapterNum() + 1;
        final int[] counts = {1, 2, 3, 5, 10, 20};
        // A one-element array so the click listeners can change the choice. Index 0 means one
        // chapter.
        final int[] selected = {0};
        final View view = getLayoutInflater().inflate(R.layout.fy_buy_batch_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        BookViewTheme.applyBatchBuyTheme(view);
        int[] items = {R.id.fy_buy_batch_layout_ll0, R.id.fy_buy_batch_layout_ll1, R.id.fy_buy_batch_layout_ll2,
                R.id.fy_buy_batch_layout_ll3, R.id.fy_buy_batch_layout_ll4, R.id.fy_buy_batch_layout_ll5};
        int[] titles = {R.id.fy_buy_batch_layout_tv0_title, R.id.fy_buy_batch_layout_tv1_title, R.id.fy_buy_batch_layout_tv2_title,
                R.id.fy_buy_batch_layout_tv3_title, R.id.fy_buy_batch_layout_tv4_title, R.id.fy_buy_batch_layout_tv5_title};
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            ((TextView) view.findViewById(titles[i])).setText("后" + counts[i] + "章");
            // An option shows only if its whole range exists. Starting at 48 of 50, the 1, 2 and 3
            // chapter options fit (48..50), while 5, 10 and 20 are hidden.
            view.findViewById(items[i]).setVisibility(first + counts[i] - 1 <= bookInfo.getChapterTotalNum() ? View.VISIBLE : View.GONE);
            view.findViewById(items[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected[0] = index;
                    // The theme is reapplied to reset all options, and then the chosen one is
                    // highlighted.
                    BookViewTheme.applyBatchBuyTheme(view);
                    BookViewTheme.applyBatchItemState(index);
                }
            });
        }
        BookViewTheme.applyBatchItemState(0);
        view.findViewById(R.id.fy_buy_batch_layout_btn_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openChargePage();
            }
        });
        view.findViewById(R.id.fy_buy_batch_layout_btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Buys counts[selected] chapters starting at first, then shows first.
                buyChapters(first, counts[selected[0]], first);
            }
        });
        dialog.show();
    }

    /**
     * Buys one chapter per request and starts the next only after the previous one succeeds. First
     * 11 with count 3 buys 11, 12 and 13, then fetches 11 to show it. The chain also stops at the
     * last chapter. On a failure it stops with a toast, and the chapters already bought are not
     * shown.
     */
    private void buyChapters(final int chapterNum, final int count, final int showChapter) {
        if (count == 0 || chapterNum > bookInfo.getChapterTotalNum()) {
            fetchChapter(showChapter, true, 0);
            return;
        }
        new BuyChapterTask(this, bookId, chapterNum, false, new AdStubCallback() {
            @Override
            public void success(Object data) {
                buyChapters(chapterNum + 1, count - 1, showChapter);
            }

            @Override
            public void fail(String message) {
                LogUtil.showToast(message, false);
            }
        });
    }

    /**
     * 开通VIP在充值页
     */
    @Override
    public void onBuyVip(int chapterNum) {
        Router.openChargePage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves where reading stopped whenever the screen goes to the background.
        savePosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookViewManager.release();
        menuView.release();
        buyChapterLayout.release();
        chapterHeadAd.release();
    }

    // ---- BookViewListener ----

    @Override
    public void onNextChapterLoaded(int chapterNum) {
        LogUtil.log("BKBookViewActivity:onNextChapterLoaded:" + chapterNum);
        // 翻入下一章的章首：章节头广告盖在章首页上
        ChapterInfo chapterInfo = directoryDao.getChapter(bookId, chapterNum);
        // No head ad is shown when the catalogue has no row for that chapter.
        if (chapterInfo != null) {
            chapterHeadAd.show(chapterInfo.getChapterName());
        }
    }

    /**
     * 章节头广告划走后露出章首页，无需再做什么
     */
    @Override
    public void onDismiss() {
    }

    @Override
    public void onChapterReady() {
        // Once a chapter is laid out, the next one is prefetched so that paging on finds it
        // already on storage.
        ChapterInfo current = bookViewManager.getCurrentChapter();
        if (current != null) {
            onPrefetchChapter(current.getChapterNum() + 1);
        }
    }

    @Override
    public void onListenProgress(int curPage) {
        savePosition();
    }

    @Override
    public void onCenterTap() {
        ChapterInfo current = bookViewManager.getCurrentChapter();
        if (current != null) {
            // The current position is copied into bookInfo so the menu opens with it; the element
            // number is always 0 here.
            bookInfo.chapterNum = current.getChapterNum();
            bookInfo.elementNum = 0;
            bookInfo.elementOffset = current.getChapterOffset();
        }
        menuView.show(bookInfo, listening, !bookViewManager.isListenRunning());
    }

    @Override
    public void onPrefetchChapter(int chapterNum) {
        // Downloads in the background only chapters within 1..total that are not already on
        // storage. Such fetches never show the chapter.
        if (chapterNum >= 1 && chapterNum <= bookInfo.getChapterTotalNum() && !isChapterDownloaded(chapterNum)) {
            fetchChapter(chapterNum, false, 0);
        }
    }

    /**
     * 章末"去广告"图片：广告开着时显示
     */
    @Override
    public boolean shouldShowRemoveAd(int chapterIndex) {
        // The answer does not depend on the chapter; it follows the global ad switch.
        return AdConfigManager.isGlobalAdAvailable();
    }

    @Override
    public String getChapterPath(int chapterIndex) {
        // The one place chapter file paths are built, used here for saving and for existence
        // checks. Book "b7", chapter 3 maps to <storage>/breader/books/b7/b7_3.bz.
        return LogUtil.getPrimaryStoragePath() + "/breader/books/" + bookId + "/" + bookId + "_" + chapterIndex + ".bz";
    }

    @Override
    public boolean isChapterDownloaded(int chapterIndex) {
        return new File(getChapterPath(chapterIndex)).exists();
    }

    @Override
    public boolean hasAd(int chapterIndex, boolean chapterEnd) {
        // adClosed overrides the cache, so the repaint after a close gets no ad.
        return !adClosed && NativeAdCache.getInstance().hasAd(chapterEnd);
    }

    /**
     * 页中广告取自NativeAdCache的信息流缓存，章末广告取自章节缓存
     */
    @Override
    public BaseNativeAd getAd(boolean chapterEnd) {
        return NativeAdCache.getInstance().pollAd(chapterEnd);
    }

    @Override
    public void onBookMarkAdd(String chapterName, int chapterNum, int offset, String line) {
        // Appends without checking for duplicates; canAddBookMark is the separate check. The whole
        // list is read and written back, then the page is repainted.
        List<BookMark> bookMarks = loadBookMarks();
        BookMark bookMark = new BookMark();
        bookMark.chapterName = chapterName;
        bookMark.chapterNum = chapterNum;
        bookMark.offset = offset;
        bookMark.line = line;
        bookMarks.add(bookMark);
        PreferenceUtil.putString(KEY_BOOKMARKS + bookId, JsonUtil.toJson(bookMarks));
        bookViewManager.repaint(false);
    }

    /**
     * 删除该页（[start, end)）上的书签
     */
    @Override
    public void onBookMarkRemove(int chapterNum, int chapterOffset, int start, int lineCount, int end) {
        List<BookMark> bookMarks = loadBookMarks();
        // Walks backwards so that removing index i does not shift entries not yet checked.
        for (int i = bookMarks.size() - 1; i >= 0; i--) {
            if (bookMarks.get(i).isOnPage(chapterNum, start, end)) {
                bookMarks.remove(i);
            }
        }
        PreferenceUtil.putString(KEY_BOOKMARKS + bookId, JsonUtil.toJson(bookMarks));
        bookViewManager.repaint(false);
    }

    @Override
    public boolean canAddBookMark(int chapterNum, int chapterOffset, int start, int lineCount, int end) {
        // Returns false when any saved mark already falls within this page's range.
        for (BookMark bookMark : loadBookMarks()) {
            if (bookMark.isOnPage(chapterNum, start, end)) {
                return false;
            }
        }
        return true;
    }

    public List<BookMark> loadBookMarks() {
        // Read fresh on each call; when nothing is stored, an empty list is returned.
        String json = PreferenceUtil.getString(KEY_BOOKMARKS + bookId, "");
        return TextUtils.isEmpty(json) ? new ArrayList<BookMark>() : JsonUtil.fromJsonList(json, BookMark.class);
    }

    /**
     * 点了页中广告的关闭：当前页不带广告重排
     */
    @Override
    public void onAdCloseClick() {
        // The flag is true only during this repaint, while hasAd answers false. It is cleared
        // straight after, so later pages get ads again.
        adClosed = true;
        bookViewManager.repaint(true);
        adClosed = false;
    }

    @Override
    public void onChapterLinkClick(int chapterNum) {
        openChapter(chapterNum, 0);
    }

    @Override
    public void onListenEnd() {
        listening = false;
    }

    @Override
    public boolean isChaptering() {
        return chaptering;
    }

    @Override
    public void onFlipChapter(int chapterIndex, boolean flipToPrev, boolean toNextChapter) {
        // A negative index reloads the current chapter, or chapter 1, from its start. Backward
        // flips open the chapter at its end, and forward flips open it at its start. Otherwise the
        // current chapter is just laid out again. The position is saved in every case.
        if (chapterIndex < 0) {
            openChapter(bookViewManager.getCurrentChapter() == null ? 1 : bookViewManager.getCurrentChapter().getChapterNum(), 0);
        } else if (flipToPrev) {
            openChapter(chapterIndex, -1);
        } else if (toNextChapter) {
            openChapter(chapterIndex, 0);
        } else {
            bookViewManager.repaint(true);
        }
        savePosition();
    }

    /**
     * 书签：章节号和页首在章内的位置
     */
    public static class BookMark {
        public String chapterName;
        public int chapterNum;
        public int offset;
        public String line;

        /**
         * Half-open range: with start 200 and end 400, offset 399 is on the page and offset 400
         * belongs to the next page.
         */
        boolean isOnPage(int chapterNum, int start, int end) {
            return this.chapterNum == chapterNum && offset >= start && offset < end;
        }
    }
}
