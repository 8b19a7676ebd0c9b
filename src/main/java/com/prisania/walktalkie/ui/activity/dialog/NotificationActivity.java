/*
 * Shows a dialog for the user's current channel, whose button toggles voice recording under a time
 * limit. onCreate builds and shows the dialog, and bindChannel then fills it from UserSession,
 * prepares audio when permission exists, loads an ad and refreshes the channel through ApiCalls. A
 * missing session or channel, an API error or a failed status dismisses the dialog, and any
 * dismissal finishes the activity. Starting a selection begins recording, a 9 s countdown display
 * and an 8 s Timer that ends the recording; stopping or destroying the activity cancels both.
 */
package com.prisania.walktalkie.ui.activity.dialog;

import app.walkie.helper.StringResources;
import app.walkie.helper.SessionManager;
import app.walkie.helper.VoiceRecorder;
import base.BaseActivity;
import databinding.NotificationBinding;
import res.StringIds;
import constants.ResponseStatus;
import session.UserSession;
import dialog.ActionDialog;
import app.api.ApiCallback;
import app.api.ApiCalls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.model.SingleChannelModel;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null outside that span.
	 */
	public static NotificationActivity instance;

	private Dialog dialog;

	private NotificationBinding binding;

	/**
	 * Non-null only while a timed recording is pending, and cancelTimers relies on that to decide
	 * whether to stop recording.
	 */
	private Timer timer;

	private CountDownTimer countDownTimer;

	private ChannelEntity currentChannel;

	/**
	 * Mirrors the button's selected state and decides which way a click toggles.
	 */
	private boolean selected = false;

	private void startSelection() {
		binding.selectButton.setSelected(true);
		VoiceRecorder.startRecording();
		selected = true;
		startCountdown();
	}

	private void startCountdown() {

		// A cancelled java.util.Timer cannot schedule again, which is why cancelTimers nulls the
		// field and a new Timer is made here.
		if (timer == null) {
			timer = new Timer();
		}

		// A 9000 ms countdown ticking every 1000 ms: 8990 ms left shows "8", while 950 ms left
		// shows nothing. The 8000 ms task below normally cancels it before it finishes.
		countDownTimer = new CountDownTimer(9000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished / 1000;

				if (seconds < 1) {
					binding.countdownText.setText("");
				} else {
					binding.countdownText.setText(String.format(StringResources.getLocale(), "%d", seconds));
				}
			}

			@Override
			public void onFinish() {
				binding.countdownText.setText("");
			}
		};

		countDownTimer.start();

		// TimerTask runs on the Timer's own thread, so cancelTimers must post its UI work.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancelTimers(true);
			}
		}, 8000 );
	}

	private void stopSelection() {
		binding.selectButton.setSelected(false);
		VoiceRecorder.stopRecording(false);
		selected = false;
		cancelTimers(false);
	}

	/**
	 * Callable from the Timer thread or the UI thread, one at a time; stopRecording only takes
	 * effect when a Timer was still present.
	 */
	private synchronized void cancelTimers(boolean stopRecording) {
		if (timer != null) {
			timer.cancel();
			// Nulling the timer before posting stopSelection means that call's cancelTimers(false)
			// finds no timer and does not loop back here.
			timer = null;
			if (stopRecording) {
				runOnUiThread(() -> stopSelection());
			}
		}
		if (countDownTimer != null) {
			runOnUiThread(() -> clearCountdownText());
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Only a discarded recording triggers an upload, and that upload is given a null second
	 * argument. The visualizer follows the recorder's audio session.
	 */
	private void startAudio() {
		VoiceRecorder.createOutputFile();
		VoiceRecorder.setListener(new VoiceRecorder.RecordingListener() {
			@Override
			public void onStarted() {

			}

			@Override
			public void onStopped() {

			}

			@Override
			public void onDiscarded() {
				SessionManager.uploadRecording(NotificationActivity.this, null);
			}
		});
		binding.visualizer.setAudioSessionId(VoiceRecorder.getAudioSessionId());
	}

	private void onDialogDismissed(DialogInterface dialog) {
		finish();
	}

	private void onSelectClicked(View view) {
		// Without permission, a click only requests it with code 1. The permission result merely
		// prepares audio, so the user must tap again to start.
		if (!VoiceRecorder.hasRecordPermission(this)) {
			VoiceRecorder.requestPermissions(this, 1);
			return;
		}

		if (selected) {
			stopSelection();
		} else {
			startSelection();
		}
	}

	private void clearCountdownText() {
		binding.countdownText.setText("");
	}

	private void bindChannel() {
		MeEntity me = UserSession.getCurrentUser();
		// Dismissing here reaches onDialogDismissed, which finishes the activity.
		if (me == null) {
			dialog.dismiss();
			return;
		}

		currentChannel = me.getChannel();
		if (currentChannel == null) {
			dialog.dismiss();
			return;
		}

		binding.channelName.setText(currentChannel.getName());
		binding.usersOnlineText.setText(String.format(StringResources.getLocale(),
				StringResources.getString(StringIds.usersOnlineFormat) , currentChannel.getUsersOnline()));

		if (VoiceRecorder.hasRecordPermission(this)) {
			startAudio();
		} else {
			VoiceRecorder.requestPermissions(this, 1);
		}

		binding.actionView.loadAd(ActionDialog.create(this));

		loadChannel();
	}

	private void showDialog() {
		// screen width minus 40dp of padding
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		// For example, a 1080 px wide screen at density 2.625 has 40dp = 105 px, giving a width of
		// 975 px.
		screenWidth = screenWidth - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics()));

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		binding = NotificationBinding.inflate(getLayoutInflater());
		dialog.setContentView(binding.getRoot());
		binding.container.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT));

		dialog.setOnDismissListener(this::onDialogDismissed);

		binding.selectButton.setOnClickListener(this::onSelectClicked);

		dialog.setCancelable(true);
		dialog.show();
		// Bound once shown, so a dismiss for a missing session or channel reaches the dismiss listener.
		bindChannel();
	}

	private void loadChannel() {

		// The callbacks may arrive off the UI thread, so each posts its work. Both errors and
		// failures dismiss the dialog, which ends the activity.
		ApiCalls.getChannel(currentChannel.getId(), new ApiCallback() {

			private void dismissOnError() {
				dialog.dismiss();
			}

			private void dismissOnFailure() {
				dialog.dismiss();
			}

			private void applyResult(Object result) {
				// Assumes a successful response always carries a SingleChannelModel.
				SingleChannelModel model = (SingleChannelModel) result;
				updateChannel(model);
			}

			@Override
			public void onError(int errorCode, String message) {
				runOnUiThread(() -> dismissOnError());
			}

			@Override
			public void onFailure(String message) {
				runOnUiThread(() -> dismissOnFailure());
			}

			@Override
			public void onSuccess(Object result) {
				runOnUiThread(() -> applyResult(result));
			}
		});
	}

	private void updateChannel(SingleChannelModel model) {
		// Only the Succeeded code refreshes the count and stores the new channel back into the
		// session; any other status closes the dialog.
		if (model.getStatus() == ResponseStatus.Succeeded.getCode()) {
			currentChannel = model.getResult();
			binding.usersOnlineText.setText(String.format(StringResources.getLocale(),
					StringResources.getString(StringIds.usersOnlineFormat) , currentChannel.getUsersOnline()));
			MeEntity me = UserSession.getCurrentUser();
			if (me != null) {
				me.setChannel(currentChannel);
				UserSession.setCurrentUser(me);
			}
		} else {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		showDialog();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// A recording still running is stopped with its timers, as the timeout would.
		cancelTimers(true);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 matches both request sites; audio is prepared only if permission was actually
		// granted.
		if (requestCode == 1 && VoiceRecorder.hasRecordPermission(this)) {
			startAudio();
		}
	}
}
