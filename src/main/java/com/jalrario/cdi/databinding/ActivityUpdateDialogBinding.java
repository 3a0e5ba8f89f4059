/*
 * Abstract base of the update-dialog binding: the message view and the cancel and confirm text
 * views are public final fields for the activity to fill and wire, and the UpdateDialogViewModel
 * variable is stored for getViewModel.
 */
package com.jalrario.cdi.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrario.cdi.home.viewModel.UpdateDialogViewModel;

/**
 * Binding of activity_update_dialog: the message and the two buttons (found by id) and the
 * viewModel variable.
 */
public abstract class ActivityUpdateDialogBinding extends ViewDataBinding {
    /**
     * The subclass passes these views in cancel, confirm, content order, while its bindings array
     * holds them at positions 2, 3 and 1.
     */
    @NonNull
    public final TextView dialogCancelTextview;

    @NonNull
    public final TextView dialogConfirmTextview;

    @NonNull
    public final TextView dialogContent;

    /**
     * Only stored; the subclass's setViewModel marks nothing dirty, because no view expression
     * reads this variable.
     */
    @Bindable
    protected UpdateDialogViewModel mViewModel;

    /**
     * Each view parameter is assigned once to its final field, so the fields cannot be swapped
     * after construction.
     */
    protected ActivityUpdateDialogBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        TextView dialogCancelTextview, TextView dialogConfirmTextview, TextView dialogContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogCancelTextview = dialogCancelTextview;
        this.dialogConfirmTextview = dialogConfirmTextview;
        this.dialogContent = dialogContent;
    }

    public abstract void setViewModel(@Nullable UpdateDialogViewModel viewModel);

    @Nullable
    public UpdateDialogViewModel getViewModel() {
        return mViewModel;
    }
}
