/*
 * Holds the input dialog's text field and send button, both looked up by id from the root.
 */
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.group.R;

/** Binding of layout chat_group_dialog_input; the variable input is the field's text, both ways. */
public class ChatGroupDialogInputBinding extends ViewDataBinding {
    public final EditText etInput;
    public final TextView tvSend;

    public ChatGroupDialogInputBinding(View root) {
        super(root);
        etInput = root.findViewById(R.id.et_input);
        tvSend = root.findViewById(R.id.tv_send);
    }

    /**
     * Reads the field's text on each call and stores no copy, so it always reflects what is typed
     * now.
     */
    public String getInput() {
        return etInput.getText().toString();
    }

    public void setInput(String input) {
        etInput.setText(input);
    }
}
