/*
 * Gives the channel screen final, typed references to every view it drives, so callers look each
 * one up only once. inflate creates the activity_main layout with no parent and passes its root to
 * bind. bind resolves each id under that root and wraps the toolbar in its own nested binding. It
 * then hands everything to the private constructor in the order of its parameters. The root has to
 * be a LinearLayout for the cast in bind to succeed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.prisania.walktalkie.R;
import com.prisania.walktalkie.controller.visualizer.WaveVisualizer;

/**
 * Binding for layout/activity_main.xml (the channel screen).
 */
public final class ActivityMainBinding {

    /**
     * The top view of the inflated layout, which getRoot returns for the screen to attach as its
     * content.
     */
    private final LinearLayout rootView;

    public final ToolbarViewBinding toolbar;
    public final TextView channelName;
    public final TextView usersOnlineText;
    public final LinearLayout joinPanel;
    public final Button joinButton;
    /** Gone until the user has joined the channel. */
    public final LinearLayout talkPanel;
    public final Button pressToTalkButton;
    public final Button toggleTalkButton;
    /** Gone unless the recorder is running. */
    public final LinearLayout talkingIndicator;
    public final TextView statusText;
    public final TextView countdownText;
    public final WaveVisualizer visualizer;
    public final RecyclerView voiceList;
    public final AdView bannerView;

    /**
     * Each argument is stored unchanged in the field of the same name. Only bind calls this
     * constructor, so every field is filled from a single lookup pass over one root.
     */
    private ActivityMainBinding(LinearLayout rootView, ToolbarViewBinding toolbar, TextView channelName,
                                TextView usersOnlineText, LinearLayout joinPanel, Button joinButton,
                                LinearLayout talkPanel, Button pressToTalkButton, Button toggleTalkButton,
                                LinearLayout talkingIndicator, TextView statusText, TextView countdownText,
                                WaveVisualizer visualizer, RecyclerView voiceList, AdView bannerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.channelName = channelName;
        this.usersOnlineText = usersOnlineText;
        this.joinPanel = joinPanel;
        this.joinButton = joinButton;
        this.talkPanel = talkPanel;
        this.pressToTalkButton = pressToTalkButton;
        this.toggleTalkButton = toggleTalkButton;
        this.talkingIndicator = talkingIndicator;
        this.statusText = statusText;
        this.countdownText = countdownText;
        this.visualizer = visualizer;
        this.voiceList = voiceList;
        this.bannerView = bannerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passing a null parent means the root is not attached anywhere until the caller attaches it.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    /**
     * Arguments must keep the constructor's parameter order. Several share a type: four TextViews,
     * three LinearLayouts and three Buttons. Swapping two of the same type would still compile but
     * would put the wrong view behind a field, for example the join button behind the
     * press-to-talk field.
     */
    public static ActivityMainBinding bind(View rootView) {
        return new ActivityMainBinding((LinearLayout) rootView,
                ToolbarViewBinding.bind(BindingViews.require(rootView, R.id.toolbar)),
                BindingViews.<TextView>require(rootView, R.id.channel_name),
                BindingViews.<TextView>require(rootView, R.id.users_online_text),
                BindingViews.<LinearLayout>require(rootView, R.id.join_panel),
                BindingViews.<Button>require(rootView, R.id.join_button),
                BindingViews.<LinearLayout>require(rootView, R.id.talk_panel),
                BindingViews.<Button>require(rootView, R.id.press_to_talk_button),
                BindingViews.<Button>require(rootView, R.id.toggle_talk_button),
                BindingViews.<LinearLayout>require(rootView, R.id.talking_indicator),
                BindingViews.<TextView>require(rootView, R.id.status_text),
                BindingViews.<TextView>require(rootView, R.id.countdown_text),
                BindingViews.<WaveVisualizer>require(rootView, R.id.visualizer),
                BindingViews.<RecyclerView>require(rootView, R.id.voice_list),
                BindingViews.<AdView>require(rootView, R.id.banner_view));
    }
}
