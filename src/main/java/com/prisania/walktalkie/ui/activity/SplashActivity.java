/*
 * Shows an animated GIF while the user profile is fetched, then opens the main screen. All three
 * callback outcomes (error, failure and success) lead to the same navigation, so the fetch only
 * delays startup and never blocks it.
 */
package com.prisania.walktalkie.ui.activity;

import app.walkie.helper.MainNavigator;
import app.walkie.helper.SessionManager;

import android.os.Bundle;

import app.api.ApiCallback;

import res.SplashGif;
import databinding.SplashBinding;
import base.BaseActivity;

import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;

public class SplashActivity extends BaseActivity {

    private SplashBinding b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = SplashBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        setupViews();
    }

    private void setupViews() {

        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), SplashGif.animation);
            b.splashImage.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Navigation waits for the profile fetch to end; each outcome is posted to the UI thread
        // before navigating.
        SessionManager.fetchProfile(new ApiCallback() {
            @Override
            public void onError(int status, String message) {
                runOnUiThread(this::onErrorNavigate);
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(this::onFailureNavigate);
            }

            @Override
            public void onSuccess(Object data) {
                runOnUiThread(this::onSuccessNavigate);
            }

            private void onErrorNavigate() {
                navigateNext();
            }

            private void onFailureNavigate() {
                navigateNext();
            }

            private void onSuccessNavigate() {
                navigateNext();
            }
        });
    }

    private void navigateNext() {
        // Opens the main screen with the flag set to true.
        MainNavigator.openMain(this, true);
    }
}
