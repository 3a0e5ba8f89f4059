/*
 * Turns a layout resource id into its generated binding. A static table maps each of the four
 * data-bound layouts to a small local code, and getDataBinder switches on that code, checks the
 * tag on the inflated root and constructs the matching binding class. A layout outside the table
 * yields null, so the caller can tell it is not data-bound. A known layout whose root has no tag,
 * or a different tag, throws instead of returning a binding.
 */
package com.jalrario.cdi;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrario.cdi.databinding.ActivityMainBindingImpl;
import com.jalrario.cdi.databinding.ActivityPrivacyPolicyBindingImpl;
import com.jalrario.cdi.databinding.ActivityUpdateDialogBindingImpl;
import com.jalrario.cdi.databinding.ActivityWelcomeBindingImpl;

/**
 * Maps each data-bound layout to its binding. The inflated root must carry the layout's
 * "layout/<name>_0" tag, otherwise the layout is not the one the binding was made for.
 */
public class DataBinderMapperImpl {
    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key; getDataBinder
     * relies on 0 meaning the layout is not in the table.
     */
    private static final int LAYOUT_ACTIVITYMAIN = 1;

    private static final int LAYOUT_ACTIVITYPRIVACYPOLICY = 2;

    private static final int LAYOUT_ACTIVITYUPDATEDIALOG = 3;

    private static final int LAYOUT_ACTIVITYWELCOME = 4;

    /**
     * The capacity of 4 matches the four entries put in the static block below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalrario.cdi.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalrario.cdi.R.layout.activity_privacy_policy, LAYOUT_ACTIVITYPRIVACYPOLICY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalrario.cdi.R.layout.activity_update_dialog, LAYOUT_ACTIVITYUPDATEDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalrario.cdi.R.layout.activity_welcome, LAYOUT_ACTIVITYWELCOME);
    }

    /** The binding for root inflated from layoutId, or null when layoutId is not data-bound. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: an id that is not in the table reads as 0, fails the > 0 test and falls through
        // to the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A null tag is rejected before the switch, so each case only has to compare the tag
            // against its own expected string.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns its binding or throws when the tag differs, so no case
            // falls through to the next.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPRIVACYPOLICY: {
                    if ("layout/activity_privacy_policy_0".equals(tag)) {
                        return new ActivityPrivacyPolicyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_privacy_policy is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYUPDATEDIALOG: {
                    if ("layout/activity_update_dialog_0".equals(tag)) {
                        return new ActivityUpdateDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_update_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYWELCOME: {
                    if ("layout/activity_welcome_0".equals(tag)) {
                        return new ActivityWelcomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_welcome is invalid. Received: " + tag);
                }
            }
        }
        // Only layouts outside the table reach this line; the four known codes return or throw
        // inside their cases.
        return null;
    }
}
