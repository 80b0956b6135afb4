/*
 * Singleton that sequences the popups of the bookshelf (mode 0) and bookstore (mode 1) screens. A
 * pending deep link or route comes first, then the new-user activity dialog, the bind-phone gift
 * dialog (only while global ads are unavailable), the operation event dialog, the bookstore guide,
 * the coach mark and the bookshelf guide. showNextGuide is the single decision point. Each pass
 * starts at most one request or dialog and returns, and that step's dismiss or failure callback
 * marks it done and calls showNextGuide again, so steps run one after another. The flags
 * dialogShowing, requesting and deeplinkPending hold the sequence while a step is in progress.
 * attach must come first, because without an activity showNextGuide does nothing.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.event.BindPhoneEntranceEvent;
import com.welvodor.breader.commonlib.model.BindPhoneGiftInfo;
import com.welvodor.breader.commonlib.model.NewUserActivityModel;
import com.welvodor.breader.commonlib.model.OperationEventModel;
import com.welvodor.breader.commonlib.request.misc.BindPhoneGiftTask;
import com.welvodor.breader.commonlib.request.misc.EventDialogTask;
import com.welvodor.breader.commonlib.request.misc.RecommendNewUserTask;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.dialog.BKBindPhoneGiftDialog;
import com.welvodor.breader.commonlib.view.dialog.BKOperationEventDialog;
import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 书架、书城内的新人活动、coachmark、推荐弹窗管理器
 */
@NBSInstrumented
public class PopupManager {
    /**
     * Implemented by the host screen to draw the guides that this class only decides to show.
     */
    public interface PopupListener {
        void onCoachMark();
        void onBookshelfGuide();
        void onBookstoreGuide();
    }

    /**
     * Cleared by detach, so the next getInstance builds a new manager whose in-memory flags start
     * over; pendingDeeplink is static and outlives that.
     */
    private static PopupManager instance;

    private PopupListener listener;

    /**
     * Only newUserShown is restored from preferences in attach; giftShown and operationShown start
     * false for every new instance.
     */
    private boolean newUserShown;
    private boolean giftShown;
    private boolean operationShown;

    /**
     * Consulted only by the bookstore guide step.
     */
    private boolean ready;

    // 0=书架 1=书城
    private int mode = 0;

    /**
     * Lazily creates the single instance, re-checking under the class lock.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    private PopupManager() {
    }

    public void attach(Activity activity, PopupListener listener) {
        // Held weakly, so once the activity is collected getActivity returns null and no further
        // popup is started.
        this.activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        newUserShown = FlagPrefs.getBoolean("KEY_HAS_SHOWN_NEW_USER_ACTIVITY", false);
        bookstoreGuideShown =
                FlagPrefs.getBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", false);
        bookshelfGuideShown =
                FlagPrefs.getBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", false);
    }

    public void detach() {
        this.activityRef = null;
        instance = null;
    }

    public void onResume() {
        if (deeplinkPending) {
            // After a link or route is opened the sequence waits; the second resume after that
            // clears the wait and continues. Trace: first resume gives resumeCount 1, the next
            // gives 2, which resets it to 0 and calls showNextGuide.
            resumeCount++;
            if (resumeCount == 2) {
                resumeCount = 0;
                deeplinkPending = false;
                showNextGuide();
            }
        }
        // Runs on every resume, even while a dialog is showing, and opens a link set in the
        // meantime.
        handlePendingDeeplink();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Reset so that the operation event is offered again for the newly selected mode.
        operationShown = false;
        showNextGuide();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        if (this.ready) {
            showNextGuide();
        }
    }

    private void markNewUserShown() {
        newUserShown = true;
        showNextGuide();
    }

    private void markGiftShown() {
        giftShown = true;
        showNextGuide();
    }

    private void markOperationShown() {
        operationShown = true;
        showNextGuide();
    }

    /**
     * Refresh just_show guide sequence
     */
    private void refresh() {
        showNextGuide();
    }

    private boolean requesting;
    private boolean dialogShowing;

    private void showNextGuide() {
        Activity act = getActivity();
        // The order of checks is the priority order: a pending deep link beats a route, and both
        // beat every dialog and guide.
        if (dialogShowing || act == null) {
            return;
        }
        if (deeplinkPending) {
            return;
        }
        // A deep link or a route ends the pass.
        if (!TextUtils.isEmpty(pendingDeeplink)) {
            handleDeeplink(Uri.parse(pendingDeeplink));
            deeplinkPending = true;
            pendingDeeplink = null;
            return;
        }
        if (!TextUtils.isEmpty(routePath)) {
            Router.navigate(routePath, routeArgs);
            deeplinkPending = true;
            routePath = null;
            routeArgs = null;
            return;
        }

        // The three dialog steps apply only to modes 0 and 1; any other mode skips straight to the
        // guides.
        if ((mode == 0 || mode == 1) && !newUserShown) {
            requestNewUserActivity();
            return;
        }

        // When global ads are available this step is skipped without being marked, so it is
        // checked again on every pass.
        if ((mode == 0 || mode == 1) && !giftShown && !AdConfigManager.isGlobalAdAvailable()) {
            requestBindPhoneGift();
            return;
        }

        if ((mode == 0 || mode == 1) && !operationShown) {
            requestOperationEvent();
            return;
        }

        // With a null listener the step returns without marking, so in mode 1 the sequence stops
        // here.
        if (mode == 1 && ready && !bookstoreGuideShown) {
            if (listener != null) {
                guideShown = true;
                listener.onBookstoreGuide();
                bookstoreGuideShown = true;
                FlagPrefs.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
            }
            return;
        }
        // The coach mark flag is kept only in memory; triggerCoachMark refreshes, so the same call
        // chain goes on to the bookshelf guide.
        if (listener != null && !coachMarkShown) {
            triggerCoachMark();
            return;
        }
        // shown only once
        if (listener != null && !bookshelfGuideShown && mode == 0) {
            guideShown = true;
            listener.onBookshelfGuide();
            bookshelfGuideShown = true;
            FlagPrefs.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
        }
    }

    private void requestNewUserActivity() {
        // One flag guards all three request types, so a second request of any kind is dropped
        // while one is pending.
        if (requesting) {
            return;
        }
        requesting = true;
        new RecommendNewUserTask(new AdStubCallback() {
            @Override
            public void success(Object response) {
                requesting = false;
                // Returning without marking leaves the step open, so the next pass requests it
                // again.
                if (getActivity() == null) {
                    return;
                }
                dialogShowing = true;
                NewUserActivityModel model = (NewUserActivityModel) response;
                BKOperationEventDialog dialog = new BKOperationEventDialog(getActivity(),
                        model.picUrl, "", model.message, true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                        // The flag is persisted only on dismiss; after a failed request it is set
                        // in memory only, so a new instance asks again.
                        FlagPrefs.putBoolean("KEY_HAS_SHOWN_NEW_USER_ACTIVITY", true);
                        LogUtil.showToastRes(R.string.obtain_success, false);
                        markNewUserShown();
                    }
                });
            }

            @Override
            public void fail(String response) {
                requesting = false;
                markNewUserShown();
            }
        });
    }

    private void requestBindPhoneGift() {
        if (requesting) {
            return;
        }
        requesting = true;
        new BindPhoneGiftTask(new AdStubCallback() {
            @Override
            public void success(Object response) {
                requesting = false;
                if (getActivity() == null) {
                    return;
                }
                BindPhoneGiftInfo model = (BindPhoneGiftInfo) response;
                int scrolls = model.getScrolls();
                Activity act = getActivity();
                // With zero or fewer scrolls no dialog is built and the step is marked done at
                // once.
                if (scrolls > 0 && act != null) {
                    dialogShowing = true;
                    BKBindPhoneGiftDialog dialog = new BKBindPhoneGiftDialog(act, scrolls);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            // 关掉送书券弹窗后，书架/书城底部弹出绑定手机入口
                            EventBus.getDefault().post(new BindPhoneEntranceEvent());
                            markGiftShown();
                        }
                    });
                } else {
                    markGiftShown();
                }
            }

            @Override
            public void fail(String response) {
                requesting = false;
                markGiftShown();
            }
        });
    }

    private void triggerCoachMark() {
        listener.onCoachMark();
        coachMarkShown = true;
        refresh();
    }

    private void requestOperationEvent() {
        // An event saved from an earlier response is shown first, and no request is made.
        if (showSavedOperationEvent()) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        new EventDialogTask(new AdStubCallback() {
            @Override
            public void success(Object response) {
                requesting = false;
                final OperationEventModel model = (OperationEventModel) response;
                final Activity act = getActivity();
                // When the activity is gone or the mode is neither 0 nor 1, the event is saved to
                // show later and the step stays unmarked.
                if (act != null && (mode == 0 || mode == 1)) {
                    if (model != null && !model.eventList.isEmpty() && model.eventList.get(0) != null) {
                        final OperationEventModel.EventModel eventModel = model.eventList.get(0);
                        dialogShowing = true;
                        BKOperationEventDialog dialog = new BKOperationEventDialog(act,
                                eventModel.picUrl, eventModel.scheme, eventModel.eventDesc);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                // A scheme containing "/app/home" leaves the step unmarked, so the
                                // next pass requests the event again.
                                if (TextUtils.isEmpty(eventModel.scheme) || !eventModel.scheme.contains("/app/home")) {
                                    markOperationShown();
                                }
                            }
                        });
                    } else {
                        markOperationShown();
                    }
                } else {
                    saveOperationEvent(model);
                }
            }

            @Override
            public void fail(String response) {
                requesting = false;
                markOperationShown();
            }
        });
    }

    /**
     * Returns true only when a saved event is shown. The saved JSON is then cleared, so each saved
     * event appears once.
     */
    private boolean showSavedOperationEvent() {
        Activity act = getActivity();
        if (act == null) {
            return false;
        }
        String savedJson = FlagPrefs.getString("KEY_OPERATION_EVENT", "");
        if (!TextUtils.isEmpty(savedJson)) {
            OperationEventModel model = JsonUtil.fromJson(savedJson, OperationEventModel.class);
            if (model != null) {
                // Taking element 0 relies on saveOperationEvent never storing an empty list.
                final OperationEventModel.EventModel eventModel = model.eventList.get(0);
                dialogShowing = true;
                BKOperationEventDialog dialog = new BKOperationEventDialog(act, eventModel.picUrl,
                        eventModel.scheme, eventModel.eventDesc);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                        markOperationShown();
                    }
                });
                FlagPrefs.putString("KEY_OPERATION_EVENT", "");
                return true;
            }
        }
        return false;
    }

    private void saveOperationEvent(OperationEventModel operationEventModel) {
        // Null or empty responses are not saved, which keeps the saved list non-empty.
        if (operationEventModel == null || operationEventModel.eventList.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        FlagPrefs.putString("KEY_OPERATION_EVENT", NBSGsonInstrumentation.toJson(gson, operationEventModel));
    }

    /**
     * deeplinkPending is set whenever a link or route is opened; resumeCount counts the resumes
     * until it clears.
     */
    private boolean deeplinkPending;
    private int resumeCount;

    private void handlePendingDeeplink() {
        if (!TextUtils.isEmpty(pendingDeeplink)) {
            handleDeeplink(Uri.parse(pendingDeeplink));
            deeplinkPending = true;
            pendingDeeplink = null;
        }
    }

    /**
     * Only links with the expected scheme and host are acted on. Every other link is ignored
     * silently.
     */
    private void handleDeeplink(Uri uri) {
        // A link such as "breader:x" has no parts to read.
        if (uri != null && uri.isHierarchical()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            String bookId = uri.getQueryParameter("bookId");
            String source = uri.getQueryParameter("source");
            if ("breader".equals(scheme) && "www.app.example".equals(host)) {
                // Example: path /bookview/bookread with bookId=7, source=s and chapterNum=3 opens
                // chapter 3 with source "s,deeplink". The book detail path needs only bookId and
                // source.
                if (bookId != null && source != null && "/bookstore/bookDetails".equals(path)) {
                    Router.startBookDetail(bookId, source, "A8,deeplink");
                } else if (bookId != null && source != null && "/bookview/bookread".equals(path)) {
                    String chapterNum = uri.getQueryParameter("chapterNum");
                    if (chapterNum != null) {
                        try {
                            Router.startBookRead(bookId, Integer.parseInt(chapterNum), source + ",deeplink", "A8,deeplink,C1,C2");
                        } catch (NumberFormatException e) {
                            // A chapter number that is no number is ignored like any other link.
                        }
                    }
                }
            }
        }
    }

    // flags decide the state of guides
    private boolean coachMarkShown;
    private boolean bookshelfGuideShown;
    private boolean bookstoreGuideShown;
    /**
     * Set when the bookstore or bookshelf guide fires; the host can read it and reset it.
     */
    private boolean guideShown;

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    private String routePath;
    private String routeArgs;

    /**
     * Consumed by the next showNextGuide pass, after a pending deep link but ahead of every
     * dialog.
     */
    public void setRoute(String path, String args) {
        this.routePath = path;
        this.routeArgs = args;
    }

    /**
     * Static, so a link set before attach or across detach is still opened later.
     */
    private static String pendingDeeplink;

    public void setPendingDeeplink(String deeplink) {
        pendingDeeplink = deeplink;
    }

    public String getPendingDeeplink() {
        return pendingDeeplink;
    }

    private WeakReference<Activity> activityRef;

    /**
     * Null both when no activity is attached and when the attached one has been collected.
     */
    private Activity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }
}
