// Stand-in for androidx.databinding's runtime (not served here): the members this app calls.
package androidx.databinding;

/** Holds the binding adapters a binding may call; this app has none. */
public interface DataBindingComponent {
}
