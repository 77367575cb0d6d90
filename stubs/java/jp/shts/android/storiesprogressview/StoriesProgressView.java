// Stand-in for the library jp.shts.android.storiesprogressview (StoriesProgressView), which is not
// served. Written from its callers: only the members they use.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A row of one bar per story. startStories(from) fills the bars before from, fills bar from over
 * the story duration, then calls onNext, or onComplete after the last bar. The fill advances in
 * steps posted to the main looper, so pause and resume keep the elapsed part.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private static final long STEP = 100L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long storyDuration = 2000L;
    private StoriesListener storiesListener;
    private int current = 0;
    private long elapsed = 0L;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += STEP;
            ((ProgressBar) getChildAt(current)).setProgress((int) Math.min(MAX, elapsed * MAX / Math.max(1L, storyDuration)));
            if (elapsed < storyDuration) {
                handler.postDelayed(this, STEP);
                return;
            }
            running = false;
            if (storiesListener != null) {
                if (current == getChildCount() - 1) {
                    storiesListener.onComplete();
                } else {
                    storiesListener.onNext();
                }
            }
        }
    };

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void setStoriesCount(int storiesCount) {
        removeAllViews();
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < storiesCount; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(gap, 0, gap, 0);
            addView(bar, params);
        }
    }

    public void setStoryDuration(long duration) {
        this.storyDuration = duration;
    }

    public void startStories(int from) {
        handler.removeCallbacks(tick);
        for (int i = 0; i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(i < from ? MAX : 0);
        }
        current = from;
        elapsed = 0L;
        running = true;
        handler.postDelayed(tick, STEP);
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, STEP);
        }
    }
}
