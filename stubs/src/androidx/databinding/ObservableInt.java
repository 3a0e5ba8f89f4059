/* Stand-in for androidx.databinding's ObservableInt (not served here): an int that reports its changes. */
package androidx.databinding;

public class ObservableInt extends BaseObservable {

    private int mValue;

    public ObservableInt(int value) {
        mValue = value;
    }

    public ObservableInt() {
    }

    public int get() {
        return mValue;
    }

    /** Stores the value; the callbacks hear fieldId 0 only when it differs from the old one. */
    public void set(int value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
