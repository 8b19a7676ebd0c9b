/*
 * Holds typed references to the settings screen's views. bind casts the root to LinearLayout,
 * wraps the included toolbar in its own ToolbarLayoutBinding and requires each of the other eight
 * children by id. A missing id throws NullPointerException with its name before any binding is
 * built. inflate feeds a freshly inflated, unattached tree into bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prisania.walktalkie.R;

/**
 * Binding for layout/settings.xml.
 */
public final class SettingsBinding {

    private final LinearLayout rootView;

    /**
     * Built from the view with id toolbar_layout, which ToolbarLayoutBinding casts to a Toolbar,
     * so that id must sit on a Toolbar.
     */
    public final ToolbarLayoutBinding toolbarLayout;
    public final EditText nameInput;
    /**
     * The four switches share one type, so bind cannot catch two ids swapped in the layout; each
     * field is only as correct as the id passed for it.
     */
    public final SwitchCompat soundSwitch;
    public final SwitchCompat widgetSwitch;
    public final SwitchCompat vibrateSwitch;
    public final SwitchCompat downloadSwitch;
    /** Current-channel row, gone until the activity finds a current channel. */
    public final LinearLayout channelLayout;
    public final TextView channelText;
    public final Button saveButton;

    private SettingsBinding(LinearLayout rootView, ToolbarLayoutBinding toolbarLayout, EditText nameInput,
                            SwitchCompat soundSwitch, SwitchCompat widgetSwitch, SwitchCompat vibrateSwitch,
                            SwitchCompat downloadSwitch, LinearLayout channelLayout, TextView channelText,
                            Button saveButton) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.nameInput = nameInput;
        this.soundSwitch = soundSwitch;
        this.widgetSwitch = widgetSwitch;
        this.vibrateSwitch = vibrateSwitch;
        this.downloadSwitch = downloadSwitch;
        this.channelLayout = channelLayout;
        this.channelText = channelText;
        this.saveButton = saveButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are dropped until
        // it is added to a container.
        return bind(inflater.inflate(R.layout.settings, null, false));
    }

    public static SettingsBinding bind(View rootView) {
        return new SettingsBinding((LinearLayout) rootView,
                ToolbarLayoutBinding.bind(BindingViews.require(rootView, R.id.toolbar_layout)),
                BindingViews.<EditText>require(rootView, R.id.name_input),
                BindingViews.<SwitchCompat>require(rootView, R.id.sound_switch),
                BindingViews.<SwitchCompat>require(rootView, R.id.widget_switch),
                BindingViews.<SwitchCompat>require(rootView, R.id.vibrate_switch),
                BindingViews.<SwitchCompat>require(rootView, R.id.download_switch),
                BindingViews.<LinearLayout>require(rootView, R.id.channel_layout),
                BindingViews.<TextView>require(rootView, R.id.channel_text),
                BindingViews.<Button>require(rootView, R.id.save_button));
    }
}
