// Stand-in for the data-binding runtime (androidx.databinding). bind(view) builds the binding
// class named by the root view's android:tag (its full class name), once per view.
package androidx.databinding;

import android.view.View;
import java.util.WeakHashMap;

public class DataBindingUtil {
    private static final WeakHashMap<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        // A root without a String tag gives null here, unlike androidx, which throws.
        if (root == null || !(root.getTag() instanceof String)) return null;
        ViewDataBinding binding = BINDINGS.get(root);
        if (binding == null) {
            try {
                binding = (ViewDataBinding) Class.forName((String) root.getTag())
                        .getConstructor(View.class).newInstance(root);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No binding for tag " + root.getTag(), e);
            }
            BINDINGS.put(root, binding);
        }
        return (T) binding;
    }
}
