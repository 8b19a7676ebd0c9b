/*
 * Receives the getChannel response started by MainActivity.checkJoinStatus and routes it back to
 * that activity on its UI thread. Every branch first hides the progress the check showed. A
 * response goes to onChannelModelResult. An API error or a network failure instead opens a confirm
 * dialog whose listener either repeats the check or closes the activity.
 */
package com.prisania.walktalkie.ui.activity.channel;

import res.StringIds;

import app.api.ApiCallback;
import app.walkie.helper.StringResources;

import com.prisania.walktalkie.model.SingleChannelModel;

import utils.AppUtils;

class ChannelJoinCallback extends ApiCallback {

    /**
     * The two dialog listeners reach the activity through this field.
     */
    final MainActivity activity;
    ChannelJoinCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        activity.runOnUiThread(() -> onJoinSuccess(response));
    }

    @Override
    public void onError(int code, String message) {
        activity.runOnUiThread(() -> showJoinError(message));
    }

    @Override
    public void onFailure(String error) {
        activity.runOnUiThread(this::showJoinNetworkError);
    }


    private void onJoinSuccess(Object response) {
        activity.hideProgress();
        SingleChannelModel result = (SingleChannelModel) response;
        activity.onChannelModelResult(result);
    }

    private void showJoinError(String message) {
        activity.hideProgress();
        AppUtils.showConfirmDialog(activity, StringResources.formatString(message),
        new JoinRetryListener(this));
    }

    private void showJoinNetworkError() {
        activity.hideProgress();
        AppUtils.showConfirmDialog(activity,
                StringResources.formatString(StringResources.getString(StringIds.networkError)),
                new JoinExitListener(this));
    }
}
