package com.solrito.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loading dots: a view shown again (detached, then attached) draws on. */
@RunWith(RobolectricTestRunner.class)
public class LoadingPoitViewTest {

    @Test
    public void dotsDrawAgainAfterBeingShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        LoadingPoitView dots = new LoadingPoitView(activity);
        content.addView(dots);
        content.removeView(dots);
        content.addView(dots);
        Canvas canvas = new Canvas();
        dots.draw(canvas);
        // three dots, one of them drawn again as the current one
        assertEquals(4, shadowOf(canvas).getCirclePaintHistoryCount());
    }
}
