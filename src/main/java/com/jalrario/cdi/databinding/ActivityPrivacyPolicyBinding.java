/*
 * Abstract base of the privacy-policy binding, holding the policy WebView and the
 * PrivacyPolicyViewModel variable; the subclass implements setViewModel and the title refresh.
 */
package com.jalrario.cdi.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrario.cdi.home.viewModel.PrivacyPolicyViewModel;

/**
 * Binding of activity_privacy_policy: the WebView that shows the policy page and the viewModel
 * variable whose title the layout shows.
 */
public abstract class ActivityPrivacyPolicyBinding extends ViewDataBinding {
    @NonNull
    public final WebView privacyWebView;

    /**
     * Written by the subclass's setViewModel, which also marks the view model dirty so the title
     * is read again from the new object.
     */
    @Bindable
    protected PrivacyPolicyViewModel mViewModel;

    /**
     * _localFieldCount is the number of observables the subclass registers;
     * ActivityPrivacyPolicyBindingImpl passes 1, for viewModel.title.
     */
    protected ActivityPrivacyPolicyBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        WebView privacyWebView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.privacyWebView = privacyWebView;
    }

    public abstract void setViewModel(@Nullable PrivacyPolicyViewModel viewModel);

    @Nullable
    public PrivacyPolicyViewModel getViewModel() {
        return mViewModel;
    }
}
