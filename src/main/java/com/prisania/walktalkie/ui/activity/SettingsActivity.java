/*
 * Edits the user's settings. setupViews fills the form from UserSession: the download switch from
 * the session flag, and the name, sound, widget and vibrate fields from the cached profile, with a
 * row for the current channel shown when there is one. On save the name is validated, the download
 * flag is stored locally straight away, and the other values are sent to ApiCalls.updateMe as an
 * input MeEntity. A progress indicator covers the request. On success the returned profile
 * replaces the session user and the activity finishes with RESULT_OK; any error is shown as a
 * toast and the form stays open.
 */
package com.prisania.walktalkie.ui.activity;

import app.walkie.helper.ChannelManager;
import app.walkie.helper.StringResources;

import android.os.Bundle;
import android.view.View;

import app.api.ApiCallback;
import app.api.ApiCalls;

import constants.ResponseStatus;
import res.StringIds;
import databinding.SettingsBinding;
import session.UserSession;
import base.BaseActivity;
import utils.AppUtils;

import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.model.MeModel;

public class SettingsActivity extends BaseActivity {

    private SettingsBinding b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = SettingsBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(b.toolbarLayout.toolbar);
        setupTitle(StringIds.settings, backNavigation);

        b.channelLayout.setOnClickListener(this::onChannelClick);
        b.saveButton.setOnClickListener(this::onSaveClick);

        // The download option is read from local session storage, separately from the server
        // profile fields below.
        b.downloadSwitch.setChecked(UserSession.isDownloadEnabled());
        MeEntity myData = UserSession.getCurrentUser();
        if (myData != null) {
            b.nameInput.setText(myData.getName());
            b.soundSwitch.setChecked(myData.isSound());
            b.widgetSwitch.setChecked(myData.isWidget());
            b.vibrateSwitch.setChecked(myData.isVibrate());
            // The channel row is made visible only when the cached user has a channel.
            if (myData.getChannel() != null) {
                b.channelLayout.setVisibility(View.VISIBLE);
                // The currentChannel string is used as a format pattern with the channel name as
                // its argument, formatted in the app's locale.
                b.channelText.setText(String.format(StringResources.getLocale(), StringResources.getString(StringIds.currentChannel), myData.getChannel().getName()));
            }
        }
    }

    private void onSaveClick(View view) {
        String name = b.nameInput.getText().toString();
        if (!AppUtils.isValid(name)) return;
        // This flag is stored before the request, so it is kept even if the server update fails.
        UserSession.setDownloadEnabled(b.downloadSwitch.isChecked());
        // Fully qualified because the imported MeEntity used for reading has the same simple name.
        com.prisania.walktalkie.entity.input.MeEntity entity = new com.prisania.walktalkie.entity.input.MeEntity();
        entity.setName(name);
        entity.setSound(b.soundSwitch.isChecked());
        entity.setWidget(b.widgetSwitch.isChecked());
        entity.setVibrate(b.vibrateSwitch.isChecked());
        saveSettings(entity);
    }

    private void saveSettings(com.prisania.walktalkie.entity.input.MeEntity entity) {
        // Every callback path calls hideProgress, so the indicator is cleared on error, failure
        // and success.
        showProgress();
        ApiCalls.updateMe(entity, new ApiCallback() {
            @Override public void onError(int status, String message) {
                runOnUiThread(() -> handleError(message));
            }
            @Override public void onFailure(String message) {
                runOnUiThread(() -> handleFailure());
            }
            @Override public void onSuccess(Object data) {
                runOnUiThread(() -> handleSuccess(data));
            }
            private void handleError(String error) {
                hideProgress();
                AppUtils.showToast(SettingsActivity.this, error);
            }
            private void handleFailure() {
                hideProgress();
                AppUtils.showToast(SettingsActivity.this, StringResources.getString(StringIds.noConnection));
            }
            private void handleSuccess(Object data) {
                hideProgress();
                handleMeModel((MeModel) data);
            }
        });
    }

    private void handleMeModel(MeModel model) {
        if (model.getStatus() == ResponseStatus.Succeeded.getCode()) {
            // The server's returned profile, not the form values, becomes the cached user.
            UserSession.setCurrentUser(model.getResult());
            setResult(RESULT_OK);
            finish();
        } else {
            AppUtils.showToast(this, model.getMessage());
        }
    }

    private void onChannelClick(View view) {
        MeEntity myData = UserSession.getCurrentUser();
        if (myData != null && myData.getChannel() != null) {
            // Opens the user's own channel with both flags set, whereas the channel list opens
            // channels with both flags false.
            ChannelManager.openChannel(this, myData.getChannel(), true, true);
        }
    }
}
