/*
 * Keeps the tool web screen's progress bar and JlWebView, each found once by id from the root
 * view, so callers use the fields instead of searching the view tree again.
 */
package com.garrilix.xljb.databinding;

import android.view.View;
import android.widget.ProgressBar;
import androidx.databinding.ViewDataBinding;
import com.garrilix.common.webview.JlWebView;
import com.garrilix.xljb.R;

/** Binding of layout/activity_tool_web. */
public class ActivityToolWebBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final JlWebView jlWebView;

    public ActivityToolWebBinding(View root) {
        super(root);
        progressBar = root.findViewById(R.id.progress_bar);
        jlWebView = root.findViewById(R.id.jl_web_view);
    }
}
