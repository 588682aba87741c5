/*
 * Shows the delete-account screen. The confirm button asks LogOutViewModel to clear the user, and
 * the result text changes whenever the view model's userInfo changes.
 */
package com.common.setting.ui.destroy

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.common.setting.R
import com.common.setting.ui.viewmodel.LogOutViewModel

/** Account deletion: the user confirms, the backend deletes the account and the answer shows. */
class LogOutFragment : Fragment(R.layout.fragment_log_out) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so it survives a configuration change but not
        // the fragment itself.
        val viewModel = ViewModelProvider(this).get(LogOutViewModel::class.java)
        val result = view.findViewById<TextView>(R.id.tv_result)
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener { viewModel.requestClearUser() }
        // Observed with viewLifecycleOwner, so no update reaches the text view after the
        // fragment's view is destroyed.
        viewModel.userInfo.observe(viewLifecycleOwner) { result.setText(R.string.logout_done) }
    }
}
