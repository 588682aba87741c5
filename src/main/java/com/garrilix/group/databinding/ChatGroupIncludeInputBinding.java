// Hand-written binding for layout chat_group_include_input (what the data-binding plugin would make).
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.group.R;

/**
 * FragmentChatGroupBinding builds this over its input_box view. Taps on send call the controller's
 * onSendClick(1), and edit shows the view model's inputText.
 */
public class ChatGroupIncludeInputBinding extends ViewDataBinding {
    public final TextView edit;
    public final View send;

    public ChatGroupIncludeInputBinding(View root) {
        super(root);
        edit = root.findViewById(R.id.edit);
        send = root.findViewById(R.id.send);
    }
}
