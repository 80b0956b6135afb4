/*
 * Drives the app's advertising layer end to end under Robolectric against the server AppRunner
 * launches. It covers config loading and refilling, the device description, splash screens,
 * banner, template and native loads, reward videos and analytics events. setUp launches the home
 * activity and then blocks until the ad config, a splash item and all four adapters are in place,
 * so each test can read AdConfigManager positions directly. Heard is one listener object that fits
 * whichever ad interface a call wants, and it logs callback names in order for the tests to
 * compare. Private state of AdManager and NativeAdCache is read by reflection, and the server's
 * shared State is read under its own lock.
 */
package com.welvodor.breader.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.R;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.commonlib.advertisement.AdManager;
import com.welvodor.breader.commonlib.advertisement.AdPosCollector;
import com.welvodor.breader.commonlib.advertisement.NativeAdCache;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel.AdPosItem;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigRequest;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.advertisement.nativead.AdApiNativeAd;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.view.BKWelcomeActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class AdsTest {

    /**
     * Home activity returned by AppRunner.launch; it serves as the Context and Activity for the ad
     * calls.
     */
    private BKHomeActivity home;
    /**
     * Server-side record of requests and reports; the server writes to it from its own thread, so
     * reads here synchronize on it.
     */
    private State state;

    @Before
    public void setUp() {
        home = AppRunner.launch();
        state = AppRunner.server().state();
        AppRunner.waitForAdConfig();
        // waitForAdConfig alone is not enough, because the splash item and the four adapters are
        // filled in asynchronously; tests that read getSplashAdInfo or index adapters() would
        // otherwise race them.
        AppRunner.waitFor(() -> AdConfigManager.getSplashAdInfo() != null && adapters().size() == 4);
    }

    /** Records every callback of every ad interface, in order. */
    static class Heard implements SplashCallback, BannerCallback, NativeTemplateCallback, NativeAdListener, AdCallback,
            AdConfigManager.RequestAdConfigListener {
        /**
         * Callback names in arrival order; several interfaces map their failure to the same
         * "fail", so a failure from any source reads alike.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set by onFetchSuccess; tests poll it for non-null to know a native load finished.
         */
        BaseNativeAd ad;
        /**
         * Stays -1 unless onAdClosed runs with windows set; it then holds the number of guide and
         * mask views attached at the moment of closing.
         */
        int overlays = -1;
        /**
         * Optional; when it is null, onAdClosed leaves overlays at -1.
         */
        WindowManager windows;

        public void onAdShow() { events.add("show"); }
        public void onAdClick() { events.add("click"); }
        public void onAdClose() { events.add("close"); }
        public void onAdFail() { events.add("fail"); }
        public void onFetchSuccess(BaseNativeAd nativeAd) { ad = nativeAd; events.add("fetched"); }
        public void onFetchFail() { events.add("fail"); }
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdStart() { events.add("start"); }
        public void onAdShown() { events.add("shown"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() {
            events.add("closed");
            // Counted inside the callback rather than afterwards, so the test sees what was on
            // screen when the close was reported.
            overlays = windows == null ? -1 : overlays(windows).size();
        }
        public void onAdComplete() { events.add("complete"); }
        public void onAdSkip() { events.add("skip"); }
        public void onSuccess(AdConfigModel model) { events.add("config"); }
        public void onFailed() { events.add("fail"); }

        boolean has(String event) { return events.contains(event); }
    }

    /**
     * Reads AdManager's private adapters map, keyed by advertiser id, by reflection; any
     * reflection failure becomes an AssertionError, so callers declare no checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, Object> adapters() {
        try {
            Field field = AdManager.class.getDeclaredField("adapters");
            field.setAccessible(true);
            return (Map<Integer, Object>) field.get(AdManager.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The guide (ImageView) and the mask (translucent colour) that VideoGuideOverlay put over the ad. */
    private static List<View> overlays(WindowManager windows) {
        List<View> found = new ArrayList<>();
        // Shadow.extract returns Robolectric's ShadowWindowManagerImpl, whose getViews lists views
        // added through that window manager; any ImageView counts, as does a view whose
        // ColorDrawable background is exactly the mask colour.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof ImageView || (v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() == 0xc80b0b0c)) {
                found.add(v);
            }
        }
        return found;
    }

    /**
     * Returns the first item of advertiserId in position adPos's list, and fails the test when
     * there is none, so callers never receive null.
     */
    private static AdPosItem item(int adPos, int advertiserId) {
        for (AdPosItem item : AdConfigManager.getAdPosInfo(adPos).adList) {
            if (item.advertiserId == advertiserId) {
                return item;
            }
        }
        throw new AssertionError("no item of " + advertiserId + " at " + adPos);
    }

    /**
     * True if the server recorded any request whose first element, the path, equals path.
     */
    private boolean requested(String path) {
        synchronized (state) {
            for (String[] r : state.requests) {
                if (r[0].equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The launch loads the server's config and registers its four adapters; a pick refills; exposures ride on the next request; a config request racing another, and the retry. */
    @Test
    public void configFromServerRegistersAdaptersPicksRefillsAndReportsExposures() throws Exception {
        assertTrue(requested("/api/ad/adInfoList"));
        // The adapter keys must be exactly advertisers 1, 4, 8 and 128, and the adapter under key
        // 4 must be the named BKAdImpl class, checked by name.
        assertEquals(new HashSet<>(Arrays.asList(1, 4, 8, 128)), adapters().keySet());
        assertEquals("com.welvodor.breader.csjad.BKAdImpl", adapters().get(4).getClass().getName());

        // A pick pops the head, marks its position and refills the list (5 more) once 2 or fewer remain.
        AdConfigModel.AdPosInfo banner = AdConfigManager.getAdPosInfo(2);
        // Example: if position 2 held 3 items, the pick leaves 2, a refill of 5 follows, and the
        // wait target is 3 - 1 + 5 = 7.
        int before = banner.adList.size();
        AdPosItem picked = AdConfigManager.getAvailableAdPosItemAndSupplement(2);
        // The picked item records the position it was taken for, and its adType must be 3.
        assertEquals(2, picked.adPosLocal);
        assertEquals(3, picked.adType);
        AppRunner.waitFor(() -> banner.adList.size() == before - 1 + 5);

        // An exposed item is reported in the next config request. A request already in flight (the lazy one)
        // no longer swallows a later caller's listener (loadAdConfig's).
        AdPosCollector.getInstance().addAdPosItem(picked);
        Heard late = new Heard();
        // The first call has no listener and starts the request; the second arrives while it is in
        // flight, and the wait passes only if late still hears onSuccess.
        AdConfigManager.requestAdConfig(null);
        AdConfigManager.requestAdConfig(late);
        AppRunner.waitFor(() -> late.has("config"));
        synchronized (state) {
            Map<String, String> report = null;
            // The loop keeps the last adReport record, so the check is on the newest report; its
            // JSON must hold the picked code id directly followed by adPos 2.
            for (Map<String, String> r : state.records) {
                if ("adReport".equals(r.get("kind"))) {
                    report = r;
                }
            }
            assertNotNull(report);
            assertTrue(report.get("report").contains("\"adCodeId\":\"" + picked.adCodeId + "\",\"adPos\":2"));
        }

        // With the server out of reach the request is retried once, then the listener hears the failure.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing it at once leaves a port nothing listens
        // on; pointing http.proxyPort there makes the next config request fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Heard failing = new Heard();
        try {
            AdConfigManager.requestAdConfig(failing);
            AppRunner.waitFor(() -> failing.has("fail"));
        } finally {
            // Restored in finally, so a timeout while waiting does not leave later tests pointed
            // at the dead port.
            System.setProperty("http.proxyPort", port);
        }
        Heard again = new Heard();
        // A fresh request after the port is restored must succeed again, so the failure left
        // nothing behind that blocks later requests.
        AdConfigManager.requestAdConfig(again);
        AppRunner.waitFor(() -> again.has("config"));
    }

    /** The device description sends width and height each in its own field, and a density below 1 divides by 1. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-ldpi")
    public void deviceDescriptionKeepsWidthAndHeightOnLowDensity() throws Exception {
        // The anonymous subclass exposes geneAdApiJson through json(), which lets the test parse
        // the body the request builds without sending it to any listener.
        JSONObject post = new JSONObject(new AdConfigRequest(null) {
            String json() {
                return geneAdApiJson();
            }
        }.json());
        // The ldpi qualifier gives Android a density of 0.75, below 1, and the field must still
        // read 1.
        assertEquals(1, post.getInt("jh_density"));
        // Both fields are compared with LogUtil's own values, so the check is that each dimension
        // lands in its own field rather than a fixed number.
        assertEquals(LogUtil.getScreenWidth(), post.getInt("jh_screenwidth"));
        assertEquals(LogUtil.getScreenHeight(), post.getInt("jh_screenheight"));
    }

    /** The welcome screen shows the splash of each advertiser the config names, then goes home; off the mask it goes home at once. */
    @Test
    public void welcomeShowsSplashThroughEachAdapterThenHome() {
        // The welcome splash item goes first, followed by every item of position 1, so every
        // configured splash is shown once.
        List<AdPosItem> splashes = new ArrayList<>(AdConfigManager.getAdPosInfo(1).adList);
        splashes.add(0, AdConfigManager.getSplashAdInfo());
        List<Integer> advertisers = new ArrayList<>();
        for (AdPosItem splash : splashes) {
            advertisers.add(splash.advertiserId);
            // The welcome activity reads its splash item from this preference, so writing it
            // before the activity is built chooses which adapter shows.
            FlagPrefs.putString("KEY_AD_INFO_SPLASH", JsonUtil.toJson(splash));
            final BKWelcomeActivity welcome = Robolectric.buildActivity(BKWelcomeActivity.class).setup().get();
            final ViewGroup container = (ViewGroup) welcome.findViewById(R.id.splash_container);
            // Seeing the item's code id as text in the container proves the intended adapter
            // rendered; the activity must then start the home screen.
            AppRunner.waitFor(() -> AppRunner.visibleTexts(container).toString().contains(splash.adCodeId));
            AppRunner.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            assertEquals(BKHomeActivity.class.getName(),
                    shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 4, 8, 128)), new HashSet<>(advertisers));

        // 239 & ~128 clears bit 128 and gives 111, so advertiser 128 is no longer supported; the
        // test relies on splashes.get(3) belonging to that advertiser, so the welcome screen goes
        // home with an empty container.
        AdConfigManager.setSupportAdvertisers(239 & ~128);
        try {
            FlagPrefs.putString("KEY_AD_INFO_SPLASH", JsonUtil.toJson(splashes.get(3)));
            BKWelcomeActivity welcome = Robolectric.buildActivity(BKWelcomeActivity.class).setup().get();
            assertNotNull(shadowOf(welcome).getNextStartedActivity());
            assertEquals(0, ((ViewGroup) welcome.findViewById(R.id.splash_container)).getChildCount());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests with
            // advertiser 128 switched off.
            AdConfigManager.setSupportAdvertisers(239);
        }
    }

    /** Banners, the template and native ads load through their adapters; a server API ad reports its display and click to the server's URLs. */
    @Test
    public void bannerTemplateNativeAndServerApiAdsLoad() throws Exception {
        // Advertisers 4 and 8 each get their own container; the show callback marks completion,
        // and that item's code id must then be visible in its container.
        for (int advertiser : new int[]{4, 8}) {
            FrameLayout container = new FrameLayout(home);
            Heard banner = new Heard();
            AdManager.getInstance().showBannerAd(home, item(2, advertiser), container, banner);
            AppRunner.waitFor(() -> banner.has("show"));
            assertTrue(AppRunner.visibleTexts(container).toString().contains(item(2, advertiser).adCodeId));
        }
        FrameLayout templateContainer = new FrameLayout(home);
        Heard template = new Heard();
        AdManager.getInstance().showNativeTemplateAd(home, item(13, 8), templateContainer, template);
        AppRunner.waitFor(() -> template.has("show"));
        assertTrue(AppRunner.visibleTexts(templateContainer).toString().contains("gdt_tpl_13"));

        // One feed item from advertiser 1 at position 4 and from advertisers 4 and 128 at position
        // 5; each fetched ad's title must contain its own code id.
        for (AdPosItem feed : Arrays.asList(item(4, 1), item(5, 4), item(5, 128))) {
            Heard nativeAd = new Heard();
            AdManager.getInstance().loadNativeAd(home, feed, nativeAd);
            AppRunner.waitFor(() -> nativeAd.ad != null);
            assertTrue(nativeAd.ad.mTitle.contains(feed.adCodeId));
        }
        Heard gdt = new Heard();
        AdManager.getInstance().loadNativeAd(home, item(13, 8), gdt);
        // Checked with no wait, so advertiser 8's native failure must arrive before loadNativeAd
        // returns.
        assertEquals(Arrays.asList("fail"), gdt.events);
        // A Sogou item without its image proportion fails too.
        AdPosItem sizeless = JsonUtil.fromJson(JsonUtil.toJson(item(5, 128)), AdPosItem.class);
        sizeless.proportion = "";
        Heard sogou = new Heard();
        AdManager.getInstance().loadNativeAd(home, sizeless, sogou);
        assertEquals(Arrays.asList("fail"), sogou.events);

        // The reader's cache loads the server's API creative with its image; display and click are reported, a click opens its link.
        NativeAdCache.getInstance().refreshAds();
        Field feedAds = NativeAdCache.class.getDeclaredField("feedAds");
        feedAds.setAccessible(true);
        AppRunner.waitFor(() -> ((List<?>) feedAds.get(NativeAdCache.getInstance())).stream().anyMatch(ad -> ad instanceof AdApiNativeAd));
        BaseNativeAd api = NativeAdCache.getInstance().pollAd(false);
        while (!(api instanceof AdApiNativeAd)) {
            api = NativeAdCache.getInstance().pollAd(false);
        }
        assertEquals("书香阅读会员", api.mTitle);
        assertNotNull(api.mBitmap);
        // Exposure and click each reach the server as their own requests; the click's started
        // activity is read from the application's shadow and must carry the ad's link as its url
        // extra.
        api.onNativeAdExposure(home.getWindow().getDecorView());
        AppRunner.waitFor(() -> requested("/api/ad/adDisplay"));
        api.onNativeAdClick(home.getWindow().getDecorView());
        AppRunner.waitFor(() -> requested("/api/ad/adClick"));
        Intent browser = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(api.mLinkUrl, browser.getStringExtra("url"));
    }

    /** A reward video plays through the overlay (mask and CSJ close guide); every event reaches the caller, failures included. */
    @Test
    public void rewardVideoCompletesAndCallerHearsEveryEvent() {
        Heard csj = new Heard();
        // With windows set, Heard counts overlays at close: the mask and guide must be attached
        // then (2) and gone afterwards (0).
        csj.windows = home.getWindowManager();
        AdManager.getInstance().showRewardVideoAd(home, item(11, 4), 0, csj);
        AppRunner.waitFor(() -> csj.has("closed"));
        assertEquals(Arrays.asList("start", "shown", "complete", "closed"), csj.events);
        assertEquals(2, csj.overlays);
        assertEquals(0, overlays(home.getWindowManager()).size());

        Heard baidu = new Heard();
        AdManager.getInstance().showRewardVideoAd(home, item(11, 1), 0, baidu);
        AppRunner.waitFor(() -> baidu.has("closed"));
        // Advertiser 1 reports loaded first where advertiser 4 reports start; the rest of the
        // order matches.
        assertEquals(Arrays.asList("loaded", "shown", "complete", "closed"), baidu.events);

        // Baidu tries six times before it gives up; an advertiser with no adapter fails at once.
        AdPosItem broken = JsonUtil.fromJson(JsonUtil.toJson(item(12, 1)), AdPosItem.class);
        broken.adCodeId = null;
        Heard failed = new Heard();
        AdManager.getInstance().showRewardVideoAd(home, broken, 0, failed);
        AppRunner.waitFor(() -> failed.has("fail"));
        // Advertiser 16 is not among the registered adapters (1, 4, 8, 128), so the failure is
        // reported synchronously and checked with no wait.
        broken.advertiserId = 16;
        Heard none = new Heard();
        AdManager.getInstance().showRewardVideoAd(home, broken, 0, none);
        assertEquals(Arrays.asList("fail"), none.events);
    }

    /** Ad events go through AdEventReporter and Analytics to Umeng's MobclickAgent. */
    @Test
    public void adEventsReachUmeng() {
        Heard nativeAd = new Heard();
        AdManager.getInstance().loadNativeAd(home, item(4, 1), nativeAd);
        AppRunner.waitFor(() -> nativeAd.ad != null);
        // The ad is given its position item before bindView; binding at position 4 must log the
        // exposure, and the click on the container must log the click.
        nativeAd.ad.adPosItem = item(4, 1);
        FrameLayout container = new FrameLayout(home);
        nativeAd.ad.bindView(container, 4);
        container.performClick();
        // ShadowLog captures android.util.Log output, so the check is on the text each
        // MobclickAgent event logs, including its advertiser and ad id parameters.
        String umeng = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(umeng.contains("event AD_RECOMMEND_EXPOSURE"));
        assertTrue(umeng.contains("event AD_RECOMMEND_CLICK"));
        assertTrue(umeng.contains("advertiser=baidu") && umeng.contains("ad_id=bd_feed_4"));
    }
}
