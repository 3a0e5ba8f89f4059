/* Stand-in for androidx.viewpager's PagerAdapter (not served here): only the members this app's adapter implements. */
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** Number of pages. */
    public abstract int getCount();

    /** Creates the page at position, adds its view to container and returns the object that stands for the page. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page made by instantiateItem from container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** True when view is the view of the page object returned by instantiateItem. */
    public abstract boolean isViewFromObject(View view, Object object);
}
