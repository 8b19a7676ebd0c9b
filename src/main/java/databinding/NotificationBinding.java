/*
 * Holds typed references to the notification dialog's views. inflate creates the tree without a
 * parent, and bind checks all seven child ids with BindingViews.require before constructing, so a
 * binding never holds a null view. The root must be a FrameLayout or the cast in bind throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prisania.walktalkie.R;
import com.prisania.walktalkie.controller.visualizer.WaveVisualizer;

/**
 * Binding for layout/notification.xml (the notification dialog's content).
 */
public final class NotificationBinding {

    private final FrameLayout rootView;

    /** Direct child of the FrameLayout root; NotificationActivity sets its width. */
    public final LinearLayout container;
    public final TextView channelName;
    public final TextView usersOnlineText;
    public final Button selectButton;
    public final TextView countdownText;
    /**
     * Declared with the app's own view type. If the view at this id is another class, bind fails
     * with ClassCastException at the call site rather than with the missing-view error.
     */
    public final WaveVisualizer visualizer;
    public final AdView actionView;

    /**
     * Private, so every instance comes through bind after all lookups have succeeded.
     */
    private NotificationBinding(FrameLayout rootView, LinearLayout container, TextView channelName,
                                TextView usersOnlineText, Button selectButton, TextView countdownText,
                                WaveVisualizer visualizer, AdView actionView) {
        this.rootView = rootView;
        this.container = container;
        this.channelName = channelName;
        this.usersOnlineText = usersOnlineText;
        this.selectButton = selectButton;
        this.countdownText = countdownText;
        this.visualizer = visualizer;
        this.actionView = actionView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static NotificationBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.notification, null, false));
    }

    public static NotificationBinding bind(View rootView) {
        // Children are looked up in argument order, so the first missing id is the one named in
        // the exception.
        return new NotificationBinding((FrameLayout) rootView,
                BindingViews.<LinearLayout>require(rootView, R.id.container),
                BindingViews.<TextView>require(rootView, R.id.channel_name),
                BindingViews.<TextView>require(rootView, R.id.users_online_text),
                BindingViews.<Button>require(rootView, R.id.select_button),
                BindingViews.<TextView>require(rootView, R.id.countdown_text),
                BindingViews.<WaveVisualizer>require(rootView, R.id.visualizer),
                BindingViews.<AdView>require(rootView, R.id.action_view));
    }
}
