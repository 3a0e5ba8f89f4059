package com.solrito.common.binding.viewadapter.view;

import android.view.View;

import androidx.databinding.BindingAdapter;

/**
 * Binding adapters for any View.
 */
public class ViewAdapter {

    /**
     * true shows the view, false removes it from the layout (GONE).
     */
    @BindingAdapter(value = {"isVisible"}, requireAll = false)
    public static void isVisible(View view, boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
