/*
 * Builds a ChatGroupFragment and puts the group type, the name and the chat_group_is_legal_jump
 * flag (always true here) into its arguments. BaseReplaceFragmentActivity.startFragment then shows
 * it from the given activity.
 */
package com.garrilix.group.helper

import android.app.Activity
import androidx.core.os.bundleOf
import com.garrilix.group.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity

/** Opens a chat group screen: groupType 1 to 3, its name shown in the title. */
object ChatGroupJumpHelper {
    fun jump(activity: Activity, groupType: Int, groupName: String) {
        val fragment = ChatGroupFragment()
        fragment.arguments = bundleOf(
            "chat_group_type" to groupType, "chat_group_name" to groupName, "chat_group_is_legal_jump" to true
        )
        BaseReplaceFragmentActivity.startFragment(fragment, activity)
    }
}
