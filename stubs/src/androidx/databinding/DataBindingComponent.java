/* Stand-in for androidx.databinding's DataBindingComponent (not served here): the app passes none, so it has no members. */
package androidx.databinding;

public interface DataBindingComponent {
}
