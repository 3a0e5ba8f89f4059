package com.jalrario.cdi.home.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.solrito.common.base.BaseModel;
import com.solrito.common.base.BaseViewModel;

/**
 * App update prompt. UpdateDialogActivity fills its views itself, so there is no state here.
 */
public class UpdateDialogViewModel extends BaseViewModel<BaseModel> {

    public UpdateDialogViewModel(@NonNull Application application) {
        super(application);
    }
}
