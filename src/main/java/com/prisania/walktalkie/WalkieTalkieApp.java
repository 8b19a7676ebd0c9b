package com.prisania.walktalkie;

import app.walkie.helper.SoundReceiverRegistrar;

import dialog.ActionDialog;

import core.AppContextHolder;

/**
 * This class represent WalkieTalkie application, which extends
 * {@link AppContextHolder}.
 */
public class WalkieTalkieApp extends AppContextHolder {

    /**
     * Application startup hook: sets the default font, then registers the sound receiver and
     * initializes dialogs.
     */
    @Override
    public void onInitialize() {
        setDefaultFont("fonts/Avenir-Book.ttf");
        SoundReceiverRegistrar.registerSoundReceiver();
        ActionDialog.initialize();
    }
}
