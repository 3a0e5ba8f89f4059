/*
 * Countdown that drives a skip label. Each tick shows the label with the whole seconds left and
 * keeps it clickable. The finish resets the label, makes it unclickable and notifies the listener.
 * The text view and the listener are optional, and a null one is skipped.
 */
package com.jalrario.cdi.home.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.jalrario.cdi.R;
import com.jalrario.cdi.home.listener.IDownTimerListener;

public class MyDownTimer extends CountDownTimer {

    private TextView textView;

    private IDownTimerListener listener;

    /**
     * Both values are in milliseconds, as CountDownTimer takes them, and nothing runs until
     * start() is called.
     */
    public MyDownTimer(long millisInFuture , long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setListener(IDownTimerListener listener) {
        this.listener = listener;
    }

    public void setTextView(final TextView view) {
        textView = view;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        if(textView != null){
            textView.setClickable(true);
            textView.setText(R.string.skip_text);
            CharSequence text = textView.getText();
            // The text is reset on each tick so the seconds do not pile up; 4600 ms left shows 4s,
            // since the division truncates.
            textView.setText(String.format("%s %ds", text, millisUntilFinished/1000));
        }
    }

    @Override
    public void onFinish() {
        if(textView != null){
            textView.setClickable(false);
            textView.setText(R.string.skip_text);
        }
        if(listener != null){
            listener.onFinished();
        }
    }
}
