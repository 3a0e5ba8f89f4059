/*
 * Abstract base of the main-page binding: it holds the WebView taken from the inflated layout and
 * the MainViewModel variable, and leaves setViewModel to the generated subclass.
 */
package com.jalrario.cdi.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrario.cdi.home.viewModel.MainViewModel;

/**
 * Binding of activity_main: the WebView that hosts the H5 pages and the viewModel variable.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    /**
     * Final and set once in the constructor from the view the subclass mapped, so every reader
     * sees the same WebView for the binding's lifetime.
     */
    @NonNull
    public final WebView webView;

    /**
     * Protected so the subclass's setViewModel can store into it and getViewModel reads back
     * whatever was stored.
     */
    @Bindable
    protected MainViewModel mViewModel;

    protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }

    public abstract void setViewModel(@Nullable MainViewModel viewModel);

    @Nullable
    public MainViewModel getViewModel() {
        return mViewModel;
    }
}
