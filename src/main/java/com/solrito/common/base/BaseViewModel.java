package com.solrito.common.base;

import android.app.Application;

/**
 * Base of the screen view models. BaseActivity creates one through the (Application) constructor
 * and calls onCreate once the binding holds it.
 */
public class BaseViewModel<M extends BaseModel> {

    private final Application application;

    public BaseViewModel(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Called by BaseActivity after the view model is bound to the layout, before initData.
     */
    public void onCreate() {
    }
}
