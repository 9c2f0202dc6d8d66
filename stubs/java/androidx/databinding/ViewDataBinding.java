// Stand-in for androidx.databinding's runtime (not served here): the members this app calls.
package androidx.databinding;

import android.view.View;

/** The base of a layout's binding: the bound root view. */
public abstract class ViewDataBinding {
    private final View root;
    protected final DataBindingComponent mBindingComponent;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = bindingComponent;
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
