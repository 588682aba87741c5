/*
 * Looks up the shake-hands dialog's one view, its Lottie animation, by id from the root; nothing
 * is bound to data.
 */
package com.garrilix.group.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.group.R;

/** Binding of layout chat_group_dialog_shake_hands: its animation. */
public class ChatGroupDialogShakeHandsBinding extends ViewDataBinding {
    public final LottieAnimationView lottieView;

    public ChatGroupDialogShakeHandsBinding(View root) {
        super(root);
        lottieView = root.findViewById(R.id.lottie_view);
    }
}
