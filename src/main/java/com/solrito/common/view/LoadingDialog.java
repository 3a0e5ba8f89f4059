/*
 * Modal loading dialog showing three coloured dots whose colours rotate every half second. A
 * Builder collects the context, three colour resource ids, cancelability and an optional cancel
 * listener, then calls the private constructor. onCreate inflates the layout and paints the
 * initial colours; onStart starts a Timer whose task posts each colour shift onto the handler's
 * thread, and onStop cancels that Timer, so the animation runs only between start and stop.
 */
package com.solrito.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrito.common.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载中弹窗.
 */
public class LoadingDialog extends AlertDialog {


    private Timer timer = new Timer();
    private ImageView pointLeft;
    private ImageView pointCenter;
    private ImageView pointRight;
    private CharSequence message;
    private Context context;
    private int size;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the dialog; the timer task changes the dot views through it instead of from the timer
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Colour resource ids, not ARGB values: they go through getResources().getColor, and indexes 0
     * to 2 are read, so the array needs at least three entries.
     */
    private int[] colors = new int[3];
    // TimerTask对象
    private TimerTask changeColorTask;

    private LoadingDialog(Context context, int[] colors, boolean cancelable,
                          final OnCancelListener cancelListener) {
        super(context, R.style.LoadingDialog);
        this.context = context;
        this.colors = colors;
        setCancelable(cancelable);
        if (cancelListener != null) {
            // Set only when a listener is given; it consumes the back-key down event and calls
            // onCancelLoading, while other keys and the up event return false and go on to the
            // dialog.
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        cancelListener.onCancelLoading();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Width is fixed at 170 dp converted by dip2px; the height wraps the content.
        getWindow().setLayout(dip2px(context, 170), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.pointLeft = (ImageView) this.findViewById(R.id.point_left);
        this.pointCenter = (ImageView) this.findViewById(R.id.point_center);
        this.pointRight = (ImageView) this.findViewById(R.id.point_right);
        ((GradientDrawable) this.pointLeft.getBackground()).setColor(getContext().getResources().getColor(this.colors[0]));
        ((GradientDrawable) this.pointCenter.getBackground()).setColor(getContext().getResources().getColor(this.colors[1]));
        ((GradientDrawable) this.pointRight.getBackground()).setColor(getContext().getResources().getColor(this.colors[2]));
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        changeColorTask = new TimerTask() {
            // i picks each dot's colour: starting at 2 gives left colors[1], center colors[0],
            // right colors[2], then i=0 gives colors[2], colors[1], colors[0], so each tick shifts
            // the colours one dot and i cycles 2, 0, 1.
            int  i=2;
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((GradientDrawable) LoadingDialog.this.pointLeft.getBackground()).setColor(LoadingDialog.this.getContext().getResources().getColor(i>0?LoadingDialog.this.colors[i-1]:LoadingDialog.this.colors[i+2]));
                        ((GradientDrawable) LoadingDialog.this.pointCenter.getBackground()).setColor(LoadingDialog.this.getContext().getResources().getColor(i==2?LoadingDialog.this.colors[0]:LoadingDialog.this.colors[i+1]));
                        ((GradientDrawable) LoadingDialog.this.pointRight.getBackground()).setColor(LoadingDialog.this.getContext().getResources().getColor(LoadingDialog.this.colors[i]));
                        i++;
                        if(i==3){
                            i=0;
                        }
                    }
                });
            }
        };

        // A cancelled Timer cannot take new tasks, and onStop cancels and clears it, so each start
        // needs a fresh Timer.
        timer = new Timer();
        // 每隔半秒执行一次任务
        timer.schedule(changeColorTask, 500, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
        timer = null;
    }

    /**
     * Converts dp to pixels with the screen density, falling back to 2.0 when the context or its
     * resources is null, then adds 0.5 and truncates to round: 170 dp at density 1.5 is 255.0 +
     * 0.5, which gives 255.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = 2.0f;
        if (!(context == null || context.getResources() == null)) {
            scale = context.getResources().getDisplayMetrics().density;
        }
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static class Builder {

        private Context context;

        private int[] colors = new int[]{R.color.loading_point_firstly,R.color.loading_point_secondary,R.color.loading_point_thirdly};

        private boolean cancelable = true;

        private OnCancelListener cancelListener;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setColor(int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(final OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public AlertDialog build() {
            return new LoadingDialog(context, colors, cancelable, cancelListener);
        }
    }

    public interface OnCancelListener {
        void onCancelLoading();
    }


}
