/*
 * Answers the network-failure dialog from ChannelJoinCallback: confirming repeats checkJoinStatus
 * on the callback's activity, and cancelling finishes that activity.
 */
package com.prisania.walktalkie.ui.activity.channel;

import utils.AppUtils;

class JoinExitListener implements AppUtils.ConfirmCallback {
    final ChannelJoinCallback callback;

    JoinExitListener(ChannelJoinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        callback.activity.checkJoinStatus();
    }

    @Override
    public void onCancel() {
        callback.activity.finish();
    }
}
