/*
 * Binds the welcome screen's views to a WelcomeViewModel through a bit mask of pending changes.
 * Setting the view model, or a change in any of its three ObservableBoolean fields, sets a bit and
 * requests a rebind. executeBindings then re-reads only the fields whose bits are set,
 * re-registers listeners on them and updates view visibility: isShowBg shows bgImg and hides
 * viewPager, isLastPage drives enterHomeTv, and isFirstShow drives skipTv. The only shared state
 * is mDirtyFlags, which is read and written under the instance lock.
 */
package com.jalrario.cdi.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrito.common.binding.viewadapter.view.ViewAdapter;

public class ActivityWelcomeBindingImpl extends ActivityWelcomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityWelcomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects five views from the inflated tree. Index 0 is the root
        // RelativeLayout, 1 the ImageView, 2 the ViewPager, and 3 and 4 the TextViews. The private
        // constructor casts them by these indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityWelcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 3 is the number of observable slots, matching the registration ids 0 to 2 used
        // in executeBindings.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            );
        this.bgImg.setTag(null);
        this.enterHomeTv.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.skipTv.setTag(null);
        this.viewPager.setTag(null);
        setRootTag(root);
        // Forces a first full pass: the all-ones initial mask is replaced with 0x10, which every
        // mask in executeBindings includes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because bit 0x10 alone already matches masks 0x19,
                // 0x1a and 0x1c, so every field is re-read on the next pass.
                mDirtyFlags = 0x10L;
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
        // Only BR.viewModel is accepted; any other id is left unset and reported with false.
        boolean variableSet = true;
        if (com.jalrario.cdi.BR.viewModel == variableId) {
            setViewModel((com.jalrario.cdi.home.viewModel.WelcomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.jalrario.cdi.home.viewModel.WelcomeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in all three masks, so a new view model, including null, makes each of
            // its fields be re-read and re-registered.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 isFirstShow, 1 isShowBg, 2
        // isLastPage. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsFirstShow((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsShowBg((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelIsLastPage((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsFirstShow(androidx.databinding.ObservableBoolean ViewModelIsFirstShow, int fieldId) {
        // Only fieldId 0, the whole-value change an ObservableBoolean sends from set(), marks the
        // field dirty. Returning true makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsShowBg(androidx.databinding.ObservableBoolean ViewModelIsShowBg, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLastPage(androidx.databinding.ObservableBoolean ViewModelIsLastPage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a change that arrives while views are
        // being updated sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsFirstShowGet = false;
        androidx.databinding.ObservableBoolean viewModelIsFirstShow = null;
        boolean viewModelIsShowBgGet = false;
        androidx.databinding.ObservableBoolean viewModelIsShowBg = null;
        com.jalrario.cdi.home.viewModel.WelcomeViewModel viewModel = mViewModel;
        boolean viewModelIsShowBgGetBooleanViewModelVisibleViewVisible = false;
        boolean viewModelIsLastPageGet = false;
        androidx.databinding.ObservableBoolean viewModelIsLastPage = null;

        // Mask 0x19 means isFirstShow, viewModel or full invalidation. Example: isShowBg.set(true)
        // sets only 0x2, so this block and the skipTv update are skipped while both 0x1a blocks
        // run.
        if ((dirtyFlags & 0x19L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isFirstShow
                    viewModelIsFirstShow = viewModel.isFirstShow;
                }
                // With no view model this registers null, which drops the previous listener, and
                // the value stays false.
                updateRegistration(0, viewModelIsFirstShow);


                if (viewModelIsFirstShow != null) {
                    // read viewModel.isFirstShow.get()
                    viewModelIsFirstShowGet = viewModelIsFirstShow.get();
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.isShowBg
                    viewModelIsShowBg = viewModel.isShowBg;
                }
                updateRegistration(1, viewModelIsShowBg);


                if (viewModelIsShowBg != null) {
                    // read viewModel.isShowBg.get()
                    viewModelIsShowBgGet = viewModelIsShowBg.get();
                }
            // viewPager gets the inverse of isShowBg, so exactly one of bgImg and viewPager is
            // passed true.
            viewModelIsShowBgGetBooleanViewModelVisibleViewVisible = !viewModelIsShowBgGet;
        }
        if ((dirtyFlags & 0x1cL) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLastPage
                    viewModelIsLastPage = viewModel.isLastPage;
                }
                updateRegistration(2, viewModelIsLastPage);


                if (viewModelIsLastPage != null) {
                    // read viewModel.isLastPage.get()
                    viewModelIsLastPageGet = viewModelIsLastPage.get();
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            ViewAdapter.isVisible(this.bgImg, viewModelIsShowBgGet);
            ViewAdapter.isVisible(this.viewPager, viewModelIsShowBgGetBooleanViewModelVisibleViewVisible);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            ViewAdapter.isVisible(this.enterHomeTv, viewModelIsLastPageGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            ViewAdapter.isVisible(this.skipTv, viewModelIsFirstShowGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isFirstShow
        flag 1 (0x2L): viewModel.isShowBg
        flag 2 (0x4L): viewModel.isLastPage
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
