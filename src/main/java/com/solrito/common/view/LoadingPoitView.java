/*
 * View that draws three evenly spaced white dots and paints one of them green, moving the green
 * dot one step every 200 ms. Each onDraw queues a delayed message; the handler advances mIndex
 * through 0, 1, 2 and calls postInvalidate, which leads to the next onDraw, so the loop keeps
 * itself going until detaching removes the pending messages.
 */
package com.solrito.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrito.common.R;

/**
 * 加载中圆点动画.
 */
public class LoadingPoitView extends View {

    private int mRadius;
    /**
     * Index of the green dot, kept in 0..2 by the handler wrapping 3 back to 0.
     */
    private int mIndex;
    private Paint mWhitePaint;
    private Paint mGreenPaint;
    public static final int MESSAGE_ID = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIndex ++;
            if (mIndex == 3){
                mIndex = 0;
            }
            postInvalidate();
        }
    };

    public LoadingPoitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public LoadingPoitView(Context context) {
        this(context, null);
    }

    public LoadingPoitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initParams(Context context){
        mWhitePaint = new Paint();
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.FILL);
        mWhitePaint.setColor(ContextCompat.getColor(context, R.color.white));

        mGreenPaint = new Paint();
        mGreenPaint.setAntiAlias(true);
        mGreenPaint.setStyle(Paint.Style.FILL);
        mGreenPaint.setColor(ContextCompat.getColor(context, R.color.loading_point_secondary));

        mRadius = dp2px(context, 5);
    }

    /**
     * applyDimension returns a float that the cast truncates, so 5 dp at density 1.5 is 7.5 and
     * becomes 7.
     */
    public int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < 3; i++) {
            // Centers start at half the height and step by (width - height) / 3 in integer
            // arithmetic: width 120 and height 30 give a step of 30 and centers at 15, 45 and 75.
            canvas.drawCircle(getHeight() / 2 + (getWidth() - getHeight()) / 3 * i, getHeight() / 2, mRadius, mWhitePaint);
        }
        canvas.drawCircle(getHeight() / 2 + (getWidth() - getHeight()) / 3 * mIndex, getHeight() / 2, mRadius, mGreenPaint);
        
        // Every draw, including ones not started by a tick, queues one more tick.
        mHandler.sendEmptyMessageDelayed(MESSAGE_ID, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are removed so that none of them invalidates the view once it has been
        // detached. The handler is kept: a view attached again draws and ticks on with it.
        mHandler.removeMessages(MESSAGE_ID);
    }
}
