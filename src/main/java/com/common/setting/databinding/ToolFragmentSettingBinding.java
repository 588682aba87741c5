/*
 * Wraps the settings screen's layout: the constructor finds the list and the close control once,
 * and setCloser connects the close control to the fragment's ActivityCloser.
 */
package com.common.setting.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.common.setting.R;
import com.common.setting.ui.fragment.ToolSettingFragment;

/** Binding of layout/tool_fragment_setting: its close control calls closer.close(). */
public class ToolFragmentSettingBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final View tvClose;
    private ToolSettingFragment.ActivityCloser mCloser;

    public ToolFragmentSettingBinding(View root) {
        super(root);
        recyclerView = root.findViewById(R.id.recycler_view);
        tvClose = root.findViewById(R.id.tv_close);
    }

    public ToolSettingFragment.ActivityCloser getCloser() {
        return mCloser;
    }

    /**
     * Keeps the closer for getCloser and puts a click listener on tvClose that calls it. Passing
     * null clears both, so the control then does nothing when tapped.
     */
    public void setCloser(ToolSettingFragment.ActivityCloser closer) {
        mCloser = closer;
        tvClose.setOnClickListener(closer == null ? null : v -> closer.close());
    }
}
