package com.jalrario.cdi.home.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;

import com.solrito.common.base.BaseModel;
import com.solrito.common.base.BaseViewModel;

/**
 * Splash screen state, bound in activity_welcome.
 */
public class WelcomeViewModel extends BaseViewModel<BaseModel> {

    // true: static background image; false: guide pages
    public ObservableBoolean isShowBg = new ObservableBoolean(false);
    // the last guide page is shown (enter button visible)
    public ObservableBoolean isLastPage = new ObservableBoolean(false);
    // the countdown / skip button is shown
    public ObservableBoolean isFirstShow = new ObservableBoolean(false);

    public WelcomeViewModel(@NonNull Application application) {
        super(application);
    }
}
