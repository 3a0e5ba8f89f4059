/*
 * Stand-in for androidx.viewpager's ViewPager (not served here): only the members this app
 * calls. It shows one page at a time, the adapter's current one, filling the pager. A page
 * change is not animated: it is reported at once to the listeners in the order the real pager
 * reports a finished change.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter mAdapter;
    private int mCurItem;
    /** The object instantiateItem returned for mCurItem, or null when no page is shown. */
    private Object mCurObject;
    private boolean mFirstLayout = true;
    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the adapter: the old page is destroyed and the new adapter's first page is shown. */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null && mCurObject != null) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
        }
        mCurObject = null;
        mCurItem = 0;
        mAdapter = adapter;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mCurObject = mAdapter.instantiateItem(this, 0);
        }
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Shows page item; like the real pager it scrolls smoothly once the pager has been laid out. */
    public void setCurrentItem(int item) {
        setCurrentItem(item, !mFirstLayout);
    }

    /**
     * Shows page item (clamped to the adapter's range). Nothing happens without pages or when
     * item is already shown. Listeners hear, for a smooth change: state SETTLING,
     * onPageSelected(item), onPageScrolled(item, 0, 0), state IDLE; without smoothScroll:
     * onPageSelected(item), onPageScrolled(item, 0, 0).
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }
        if (item == mCurItem && mCurObject != null) {
            return;
        }
        if (mCurObject != null) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
        }
        mCurItem = item;
        mCurObject = mAdapter.instantiateItem(this, item);
        requestLayout();

        if (smoothScroll) {
            dispatchOnScrollStateChanged(SCROLL_STATE_SETTLING);
        }
        for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
            listener.onPageSelected(item);
        }
        for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
            listener.onPageScrolled(item, 0f, 0);
        }
        if (smoothScroll) {
            dispatchOnScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    private void dispatchOnScrollStateChanged(int state) {
        for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        mFirstLayout = false;
    }

    /** Callbacks for page changes; this pager reports the scroll states SCROLL_STATE_SETTLING and SCROLL_STATE_IDLE. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
