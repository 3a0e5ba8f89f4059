/*
 * Resizes an activity's content view as the soft keyboard appears or hides. solve installs a
 * global layout listener on the decor view. On each layout pass the listener measures the visible
 * window frame and sets the height of the content frame's first child. Builds of type kxspirit
 * compare against the full root view height and re-apply immersive full-screen flags. Other builds
 * compare against the last recorded visible height.
 */
package com.jalrario.cdi.home.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;

public class KeyBoardWorkaround {
    private final String TAG = "KeyBoardWorkaround";
    private int usableHeightPrevious;
    //为指定的生成全满屏的layout参数:FrameLayout.LayoutParams
    private FrameLayout.LayoutParams frameLayoutParams;
    private View rootView;
    private int statusBarHeight;
    private int initHeight;
    private int initWidth;
    private boolean hasInit = false;
    private boolean hasRotate = false;
    private int rootViewVisibleHeight;

    public KeyBoardWorkaround() {
    }

    /**
     * Must run after the content view is set, since it reads the first child of
     * android.R.id.content and casts its layout params to FrameLayout.LayoutParams. Each call adds
     * another listener.
     */
    public void solve(Activity act) {
        rootView = act.getWindow().getDecorView();
        // The system status bar height in pixels is looked up by resource name and added back to
        // the visible height when sizing the child.
        int resourceId = act.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
        FrameLayout content = act.findViewById(android.R.id.content);
        final View childOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        //先获取整个View的显示Rect
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        //获取整个View的高度
                        int h = r.height();
                        //kxspirit 版本使用此方案
                        if(BuildType.kxspirit == Service.getBuildType()){
                            int usableHeightNow = r.bottom - r.top;
                            // usableHeightPrevious starts at 0, so the first layout pass always
                            // runs this block; later passes with an unchanged visible height do
                            // nothing.
                            if (usableHeightNow != usableHeightPrevious) {
                                int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
                                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                                //高度差超过四分之一时认为键盘弹出
                                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
                                } else {
                                    frameLayoutParams.height = r.bottom;
                                }
                                childOfContent.requestLayout();

                                usableHeightPrevious = usableHeightNow;
                                // Re-applied after each height change so the navigation and status
                                // bars stay hidden in sticky immersive mode.
                                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }else{
                            if (!hasInit) {
                                initHeight = r.height();
                                initWidth = r.width();
                                hasInit = !hasInit;
                            }

                            // 比较Activity根布局与当前布局的大小
                            if (rootViewVisibleHeight == 0) {
                                rootViewVisibleHeight = h;
                                return;
                            }

                            // 高度未变化，不处理
                            if (rootViewVisibleHeight == h) {
                                return;
                            }
                            // 如果大于200，我们认为是键盘弹出了
                            if (rootViewVisibleHeight - h > 200) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    frameLayoutParams.height = h + statusBarHeight;
                                } else {
                                    frameLayoutParams.height = h;
                                }
                                childOfContent.requestLayout();
                                rootViewVisibleHeight = h;
                                return;
                            }

                            // 如果大于200，我们认为是键盘收起了
                            if (h - rootViewVisibleHeight > 200) {
                                frameLayoutParams.height = initHeight;
                                childOfContent.requestLayout();
                                rootViewVisibleHeight = h;
                                return;
                            }
                        }
                    }
                });
    }
}
