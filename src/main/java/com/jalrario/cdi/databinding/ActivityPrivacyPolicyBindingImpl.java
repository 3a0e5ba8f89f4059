/*
 * Keeps the title TextView of the privacy-policy layout in step with viewModel.title. Changes
 * arrive two ways: setViewModel sets bit 0x2 and asks for a rebind, and a change of the registered
 * ObservableField reaches onFieldChange, which sets bit 0x1. executeBindings then takes the flags,
 * registers the current title field under local id 0 and copies its value into the TextView.
 * invalidateAll sets 0x4 so the constructor forces one full pass.
 */
package com.jalrario.cdi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the privacy policy layout. The title TextView shows viewModel.title; each bit of
 * mDirtyFlags marks one changed source (see the flag mapping at the end).
 */
public class ActivityPrivacyPolicyBindingImpl extends ActivityPrivacyPolicyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Index 2 places the WebView after the root at 0 and the tagged title view at 1 in the
        // array that mapBindings fills.
        sViewsWithIds.put(com.jalrario.cdi.R.id.privacyWebView, 2);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public ActivityPrivacyPolicyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3: the root LinearLayout at 0, the title TextView (tag binding_1) at 1, the WebView (by
        // id) at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityPrivacyPolicyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable field: local field id 0 is viewModel.title.
        super(bindingComponent, root, 1
            , (android.webkit.WebView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tags used to find these views while mapping are cleared once the views are held in
        // fields.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Records this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Forces a first pass, so the title is set even if setViewModel is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, but 0x4 alone passes the 0x7 test in
                // executeBindings, so a full pass follows.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.jalrario.cdi.BR.viewModel == variableId) {
            setViewModel((com.jalrario.cdi.home.viewModel.PrivacyPolicyViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.jalrario.cdi.home.viewModel.PrivacyPolicyViewModel ViewModel) {
        // The new model is stored before the dirty bit is set, so the pass that follows reads
        // title from this object.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings read viewModel.title again and move the
            // registration off the previous model's title field.
            mDirtyFlags |= 0x2L;
        }
        // 1 is BR.viewModel, so property-change listeners on this binding learn that the variable
        // was replaced.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0 is the only registration, made by updateRegistration(0, ...) in
        // executeBindings; any other id is not handled and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.databinding.ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
        // fieldId 0 is BR._all, which an ObservableField reports when its value is set; returning
        // true tells the library that this binding needs a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and zeroed under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> viewModelTitle = null;
        java.lang.String viewModelTitleGet = null;
        com.jalrario.cdi.home.viewModel.PrivacyPolicyViewModel viewModel = mViewModel;

        // 0x7 = viewModel.title (0x1) | viewModel (0x2) | full rebind (0x4).
        if ((dirtyFlags & 0x7L) != 0) {

                // With no view model, viewModelTitle stays null and the text below is set to null.
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.title;
                }
                // Called even when viewModelTitle is null, which drops the listener on a previous
                // title field so its later changes no longer mark this binding dirty.
                updateRegistration(0, viewModelTitle);


                // A null field leaves viewModelTitleGet null.
                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: a view model whose title holds null, or no view model at all, sets null
            // text, which clears the TextView.
            this.mboundView1.setText(viewModelTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.title
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
