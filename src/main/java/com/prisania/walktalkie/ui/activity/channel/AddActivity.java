/*
 * Creates a channel from the name typed on this screen, then joins and opens it. A tap on the add
 * button reads and checks the name, and addChannel shows progress and sends the create request.
 * Each API callback hops to the UI thread before it touches views. When the returned
 * SingleChannelModel has a success status, the new channel is joined through ChannelManager and
 * opened only after that join reports success. A failure at any step leaves the user on this
 * screen with an error or a toast.
 */
package com.prisania.walktalkie.ui.activity.channel;

import databinding.ActivityAddBinding;
import app.walkie.helper.ChannelManager;
import app.walkie.helper.StringResources;
import app.api.ApiCallback;
import app.api.ApiCalls;
import constants.ResponseStatus;
import res.StringIds;
import base.BaseActivity;
import utils.AppUtils;

import android.os.Bundle;
import android.view.View;

import com.prisania.walktalkie.model.SingleChannelModel;

public class AddActivity extends BaseActivity {
    
    /**
     * Set in onCreate before any view is touched; every later method reaches the views through it.
     */
    private ActivityAddBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
    }

    private void initViews() {
        setSupportActionBar(binding.toolbar.toolbarView);
        setupTitle(StringIds.addChannelTitle,backNavigation);


        binding.addButton.setOnClickListener(v -> onAddClicked(v));
    }

    private void onAddClicked(View v) {
        String name = binding.nameInput.getText().toString();

        // Invalid names are dropped silently here; any feedback must come from
        // AppUtils.isValid itself.
        if (!AppUtils.isValid(name)) {
            return;
        }

        addChannel(name);
    }

    /**
     * Progress is shown here, and each of the three callback branches hides it first, so every
     * outcome of the create call clears it.
     */
    private void addChannel(String name) {
        showProgress();
        ApiCalls.createChannel(name, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                runOnUiThread(() -> handleSuccess(response));
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> showError(message));
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> showNetworkError());
            }
            private void handleSuccess(Object response) {
                hideProgress();
                // A successful call can still carry a failure status, so the status check in
                // handleAddResult comes next.
                SingleChannelModel result = (SingleChannelModel) response;
                handleAddResult(result);
            }
            private void showError(String message) {
                hideProgress();
                AppUtils.showError(AddActivity.this, message);
            }

            private void showNetworkError() {
                hideProgress();
                AppUtils.showError(AddActivity.this, StringResources.getString(StringIds.networkError));
            }
        });
    }

    /**
     * Only the Succeeded status code leads to a join; any other status shows the server message.
     * The caller has already hidden progress, so the join step runs with no spinner.
     */
    private void handleAddResult(SingleChannelModel result) {
        if (result.getStatus() == ResponseStatus.Succeeded.getCode()) {
            ChannelManager.joinChannel(result.getResult(), new ChannelManager.JoinCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> openResult(result));
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> showError(error));
                }

                // Opening happens only inside the join success callback, so a failed join never
                // opens the channel.
                private void openResult(SingleChannelModel result) {
                    ChannelManager.openChannel(AddActivity.this, result.getResult(), true, true);
                }

                private void showError(String message) {
                    AppUtils.showToast(AddActivity.this, message);
                }

            });
        } else {
            AppUtils.showError(this, result.getMessage());
        }
    }
}
