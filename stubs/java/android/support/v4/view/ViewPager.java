// Stand-in for the support library's ViewPager: a horizontal pager that keeps its adapter's current
// page and the pages within the offscreen limit as children, moves between them by
// setCurrentItem or a horizontal swipe, and tells its listeners. Called members only.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private OnPageChangeListener mListener;
    private PagerAdapter mAdapter;
    /**
     * The current page is not written into saved instance state here, so it starts at 0 after
     * recreation, whereas the library's ViewPager saves and restores it.
     */
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private int mPageMargin;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mFirstLayout = true;
    private boolean mInLayout;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final int mFlingDistance;
    private VelocityTracker mVelocityTracker;
    private float mInitialX, mInitialY, mLastX;
    private boolean mIsBeingDragged, mIsUnableToDrag;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final Runnable mEndSettle = new Runnable() {
        @Override
        public void run() {
            int destX = getPageWidthWithMargin() * mCurItem;
            if (getScrollX() != destX) {
                scrollTo(destX, 0);
                pageScrolled(destX);
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The library takes its slop from getScaledPagingTouchSlop, but this stub uses the general
        // touch slop.
        mTouchSlop = configuration.getScaledTouchSlop();
        // The library bases the minimum fling speed on a fixed dp value times the display density,
        // not on ViewConfiguration.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 2;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            boolean wasFirstLayout = mFirstLayout;
            mFirstLayout = true;
            if (!wasFirstLayout) {
                populate(mCurItem);
            } else {
                requestLayout();
            }
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            if (!mFirstLayout) {
                populate(mCurItem);
            }
        }
    }

    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        requestLayout();
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (!always && mCurItem == item && !mItems.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean dispatchSelected = mCurItem != item;
        if (mFirstLayout) {
            mCurItem = item;
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            requestLayout();
        } else {
            populate(item);
            scrollToItem(item, smoothScroll, dispatchSelected);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, boolean dispatchSelected) {
        int destX = getPageWidthWithMargin() * item;
        removeCallbacks(mEndSettle);
        if (smoothScroll && getScrollX() != destX) {
            // The settle ends on the next pass of the main looper, without animation.
            setScrollState(SCROLL_STATE_SETTLING);
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            post(mEndSettle);
        } else {
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            scrollTo(destX, 0);
            pageScrolled(destX);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void populate(int newCurrentItem) {
        mCurItem = newCurrentItem;
        if (mAdapter == null) {
            return;
        }
        // Unlike the library, this populate does not wait for the view to be attached to a window.
        // It also does not throw IllegalStateException when the adapter's count changed without
        // notifyDataSetChanged.
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        for (ItemInfo ii : new ArrayList<>(mItems)) {
            if (ii.position < start || ii.position > end) {
                mItems.remove(ii);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        ItemInfo current = infoForPosition(mCurItem);
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.object);
        }
        mAdapter.finishUpdate(this);
    }

    private void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCurrItem = mCurItem;
        boolean destroyed = false;
        for (ItemInfo ii : new ArrayList<>(mItems)) {
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(ii);
                mAdapter.destroyItem(this, ii.position, ii.object);
                destroyed = true;
            } else {
                if (ii.position == mCurItem) {
                    newCurrItem = newPos;
                }
                ii.position = newPos;
            }
        }
        if (destroyed) {
            mAdapter.finishUpdate(this);
        }
        newCurrItem = Math.max(0, Math.min(newCurrItem, count - 1));
        if (mFirstLayout) {
            if (newCurrItem != mCurItem) {
                mCurItem = newCurrItem;
                if (count > 0) {
                    dispatchOnPageSelected(newCurrItem);
                }
            }
            requestLayout();
        } else {
            boolean dispatchSelected = count > 0 && newCurrItem != mCurItem;
            populate(newCurrItem);
            scrollToItem(newCurrItem, false, dispatchSelected);
            requestLayout();
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageWidthWithMargin() {
        return getClientWidth() + mPageMargin;
    }

    private int getMaxScrollX() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        return Math.max(0, count - 1) * getPageWidthWithMargin();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Pages added while measuring go in without asking for another layout.
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mInLayout = true;
        populate(mCurItem);
        mInLayout = false;
        // Every page gets the full client width, whereas the library scales it by the adapter's
        // getPageWidth, which this stub PagerAdapter does not offer.
        int width = MeasureSpec.makeMeasureSpec(Math.max(0, getClientWidth()), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(width, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidthWithMargin();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + ii.position * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        if (mFirstLayout) {
            scrollToItem(mCurItem, false, false);
        } else if (!mIsBeingDragged && mScrollState == SCROLL_STATE_IDLE && getScrollX() != pageWidth * mCurItem) {
            scrollTo(pageWidth * mCurItem, 0);
        }
        mFirstLayout = false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mAdapter == null) {
            return false;
        }
        return direction < 0 ? getScrollX() > 0 : getScrollX() < getMaxScrollX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first pointer's x and y are read, and pointer down and up events are not
        // handled, whereas the library follows an active pointer id through multi-touch.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        trackVelocity(ev);
        float x = ev.getX();
        float y = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastX = mInitialX = x;
            mInitialY = y;
            mIsUnableToDrag = false;
            // A touch during a pending settle snaps straight to the target page. The library
            // instead stops its scroll animation and, when still far from the target, lets the
            // finger take over mid-way.
            finishSettle();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = x - mLastX;
            if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) y)) {
                // A child that can still scroll this way takes the gesture.
                mLastX = x;
                mIsUnableToDrag = true;
                return false;
            }
            startDragIfNeeded(x, y);
            if (mIsBeingDragged) {
                performDrag(x);
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                finishSettle();
                mLastX = mInitialX = x;
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfNeeded(x, ev.getY());
                }
                if (mIsBeingDragged) {
                    performDrag(x);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getXVelocity();
                    setCurrentItemInternal(determineTargetPage(velocity, (int) (x - mInitialX)), true, true);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    scrollToItem(mCurItem, true, false);
                }
                resetTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startDragIfNeeded(float x, float y) {
        float xDiff = Math.abs(x - mInitialX);
        float yDiff = Math.abs(y - mInitialY);
        if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
            mIsBeingDragged = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
            mLastX = x > mInitialX ? mInitialX + mTouchSlop : mInitialX - mTouchSlop;
        } else if (yDiff > mTouchSlop) {
            mIsUnableToDrag = true;
        }
    }

    private void performDrag(float x) {
        float dx = mLastX - x;
        mLastX = x;
        // Dragging past either end just stops at the bounds, with no edge glow such as the library
        // draws.
        int scrollX = (int) Math.max(0, Math.min(getScrollX() + dx, getMaxScrollX()));
        scrollTo(scrollX, 0);
        pageScrolled(scrollX);
    }

    private int determineTargetPage(float velocity, int deltaX) {
        int pageWidth = getPageWidthWithMargin();
        if (pageWidth <= 0) {
            return mCurItem;
        }
        int currentPage = getScrollX() / pageWidth;
        float pageOffset = (getScrollX() - currentPage * pageWidth) / (float) pageWidth;
        if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinFlingVelocity) {
            return velocity > 0 ? currentPage : currentPage + 1;
        }
        float truncator = currentPage >= mCurItem ? 0.4f : 0.6f;
        return currentPage + (int) (pageOffset + truncator);
    }

    private void resetTouch() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void finishSettle() {
        if (mScrollState == SCROLL_STATE_SETTLING) {
            removeCallbacks(mEndSettle);
            mEndSettle.run();
        }
    }

    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + v.getScrollX() - child.getLeft();
                int cy = y + v.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && canScroll(child, true, dx, cx, cy)) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    private void pageScrolled(int xpos) {
        int pageWidth = getPageWidthWithMargin();
        if (pageWidth <= 0) {
            return;
        }
        int position = xpos / pageWidth;
        float offset = (xpos - position * pageWidth) / (float) pageWidth;
        int offsetPixels = (int) (offset * pageWidth);
        if (mListener != null) {
            mListener.onPageScrolled(position, offset, offsetPixels);
        }
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void dispatchOnPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageSelected(position);
        }
    }

    private void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }
        mScrollState = newState;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(newState);
        }
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrollStateChanged(newState);
        }
    }
}
