/*
 * Runs the screen for one voice channel, from checking membership through joining to recording and
 * listing voice messages. onCreate leads to initChannel, which needs a ChannelEntity extra and
 * record permission. It then either joins at once (AutoJoin extra) or calls checkJoinStatus, whose
 * answer returns through ChannelJoinCallback into onChannelModelResult. Joins go through
 * joinChannelAsync, which records the channel on the session user and switches to the talk panel.
 * There, showTalkPanel wires the recorder callbacks, the visualizer and the message list. The
 * talking flag, the timers and the views are shared with recorder and timer callbacks, so those
 * callbacks post their view work with runOnUiThread.
 */
package com.prisania.walktalkie.ui.activity.channel;

import app.walkie.helper.ChannelManager;
import app.walkie.helper.StringResources;
import app.walkie.helper.SessionManager;
import app.walkie.helper.VoiceRecorder;

import app.api.ApiCallback;
import app.api.ApiCalls;
import app.voice.VoiceMessageManager;
import constants.ResponseStatus;
import res.AnimRes;
import res.MenuItemIds;
import res.MenuRes;
import res.StringIds;
import databinding.ActivityMainBinding;
import session.UserSession;
import base.BaseActivity;
import adapter.VoiceAdapter;
import utils.AppUtils;
import dialog.ActionDialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.entity.VoiceMessageEntity;
import com.prisania.walktalkie.model.SingleChannelModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MainActivity handles voice channel communication features
 */
public class MainActivity extends BaseActivity {
    /**
     * The request code passed to VoiceRecorder.requestPermissions in initChannel.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Set in onCreate and cleared in onDestroy, so static readers see null outside that span.
     */
    public static MainActivity instance;
    private ActivityMainBinding binding;
    /**
     * Comes from the intent and is replaced by the server copy in onChannelModelResult. The join,
     * leave and status calls all use its id.
     */
    private ChannelEntity channel;

    private VoiceMessageManager voiceRepository;
    private VoiceAdapter voiceAdapter;

    /**
     * Created in startCountdown, then cancelled and nulled in stopTransmitting; a non-null value
     * means an auto-stop is pending.
     */
    private Timer autoStopTimer;
    private CountDownTimer countDownTimer;
    private Animation blinkAnimation;

    /**
     * Becomes true on the recorder's onStarted and false on onStopped or onDiscarded, not on a
     * button press. The talk buttons and the back key branch on it.
     */
    private boolean talking = false;
    /**
     * When true, initChannel and the permission result skip the status check and join at once.
     */
    private boolean autoJoin = false;

    /**
     * Runs after each successful join in joinChannelAsync. The output file is created before the
     * listener is set. invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu, which now
     * shows the leave item because the talk panel is visible.
     */
    private void showTalkPanel() {
        binding.talkPanel.setVisibility(View.VISIBLE);
        binding.joinPanel.setVisibility(View.GONE);
        VoiceRecorder.createOutputFile();

        VoiceRecorder.setListener(new VoiceRecorder.RecordingListener() {
            @Override
            public void onStarted() {
                runOnUiThread(() -> handleStarted());
            }

            @Override
            public void onStopped() {
                runOnUiThread(() -> handleStopped());
            }

            @Override
            public void onDiscarded() {
                // The upload call is made on the recorder's callback thread, before the UI reset
                // is posted.
                SessionManager.uploadRecording(MainActivity.this, null);
                runOnUiThread(() -> handleDiscarded());
            }

            private void handleStopped() {
                AppUtils.showToast(MainActivity.this, StringResources.getString(StringIds.transmitStopped));
                talking = false;
                binding.pressToTalkButton.setSelected(talking);
                binding.talkingIndicator.setVisibility(View.GONE);
                binding.toggleTalkButton.setSelected(talking);
                clearBlinkAnimation();
            }

            private void handleDiscarded() {
                // Handle discarded audio similarly to stopped
                talking = false;
                binding.pressToTalkButton.setSelected(talking);
                binding.talkingIndicator.setVisibility(View.GONE);
                binding.toggleTalkButton.setSelected(talking);
                clearBlinkAnimation();
            }

            private void handleStarted() {
                talking = true;
                binding.pressToTalkButton.setSelected(talking);
                binding.talkingIndicator.setVisibility(View.VISIBLE);
                binding.toggleTalkButton.setSelected(talking);
                binding.statusText.setText(StringResources.getString(StringIds.transmittingLabel));
                playBlinkAnimation();
            }
        });

        // Configure the audio visualizer
        binding.visualizer.setAudioSessionId(VoiceRecorder.getAudioSessionId());
        setupVoiceList();
        invalidateOptionsMenu();
    }

    /**
     * Backs swipe-to-delete and undo; handleLoaded replaces it with the loaded list.
     */
    private List<VoiceMessageEntity> voiceMessages = new ArrayList<>();

    /**
     * The add is posted to the UI thread because it touches the adapter and the list view.
     */
    public void onVoiceMessageReceived(VoiceMessageEntity voiceMessage) {
        runOnUiThread(() -> addVoiceMessage(voiceMessage));
    }

    private void addVoiceMessage(VoiceMessageEntity voiceMessage) {
        // Until the talk panel is set up there is no voice list to show it in; it stays stored.
        if (voiceAdapter == null) return;
        voiceAdapter.addItem(voiceMessage);
        // Scrolls to the last index so the newest message shows; with one item, getItemCount() - 1
        // is 0.
        binding.voiceList.scrollToPosition(voiceAdapter.getItemCount() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initChannel();
    }

    private void onJoinClicked(View v) {
        requestJoin();
    }

    /**
     * Both talk buttons use the same toggle: a tap while talking stops, otherwise it starts.
     */
    private void onPressToTalk(View v) {
        if (talking) {
            stopTalking();
        } else {
            startTalking();
        }
    }

    private void onToggleTalk(View v) {
        if (talking) {
            stopTalking();
        } else {
            startTalking();
        }
    }

    private void clearCountdownText() {
        binding.countdownText.setText("");
    }

    /**
     * Does nothing without a channel. A successful load replaces both voiceMessages and the
     * adapter items with the same list; an error shows a toast.
     */
    private void loadVoiceMessages() {
        if (channel != null) {
            voiceRepository.loadMessages(channel.getId(), new VoiceMessageManager.LoadCallback() {
                @Override
                public void onLoaded(List<VoiceMessageEntity> messages) {
                    runOnUiThread( () -> handleLoaded(messages));
                }

                @Override
                public void onLoadError(String error) {
                    runOnUiThread(() -> handleLoadError(error));
                }

                private void handleLoaded(List<VoiceMessageEntity> messages) {
                    voiceMessages = messages;
                    voiceAdapter.setItems(messages);
                }

                private void handleLoadError(String error) {
                    AppUtils.showToast(MainActivity.this,  "Error loading voice messages: " + error);
                }
            });
        }
    }

    /**
     * Initialize channel data and UI
     */
    private void initChannel() {
        // Every later step in this method needs the channel id, so a missing ChannelEntity extra
        // finishes the activity before any listener is set.
        setSupportActionBar(binding.toolbar.toolbarView);

        // Get channel from intent
        if (getIntent().hasExtra(ChannelEntity.TAG)) {
            channel = getIntent().getParcelableExtra(ChannelEntity.TAG);
        }

        if (getIntent().hasExtra("AutoJoin")) {
            autoJoin = getIntent().getBooleanExtra("AutoJoin", false);
        }

        if (channel == null) {
            finish();
            return;
        }

        setTitleText(channel.getName(), backNavigation);
        binding.joinButton.setOnClickListener(v -> onJoinClicked(v));
        binding.pressToTalkButton.setOnClickListener(v -> onPressToTalk(v));
        binding.toggleTalkButton.setOnClickListener(v -> onToggleTalk(v));
        binding.channelName.setText(channel.getName());
        binding.usersOnlineText.setText(AppUtils.format(StringResources.getString(StringIds.usersOnlineFormat), channel.getUsersOnline()));

        // With permission, the join flow starts now. Otherwise it starts in
        // onRequestPermissionsResult once a grant arrives for PERMISSION_REQUEST_CODE.
        if (VoiceRecorder.hasRecordPermission(this)) {
            if(autoJoin){
                joinChannelAsync();
            } else {
                checkJoinStatus();
            }
        }else {
            VoiceRecorder.requestPermissions(this, PERMISSION_REQUEST_CODE);
        }
        binding.bannerView.loadAd(ActionDialog.create(this));
    }

    /**
     * Joins through ChannelManager, unlike the ApiCalls request in requestJoin. On success the
     * session user gets this channel, then the talk panel is posted; with no current user, only
     * the panel change happens. An error shows a toast and leaves the panels as they are.
     */
    private void joinChannelAsync() {
        ChannelManager.joinChannel(channel, new ChannelManager.JoinCallback() {
            @Override
            public void onSuccess() {
                MeEntity  me=UserSession.getCurrentUser();
                if(me!=null) {
                    me.setChannel(channel);
                    UserSession.setCurrentUser(me);
                }
                runOnUiThread(() -> showTalkPanelOnJoin());
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showError(error));
            }

            private void showTalkPanelOnJoin() {
                showTalkPanel();
            }

            private void showError(String error) {
                AppUtils.showToast(MainActivity.this, error);
            }

        });
    }

    /**
     * Request to join the channel
     */
    private void requestJoin() {
        // The server join request runs first, and joinChannelAsync runs only when it succeeds.
        // Every branch hides progress before anything else.
        showProgress();
        ApiCalls.joinChannel(channel.getId(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                runOnUiThread(() -> onJoinSuccess());
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> showError(message));
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> showNetworkError());
            }

            private void onJoinSuccess() {
                hideProgress();
                joinChannelAsync();
            }

            private void showError(String message) {
                hideProgress();
                AppUtils.showError(MainActivity.this, message);
            }

            private void showNetworkError() {
                hideProgress();
                AppUtils.showError(MainActivity.this, StringResources.getString(StringIds.networkError));
            }
        });
    }

    /**
     * Leave the current channel
     */
    private void leaveChannel() {
        // The session user's channel is cleared before the UI work is posted.
        // ChannelManager.leaveChannel and finish run only after the server accepts the leave;
        // errors keep the activity open.
        showProgress();
        ApiCalls.leaveChannel(channel.getId(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                MeEntity  me=UserSession.getCurrentUser();
                if(me!=null) {
                    me.setChannel(null);
                    UserSession.setCurrentUser(me);
                }
                runOnUiThread(() -> finishLeave());
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> showError(message));
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> showNetworkError());
            }

            private void finishLeave() {
                hideProgress();
                ChannelManager.leaveChannel();
                finish();
            }

            private void showError(String message) {
                hideProgress();
                AppUtils.showError(MainActivity.this, message);
            }

            private void showNetworkError() {
                hideProgress();
                AppUtils.showError(MainActivity.this, StringResources.getString(StringIds.networkError));
            }
        });
    }

    /**
     * Check if we're already joined to this channel
     */
    void checkJoinStatus() {
        // Package-private because ChannelJoinCallback and its dialog listeners call it again to
        // retry. Each call shows progress, which ChannelJoinCallback hides.
        showProgress();
        ApiCalls.getChannel(channel.getId(), new ChannelJoinCallback(this));

    }

    /**
     * On a Succeeded status, the server channel replaces the local one and the online count is
     * refreshed. A channel status of "join" leads to joinChannelAsync; any other status shows the
     * join panel. A failure status offers retry-or-finish, and confirming repeats checkJoinStatus.
     */
    void onChannelModelResult(SingleChannelModel result) {
        if (result.getStatus() == ResponseStatus.Succeeded.getCode()) {
            channel = result.getResult();
            binding.usersOnlineText.setText(String.format(StringResources.getLocale(),
                    StringResources.getString(StringIds.usersOnlineFormat),
                    channel.getUsersOnline()));

            if (channel.getStatus().equals("join")) {
                joinChannelAsync();
            } else {
                binding.talkPanel.setVisibility(View.GONE);
                binding.joinPanel.setVisibility(View.VISIBLE);
            }
        } else {
            AppUtils.showConfirmDialog(this,
                    StringResources.formatString(result.getMessage()),
                    new AppUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            checkJoinStatus();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        }
    }
    /**
     * Runs from showTalkPanel, so the adapter exists only after a join, which addVoiceMessage
     * depends on. The adapter is also the repository's playback listener. Loading starts last,
     * once the adapter is attached.
     */
    private void setupVoiceList() {
        voiceRepository = VoiceMessageManager.getInstance();

        // Configure RecyclerView
        binding.voiceList.setLayoutManager(new LinearLayoutManager(this));
        voiceAdapter = new VoiceAdapter();
        binding.voiceList.setAdapter(voiceAdapter);
        voiceRepository.setPlaybackListener(voiceAdapter);

        // Add swipe-to-delete functionality
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    // Drag flags are 0 and onMove returns false, so only left or right swipes act.
                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The adapter position indexes voiceMessages directly, so that list and
                        // the adapter items must stay in the same order.
                        int position = viewHolder.getAdapterPosition();

                            VoiceMessageEntity messageToDelete = voiceMessages.get(position);
                            voiceMessages.remove(position);
                            voiceAdapter.setItems(voiceMessages);

                            // The repository delete runs at once; undo restores only the row in
                            // the list and adapter.
                            voiceRepository.deleteMessage(messageToDelete);

                            // Add undo functionality
                            Snackbar snackbar = Snackbar.make(binding.voiceList,
                                            StringIds.voiceDeleted,
                                            Snackbar.LENGTH_LONG)
                                    .setAction(StringIds.undo, view -> undoDelete(position, messageToDelete, view));
                            snackbar.setActionTextColor(getResources().getColor(android.R.color.white));
                            snackbar.show();
                    }

                    // Reinserts the message at the position captured when it was swiped.
                    private void undoDelete(int position, VoiceMessageEntity messageToDelete, View view) {
                        // Re-add the message to the list if undone
                        voiceMessages.add(position, messageToDelete);
                        voiceAdapter.setItems(voiceMessages);
                    }
                }
            );

        itemTouchHelper.attachToRecyclerView(binding.voiceList);
        loadVoiceMessages();
    }

    /**
     * Start talking to the channel
     */
    private void startTalking() {
        // The talking UI state does not change here; it follows from the recorder's onStarted
        // callback.
        VoiceRecorder.startRecording();
        startCountdown();
    }

    private void playBlinkAnimation() {
        if (blinkAnimation == null) {
            blinkAnimation = AnimationUtils.loadAnimation(this, AnimRes.blink);
        }
        binding.pressToTalkButton.startAnimation(blinkAnimation);
    }

    /**
     * The display counts down 9000 ms in 1000 ms ticks, while the stop task fires at 8000 ms and
     * cancels the countdown through stopTransmitting. In onTick, 8500 ms left shows 8, and
     * anything under 1000 ms shows empty text.
     */
    private void startCountdown() {
        if (autoStopTimer == null) {
            autoStopTimer = new Timer();
        }

        countDownTimer = new CountDownTimer(9000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (seconds < 1) {
                    binding.countdownText.setText("");
                } else {
                    binding.countdownText.setText(AppUtils.format("%d", seconds));
                }
            }

            @Override
            public void onFinish() {
                binding.countdownText.setText("");
            }
        }.start();

        // Stop transmitting automatically after 8 seconds
        autoStopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so it passes true to have stopTalking
                // posted to the UI thread.
                stopTransmitting(true);
            }
        }, 8000);
    }

    /**
     * stopTransmitting(false) does not call back into stopTalking.
     */
    private void stopTalking() {
        VoiceRecorder.stopRecording(false);
        stopTransmitting(false);
    }

    private void clearBlinkAnimation() {
        binding.pressToTalkButton.clearAnimation();
    }

    /**
     * Cancelling and nulling autoStopTimer first keeps a second call from posting stopTalking again;
     * without that, the mutual calls with stopTalking would loop. Synchronized, as the timer thread
     * and the UI thread both call it.
     */
    private synchronized void stopTransmitting(boolean runOnUi) {
        if (autoStopTimer != null) {
            autoStopTimer.cancel();
            autoStopTimer = null;
            if (runOnUi) {
                runOnUiThread(this::stopTalking);
            }
        }

        if (countDownTimer != null) {
            runOnUiThread(this::clearCountdownText);
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.channelMenu, menu);
        // The leave item is visible only while the talk panel is, meaning after a join.
        menu.findItem(MenuItemIds.leaveChannel).setVisible(binding.talkPanel.getVisibility() == View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MenuItemIds.leaveChannel) {
            leaveChannel();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission is checked again rather than read from grantResults. A denial leaves the
        // screen with no status check and no join.
        if (requestCode == PERMISSION_REQUEST_CODE && VoiceRecorder.hasRecordPermission(this)) {
            if (autoJoin) {
                joinChannelAsync();
            } else {
                checkJoinStatus();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // When an auto-stop is pending, stopTransmitting(true) still posts stopTalking, so the
        // recorder is stopped during teardown.
        instance = null;
        stopTransmitting(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While talking, a back press only stops the transmission and is not passed to super; a
        // later press takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && talking) {
            stopTalking();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
