/*
 * Holds the title shown on the privacy policy or service agreement page as an observable field, so
 * bound views update whenever it is set.
 */
package com.jalrario.cdi.home.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import com.solrito.common.base.BaseModel;
import com.solrito.common.base.BaseViewModel;

/**
 * Privacy policy / service agreement page.
 */
public class PrivacyPolicyViewModel extends BaseViewModel<BaseModel> {

    // page title
    public ObservableField<String> title = new ObservableField<>("");

    /**
     * The title starts as an empty string, never null, until the page sets it.
     */
    public PrivacyPolicyViewModel(@NonNull Application application) {
        super(application);
    }
}
