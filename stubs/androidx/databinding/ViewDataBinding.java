// Stand-in for the data-binding runtime (androidx.databinding). The binding classes that the
// Android Gradle plugin would generate are written by hand and extend this class.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * androidx's constructor also takes a binding component and a field count.
     */
    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /** The hand-written bindings apply each variable when it is set, so nothing is pending. */
    public void executePendingBindings() {
    }
}
