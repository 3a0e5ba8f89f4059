/* Stand-in for androidx.databinding's ObservableBoolean (not served here): a boolean that reports its changes. */
package androidx.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean mValue;

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public ObservableBoolean() {
    }

    public boolean get() {
        return mValue;
    }

    /** Stores the value; the callbacks hear fieldId 0 only when it differs from the old one. */
    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
