/*
 * Abstract base of the welcome-page binding: it exposes the background image, the two text
 * actions, the pager and the WelcomeViewModel variable for the activity to wire up.
 */
package com.jalrario.cdi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.jalrario.cdi.home.viewModel.WelcomeViewModel;

/**
 * Binding of activity_welcome: the four bound views and the viewModel variable. The bindings
 * themselves are in ActivityWelcomeBindingImpl.
 */
public abstract class ActivityWelcomeBinding extends ViewDataBinding {
    /**
     * Like the other three view fields, final and set once in the constructor from the view the
     * subclass mapped.
     */
    @NonNull
    public final ImageView bgImg;

    @NonNull
    public final TextView enterHomeTv;

    @NonNull
    public final TextView skipTv;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Protected so the subclass's setViewModel stores into it and getViewModel reads the same
     * value back.
     */
    @Bindable
    protected WelcomeViewModel mViewModel;

    /**
     * View parameters come in bgImg, enterHomeTv, skipTv, viewPager order, so a subclass must pass
     * its mapped views in that order.
     */
    protected ActivityWelcomeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        ImageView bgImg, TextView enterHomeTv, TextView skipTv, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bgImg = bgImg;
        this.enterHomeTv = enterHomeTv;
        this.skipTv = skipTv;
        this.viewPager = viewPager;
    }

    /**
     * Left to the subclass, which decides whether setting the variable schedules a rebind.
     */
    public abstract void setViewModel(@Nullable WelcomeViewModel viewModel);

    @Nullable
    public WelcomeViewModel getViewModel() {
        return mViewModel;
    }
}
