// Hand-written binding for layout fragment_chat_group (what the data-binding plugin would make).
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.garrilix.common.bean.chat_group.ChatGroupPageBean;
import com.garrilix.common.network.Resource;
import com.garrilix.common.network.RetryListener;
import com.garrilix.common.network.Status;
import com.garrilix.group.R;
import com.garrilix.group.chat_group.ui.fragment.ChatGroupFragment;
import com.garrilix.group.viewmodel.ChatGroupViewModel;
import com.garrilix.group.widget.ChatGroupRefreshLayout;

/**
 * Binds the chat group screen. It looks up its views, wraps the three included layouts in their
 * own bindings, and routes every click to the controller, or, for the error view, to clickProxy.
 * setViewModel ties two texts to the view model, and setData switches the loading and error views
 * and ends the refresh spinner.
 */
public class FragmentChatGroupBinding extends ViewDataBinding {
    public final View flStatusBar;
    public final TextView groupTitle;
    public final ChatGroupRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final ChatGroupIncludeInputBinding inputBox;
    public final ChatGroupIncludeProgressBinding includeMoneyWithdrawProgress;
    public final ChatGroupIncludeTopMoneyBinding includeTopMoney;
    private final View loadingView;
    private final View errorView;
    private RetryListener clickProxy;
    private ChatGroupFragment.Controller controller;
    private ChatGroupViewModel viewModel;

    public FragmentChatGroupBinding(View root) {
        super(root);
        flStatusBar = root.findViewById(R.id.fl_status_bar);
        groupTitle = root.findViewById(R.id.group_title);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        // Each included layout's root is looked up by its include id and handed to its own
        // binding, which then finds its children inside it.
        inputBox = new ChatGroupIncludeInputBinding(root.findViewById(R.id.input_box));
        includeMoneyWithdrawProgress = new ChatGroupIncludeProgressBinding(root.findViewById(R.id.include_money_withdraw_progress));
        includeTopMoney = new ChatGroupIncludeTopMoneyBinding(root.findViewById(R.id.include_top_money));
        loadingView = root.findViewById(R.id.loading_view);
        errorView = root.findViewById(R.id.error_view);
        // The listeners read controller at tap time, so it may be set after construction; while it
        // is null, taps are ignored.
        root.findViewById(R.id.back).setOnClickListener(v -> { if (controller != null) controller.onBackClick(); });
        // The send button always passes 1.
        inputBox.send.setOnClickListener(v -> { if (controller != null) controller.onSendClick(1); });
        includeMoneyWithdrawProgress.luckyDraw.setOnClickListener(v -> { if (controller != null) controller.onLuckyDrawClick(); });
        includeTopMoney.withdraw.setOnClickListener(v -> { if (controller != null) controller.withdraw(); });
        // The error view, visible only when a load failed with nothing shown, retries through
        // clickProxy.
        errorView.setOnClickListener(v -> { if (clickProxy != null) clickProxy.onRetry(); });
    }

    public void setClickProxy(RetryListener clickProxy) {
        this.clickProxy = clickProxy;
    }

    public ChatGroupFragment.Controller getController() {
        return controller;
    }

    public void setController(ChatGroupFragment.Controller controller) {
        this.controller = controller;
    }

    public ChatGroupViewModel getViewModel() {
        return viewModel;
    }

    /** The top money area shows the view model's userMoney, the input box its inputText. */
    public void setViewModel(ChatGroupViewModel viewModel) {
        this.viewModel = viewModel;
        // observeForever needs no lifecycle owner, and LiveData delivers its current value at once
        // if it has one. So inputText's initial empty string clears edit immediately, while
        // userMoney shows nothing until it is first set.
        viewModel.getUserMoney().observeForever(includeTopMoney.tvMoney::setText);
        viewModel.getInputText().observeForever(inputBox.edit::setText);
    }

    /** Loading view until the first page is there, error view (tap to retry) if it fails. */
    public void setData(Resource<ChatGroupPageBean> data) {
        boolean empty = data == null || data.getData() == null;
        Status status = data == null ? null : data.getStatus();
        // The loading view shows only while nothing is loaded yet. A first load gives LOADING with
        // no data, so it shows; pulling for older messages keeps the shown page inside the LOADING
        // resource, so it stays hidden.
        loadingView.setVisibility(empty && status == Status.LOADING ? View.VISIBLE : View.GONE);
        errorView.setVisibility(empty && status == Status.ERROR ? View.VISIBLE : View.GONE);
        // Any finished state, SUCCESS or ERROR, stops the pull spinner; a null resource or LOADING
        // leaves it alone.
        if (status != null && status != Status.LOADING) refreshLayout.setRefreshing(false);
    }
}
