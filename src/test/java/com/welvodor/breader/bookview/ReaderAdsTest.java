/*
 * Runs the reader against the stub server to check how ads get onto and off pages: feed ads at
 * position 5, SDK ads, the chapter-head ad at position 13, and a stub item's replacement. Page
 * state comes from ReaderTest's helpers, and the private fields of the ad cache, the ad elements
 * and the chapter-head overlay are read through ReflectionHelpers. Tests that narrow the server's
 * position-5 items with keepFeedItems put the full list back in a finally block, so later tests
 * see the server as it was. Every read or write of server state locks the State object, the same
 * monitor used by requested and reported.
 */
package com.welvodor.breader.bookview;

import static com.welvodor.breader.bookview.ReaderTest.chapter;
import static com.welvodor.breader.bookview.ReaderTest.gesture;
import static com.welvodor.breader.bookview.ReaderTest.offset;
import static com.welvodor.breader.bookview.ReaderTest.open;
import static com.welvodor.breader.bookview.ReaderTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.colossus.common.util.JsonUtil;
import com.google.gson.JsonObject;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.chaptehead.ChapterHeadAd;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterLinkElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.bookview.view.bookView.parser.element.NativeAdElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.PageElement;
import com.welvodor.breader.commonlib.advertisement.NativeAdCache;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel.AdPosItem;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAdsTest {

    /**
     * The cache's own list, not a copy: clearing it empties the cache, and tests poll it to see
     * ads arrive.
     */
    private static List<BaseNativeAd> cachedFeedAds() {
        return ReflectionHelpers.getField(NativeAdCache.getInstance(), "feedAds");
    }

    /** The first element of the current page's first line of the given type. */
    private static <T extends PageElement> T element(BKBookViewActivity reader, Class<T> type) {
        // Only block 0 of each line is checked, and lines with no blocks are skipped; null when no
        // line starts with that type.
        ChapterPage page = page(reader);
        for (int i = 0; i < page.getLineCount(); i++) {
            if (page.getLine(i).getBlockCount() > 0 && type.isInstance(page.getLine(i).getBlock(0))) {
                return type.cast(page.getLine(i).getBlock(0));
            }
        }
        return null;
    }

    /** The current page's ad from position 5 (a chapter's end carries one from position 10). */
    private static NativeAdElement feedAd(BKBookViewActivity reader) {
        NativeAdElement ad = element(reader, NativeAdElement.class);
        // element() returns only the page's first ad, so if that one is not from position 5 the
        // result is null even if another ad follows.
        return ad != null && ReflectionHelpers.<BaseNativeAd>getField(ad, "nativeAd").adPosItem.adPosLocal == 5 ? ad : null;
    }

    /** Opens book 1004 and turns to the first page with an ad from position 5. */
    private static BKBookViewActivity openAtFeedAd() {
        BKBookViewActivity reader = open("1004", 1);
        // Waits until the cache holds a feed ad, or the page already shows one, and until chapter
        // 2's file exists, so no late chapter arrival re-lays out the pages during the turns
        // below.
        AppRunner.waitFor(() -> (!cachedFeedAds().isEmpty() || feedAd(reader) != null) && new File(reader.getChapterPath(2)).exists());
        // At most four turns; the caller asserts an ad was found.
        for (int i = 0; i < 4 && feedAd(reader) == null; i++) {
            turn(reader);
        }
        return reader;
    }

    /** The chapter-head overlay (a plain view until its stub is inflated). */
    private static View head(BKBookViewActivity reader) {
        // The field stays null until the overlay's stub is inflated; a fresh detached View stands
        // in, and its isShown() is false.
        View container = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "chapterHeadAd"), "container");
        return container == null ? new View(reader) : container;
    }

    private static void tap(BKBookViewActivity reader, float x, float y) {
        // A gesture that starts and ends at the same point acts as a tap.
        gesture(reader, x, y, x, y);
    }

    /** Turns a page forward; turning off a chapter's first page prefetches the next chapter, whose arrival lays the pages out again. */
    private static void turn(BKBookViewActivity reader) {
        // next is 0 when no prefetch is expected, so the wait below ends at once.
        int next = page(reader).isFirstPage() ? chapter(reader) + 1 : 0;
        // Chapter count of the catalog's book at index 3, so a turn past the last chapter does not
        // wait for a file that will never exist.
        int total = AppRunner.server().state().catalog.books.get(3).chapters.size();
        tap(reader, 300, 460);
        // Waits for the prefetched chapter's file only when one was expected and exists in the
        // catalog.
        AppRunner.waitFor(() -> next == 0 || next > total || new File(reader.getChapterPath(next)).exists());
    }

    private static boolean requested(String path) {
        State state = AppRunner.server().state();
        synchronized (state) {
            // Each request entry holds its path at index 0; matching is exact.
            for (String[] r : state.requests) {
                if (r[0].equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean reported(String adCodeId, int adPos) {
        State state = AppRunner.server().state();
        synchronized (state) {
            for (Map<String, String> r : state.records) {
                // Plain substring match on the report JSON: the ad code id must be directly
                // followed by its adPos, so the check depends on that field order.
                if ("adReport".equals(r.get("kind")) && r.get("report").contains("\"adCodeId\":\"" + adCodeId + "\",\"adPos\":" + adPos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pages carry the cache's native ad (exposure and click reach the server, a tap opens it, the close mark takes it off); a chapter ends with the remove-ad link. */
    @Test
    public void pagesCarryCachedNativeAdsThatReportOpenAndClose() throws Exception {
        // Only items with advertiserId 0 are kept, so the page ad comes from the app's own cache
        // rather than an SDK.
        List<JsonObject> items = keepFeedItems(item -> item.get("advertiserId").getAsInt() == 0);
        try {
            BKBookViewActivity reader = openAtFeedAd();
            NativeAdElement ad = feedAd(reader);
            assertNotNull(ad);
            AppRunner.waitFor(() -> requested("/api/ad/adDisplay"));

            // A tap in the ad's vertical middle at x=60 counts as a click. It is reported to the
            // server and opens the ad's landing page in a browser.
            tap(reader, 60, ad.getY() + ad.getHeight() / 2);
            AppRunner.waitFor(() -> requested("/api/ad/adClick"));
            assertEquals("http://testapi.books.example/page/recharge", shadowOf(reader.getApplication()).getNextStartedActivity().getStringExtra("url"));

            // Drawing places the close mark.
            AppRunner.screenshot(reader, new File("target/reader-ad-page.png"));
            // The reading offset is saved so closing the ad is shown not to move the reader.
            int at = offset(reader);
            RectF close = ReflectionHelpers.getField(element(reader, NativeAdElement.class), "closeBounds");
            tap(reader, close.centerX(), close.centerY());
            assertNull(element(reader, NativeAdElement.class));
            assertEquals(at, offset(reader));

            int from = chapter(reader);
            // Up to ten turns until a line starts with the chapter link; the page that holds it
            // must be the chapter's last.
            for (int i = 0; i < 10 && element(reader, ChapterLinkElement.class) == null; i++) {
                turn(reader);
            }
            assertTrue(page(reader).isLastPage());
            ChapterLinkElement link = element(reader, ChapterLinkElement.class);
            // Tapping the link's centre opens the next chapter at offset 0.
            tap(reader, link.getX() + link.getWidth() / 2, link.getY() + link.getHeight() / 2);
            assertEquals(from + 1, chapter(reader));
            assertEquals(0, offset(reader));
        } finally {
            setFeedItems(items);
        }
    }

    /** The CSJ and Baidu native ads of position 5 reach the pages with their images; exposure and click are reported, the close mark takes the ad off. */
    @Test
    public void pagesCarrySdkNativeAds() throws Exception {
        // Only items from advertisers 1 and 4 are kept, so the page ad comes through one of those
        // two SDKs.
        List<JsonObject> items = keepFeedItems(item -> item.get("advertiserId").getAsInt() == 1 || item.get("advertiserId").getAsInt() == 4);
        try {
            BKBookViewActivity reader = openAtFeedAd();
            NativeAdElement ad = feedAd(reader);
            BaseNativeAd sdkAd = ReflectionHelpers.getField(ad, "nativeAd");
            String code = sdkAd.adPosItem.adCodeId;
            // Either SDK may win; the title carries each stub SDK's ad code, and the assertion
            // message shows which arrived.
            assertTrue(sdkAd.mTitle, sdkAd.mTitle.equals("CSJ ad 945000005") || sdkAd.mTitle.equals("Baidu ad bd_feed_5"));

            tap(reader, 60, ad.getY() + ad.getHeight() / 2);
            // An SDK ad's click is checked in the analytics log under tag MobclickAgent, not in
            // the server's request list.
            AppRunner.waitFor(() -> ShadowLog.getLogsForTag("MobclickAgent").toString().contains("event AD_BOOKVIEW_CLICK"));
            AppRunner.screenshot(reader, new File("target/reader-sdk-ad-page.png"));
            RectF close = ReflectionHelpers.getField(element(reader, NativeAdElement.class), "closeBounds");
            tap(reader, close.centerX(), close.centerY());
            assertNull(element(reader, NativeAdElement.class));
            // The config is requested again, and the test waits until the server has recorded an
            // adReport for this ad code at position 5, then for the config load to end.
            AdConfigManager.requestAdConfig(null);
            AppRunner.waitFor(() -> reported(code, 5));
            AppRunner.waitForAdConfig();
        } finally {
            setFeedItems(items);
        }
    }

    /**
     * Scans all positions and keeps the last match; null if the catalog has no such position.
     */
    private static State.AdPos adPosition(State state, int adPos) {
        State.AdPos found = null;
        for (State.AdPos position : state.catalog.adPositions) {
            found = position.adPos == adPos ? position : found;
        }
        return found;
    }

    /**
     * Replaces the server's item list for position 5 while holding the state lock.
     */
    private static void setFeedItems(List<JsonObject> items) {
        State state = AppRunner.server().state();
        synchronized (state) {
            adPosition(state, 5).items = items;
        }
    }

    /** Gives the server's page-ad position 5 only its items that pass, has the app ask for its ad config again and empties the ad cache; returns all the items, to put back. */
    private static List<JsonObject> keepFeedItems(Predicate<JsonObject> keep) {
        // Waits for any pending config load first, so the item list read here is not replaced
        // under it.
        AppRunner.waitForAdConfig();
        List<JsonObject> items = adPosition(AppRunner.server().state(), 5).items;
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject item : items) {
            if (keep.test(item)) {
                kept.add(item);
            }
        }
        setFeedItems(kept);
        // The new config makes the app see only the kept items, and clearing the cache drops ads
        // built from the old ones.
        AdConfigManager.requestAdConfig(null);
        AppRunner.waitForAdConfig();
        cachedFeedAds().clear();
        return items;
    }

    /** Turning into a chapter shows the chapter-head ad over its head: the config's template, then its native ad, each with its exposure reported; closing the reader while one loads and slides out is safe. */
    @Test
    public void chapterHeadShowsItsAdWithExposureReported() {
        BKBookViewActivity reader = open("1004", 1);
        // Chapter 2 must be on disk before turning into it.
        AppRunner.waitFor(() -> new File(reader.getChapterPath(2)).exists());
        // Name of the second chapter in the catalog's book at index 3, which the overlay must show
        // when the reader enters chapter 2.
        String name = AppRunner.server().state().catalog.books.get(3).chapters.get(1).name;
        List<String> shown = new ArrayList<>();
        // Up to four rounds, until both kinds of head ad have been seen once.
        for (int i = 0; i < 4 && !(shown.contains("template") && shown.contains("native")); i++) {
            // While still in chapter 1 the overlay must stay hidden; each turn waits for any
            // prefetched chapter.
            while (chapter(reader) == 1) {
                assertFalse(head(reader).isShown());
                turn(reader);
            }
            View head = head(reader);
            // The overlay need not show on every entry; a round without it goes straight to the
            // tap.
            if (head.isShown()) {
                assertEquals(name, ((TextView) head.findViewById(R.id.chapter_name)).getText().toString());
                View template = head.findViewById(R.id.native_template_ad_container);
                View nativeAd = head.findViewById(R.id.native_ad_container);
                // The template's text or the native ad's code decides which kind came; "native" is
                // recorded only if the native container is shown.
                AppRunner.waitFor(() -> AppRunner.visibleTexts(template).toString().contains("gdt_tpl_13")
                        || AppRunner.visibleTexts(nativeAd).toString().contains("945000013"));
                shown.add(nativeAd.isShown() ? "native" : "template");
                // The timeline: 150 ms for the overlay to run, back closes it, and 250 ms more
                // must leave it GONE.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
                reader.onBackPressed();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                assertEquals(View.GONE, head.getVisibility());
            }
            // A tap near the left edge before the next round, which again turns first while the
            // reader is in chapter 1.
            tap(reader, 20, 460);
        }
        assertTrue(shown.toString(), shown.contains("template") && shown.contains("native"));
        String umeng = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(umeng.contains("event AD_CHAPTER_HEAD_SHOW") && umeng.contains("ad_id=gdt_tpl_13"));
        assertTrue(umeng.contains("advertiser=csj") && umeng.contains("ad_id=945000013"));
        // The native head ad's report must reach the server at position 13 after a fresh config
        // request.
        AdConfigManager.requestAdConfig(null);
        AppRunner.waitFor(() -> reported("945000013", 13));
        AppRunner.waitForAdConfig();

        // A native ad that arrives, and a slide-out that ends, after the reader has closed.
        ChapterHeadAd headAd = ReflectionHelpers.getField(reader, "chapterHeadAd");
        // Position 13's local list gets five copies of the server's item at index 1, so each show
        // picks that native item.
        List<AdPosItem> natives = AdConfigManager.getAdPosInfo(13).adList;
        natives.clear();
        for (int i = 0; i < 5; i++) {
            natives.add(JsonUtil.fromJson(adPosition(AppRunner.server().state(), 13).items.get(1).toString(), AdPosItem.class));
        }
        // The native ad is shown, the reader is closed, then show and release run on the closed
        // reader. Idling 250 ms lets the slide-out end; the test passes if nothing throws.
        headAd.show(name);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(head(reader)).toString().contains("945000013"));
        reader.onBackPressed();
        headAd.show(name);
        headAd.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** An ad that replaces a stub item keeps the stub's position, so its exposure is reported at position 5. */
    @Test
    public void stubReplacementKeepsItsAdPosition() {
        // Launches the app directly, since no reader is opened to do it.
        AppRunner.launch();
        // Keeps the advertiser-0 items and any item flagged isStub.
        List<JsonObject> items = keepFeedItems(item -> item.get("advertiserId").getAsInt() == 0 || item.has("isStub"));
        try {
            // The app's local list for position 5 is cut down to the server's item at index 1
            // before the cache refreshes.
            AdConfigManager.getAdPosInfo(5).adList.clear();
            AdConfigManager.getAdPosInfo(5).adList.add(JsonUtil.fromJson(adPosition(AppRunner.server().state(), 5).items.get(1).toString(), AdPosItem.class));
            NativeAdCache.getInstance().refreshAds();
            AppRunner.waitFor(() -> !cachedFeedAds().isEmpty());
            // The cached ad must carry code "api_5" and still report position 5.
            assertEquals("api_5", cachedFeedAds().get(0).adPosItem.adCodeId);
            assertEquals(5, cachedFeedAds().get(0).adPosItem.adPosLocal);
        } finally {
            setFeedItems(items);
        }
    }
}
