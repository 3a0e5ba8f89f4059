/*
 * Part of the start (stubs/host): prints what the screen shows, as text.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

final class Screen {

    private Screen() {
    }

    static String describe(Activity activity, Dialog dialog) {
        StringBuilder out = new StringBuilder();
        out.append("screen: ").append(activity.getClass().getSimpleName()).append('\n');
        walk(activity.getWindow().getDecorView(), out);
        if (dialog != null) {
            out.append("dialog:\n");
            walk(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void walk(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            out.append("  [web ").append(name(view)).append("] ").append(url == null ? "(nothing loaded)" : url).append('\n');
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            out.append("  [pager ").append(name(view)).append("] page ").append(pager.getCurrentItem() + 1).append('\n');
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  [text ").append(name(view)).append("] ").append(text.toString().replace("\n", "\n      ")).append('\n');
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append("  [image ").append(name(view)).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), out);
            }
        }
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }
}
