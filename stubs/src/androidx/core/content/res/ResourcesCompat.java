/* Stand-in for androidx.core's ResourcesCompat (not served here): only the member this app calls, passed to the framework. */
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    /** The drawable of resource id, styled by theme (may be null). */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) throws Resources.NotFoundException {
        return res.getDrawable(id, theme);
    }
}
