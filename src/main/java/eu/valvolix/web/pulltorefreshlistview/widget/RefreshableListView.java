package eu.valvolix.web.pulltorefreshlistview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh. A header view sits at position 0, so the adapter's items
 * start at position 1. Pulling the list down at its top and releasing past the threshold runs
 * the OnUpdateTask: onUpdateStart() on the UI thread, updateBackground() on a worker thread,
 * then updateUI() on the UI thread, after which the header collapses again.
 *
 * The pull is detected in onTouchEvent, so callers keep setOnScrollListener for themselves. They
 * use it to load the next page at the end of the list, which is why there is no pull-up gesture.
 */
public class RefreshableListView extends ListView {

    public static interface OnUpdateTask {
        void updateBackground();

        void updateUI();

        void onUpdateStart();
    }

    public static interface OnPullUpUpdateTask {
        void updateBackground();

        void updateUI();

        void onUpdateStart();
    }

    private static final String TEXT_PULL = "Zum Aktualisieren ziehen";
    private static final String TEXT_RELEASE = "Zum Aktualisieren loslassen";
    private static final String TEXT_UPDATING = "Wird aktualisiert...";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mHeaderText;
    private int mThreshold;

    private OnUpdateTask mOnUpdateTask;

    private boolean mIsUpdating = false;
    private float mLastY;
    private int mHeaderHeight = 0;

    public RefreshableListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        // The text's height is set exactly; the frame wraps it, so a height of 0 hides the header.
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText(TEXT_PULL);
        FrameLayout header = new FrameLayout(context);
        header.addView(mHeaderText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        setHeaderDividersEnabled(false);
    }

    public void setOnUpdateTask(OnUpdateTask task) {
        mOnUpdateTask = task;
    }

    /**
     * Accepted for the callers, but never run: the end of the list belongs to their paging.
     */
    public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a row takes the down event, the list only sees the gesture from its first move.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                mLastY = y;
                if (!mIsUpdating && (mHeaderHeight > 0 || (dy > 0 && isAtTop()))) {
                    setHeaderHeight(Math.max(0, mHeaderHeight + (int) (dy / 2)));
                    if (mHeaderHeight > 0) {
                        mHeaderText.setText(mHeaderHeight >= mThreshold ? TEXT_RELEASE : TEXT_PULL);
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderHeight > 0 && !mIsUpdating) {
                    // The list itself must not treat the end of the pull as a tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (mHeaderHeight >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startUpdate();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height;
        mHeaderText.getLayoutParams().height = height;
        mHeaderText.requestLayout();
    }

    private void startUpdate() {
        final OnUpdateTask task = mOnUpdateTask;
        mIsUpdating = true;
        setHeaderHeight(mThreshold);
        mHeaderText.setText(TEXT_UPDATING);
        if (task != null) {
            task.onUpdateStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.updateBackground();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) {
                            task.updateUI();
                        }
                        mIsUpdating = false;
                        setHeaderHeight(0);
                        mHeaderText.setText(TEXT_PULL);
                    }
                });
            }
        }).start();
    }
}
