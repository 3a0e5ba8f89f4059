/* Stand-in for androidx.databinding's ObservableField (not served here): an object reference that reports its changes. */
package androidx.databinding;

public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public ObservableField(T value) {
        mValue = value;
    }

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    /**
     * Stores the value; the callbacks hear fieldId 0 only when it is not the same reference as
     * the old one (as the real class compares).
     */
    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
