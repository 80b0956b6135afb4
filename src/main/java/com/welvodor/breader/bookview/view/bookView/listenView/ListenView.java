/*
 * Reads the current page aloud with the platform TextToSpeech engine and continues page by page.
 * start creates the engine lazily, and onInit or start speaks the page the listener supplies. Each
 * finished utterance makes the listener turn to the next page, which is then spoken. The running
 * flag gates every step, so after stop or end, late engine callbacks do nothing; busy is true only
 * while a page is being spoken. Engine callbacks are posted through the main-thread handler, so
 * page turns and end reports run on the main thread.
 */
package com.welvodor.breader.bookview.view.bookView.listenView;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.AttributeSet;
import android.view.View;

import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;

/**
 * 听书：用系统TextToSpeech朗读当前页，读完翻到下一页接着读
 */
public class ListenView extends View implements TextToSpeech.OnInitListener {
    private ListenViewListener listener;
    private TextToSpeech tts;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean busy;
    private boolean ready;
    private float speechRate = 1.0f;
    private float pitch = 1.0f;
    /**
     * Pages read so far; only ever incremented, it is reported to the listener and tags each
     * utterance id.
     */
    private int progress;
    private Paint paint;

    public ListenView(Context context) {
        this(context, null);
    }

    public ListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ListenViewListener listener) {
        this.listener = listener;
    }

    /**
     * @param speed 语速档位，3为正常语速
     */
    public void start(String speed) {
        try {
            // Speed steps scale linearly with 3 as normal: "6" gives 2.0, "3" gives 1.0, values
            // below 1 are raised to 1 (about 0.33), and unparsable text falls back to 1.0.
            speechRate = Math.max(1, Integer.parseInt(speed)) / 3.0f;
        } catch (NumberFormatException e) {
            speechRate = 1.0f;
        }
        running = true;
        if (listener != null) {
            listener.onListenStart(progress);
        }
        // With no engine, one is created and onInit speaks once it is ready; if the engine is
        // still initialising, nothing is spoken here and onInit picks it up because running is now
        // true.
        if (tts == null) {
            tts = new TextToSpeech(getContext(), this);
        } else if (ready) {
            speakPage();
        }
    }

    /**
     * @param voice 0 女声, 1 男声, 3 默认
     */
    public void setVoice(String voice) {
        // Voices differ only by pitch: 1.3 for "0", 0.8 for "1", 1.0 otherwise; speakPage
        // reapplies it before every page.
        pitch = "0".equals(voice) ? 1.3f : "1".equals(voice) ? 0.8f : 1.0f;
        if (tts != null) {
            tts.setPitch(pitch);
        }
    }

    public void stop() {
        // Clearing running makes a pending onDone post return early in onPageDone instead of
        // turning the page.
        running = false;
        busy = false;
        if (tts != null) {
            tts.stop();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isReady() {
        return ready;
    }

    public void updatePaint(Paint paint) {
        this.paint = paint;
    }

    public void release() {
        stop();
        if (tts != null) {
            // The engine is shut down and dropped so a later start builds a fresh one.
            tts.shutdown();
            tts = null;
        }
        listener = null;
    }

    @Override
    public void onInit(int status) {
        // A failed engine ends the session at once, and no progress listener is installed.
        ready = status == TextToSpeech.SUCCESS;
        if (!ready) {
            end();
            return;
        }
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Engine progress callbacks are posted to the main-thread handler so page turns
                // and listener calls happen there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageDone();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        end();
                    }
                });
            }
        });
        if (running) {
            speakPage();
        }
    }

    private void speakPage() {
        // A missing listener or page ends the session; otherwise lines are joined with no
        // separator and null lines are skipped.
        ChapterPage page = listener == null ? null : listener.getCurrentPage();
        if (page == null) {
            end();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getLineCount(); i++) {
            if (page.getLine(i) != null) {
                text.append(page.getLine(i).toString());
            }
        }
        tts.setSpeechRate(speechRate);
        tts.setPitch(pitch);
        busy = true;
        // QUEUE_FLUSH drops anything still queued; the utterance id is what lets the engine report
        // onDone or onError for this page.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "page" + progress);
    }

    private void onPageDone() {
        if (!running || listener == null) {
            return;
        }
        busy = false;
        try {
            // At the last page listening ends instead of turning.
            if (listener.getNextPage() == null) {
                end();
                return;
            }
            listener.composeNextPage();
            listener.repaint(false);
            // Progress is incremented before it is reported, so from 0 the first turned page
            // reports 1 and is spoken with id "page1".
            listener.onListenProgress(++progress);
            speakPage();
        } catch (Exception e) {
            e.printStackTrace();
            end();
        }
    }

    private void end() {
        // Clearing running and busy turns later engine callbacks into no-ops.
        running = false;
        busy = false;
        if (listener != null) {
            listener.onListenEnd();
        }
    }
}
