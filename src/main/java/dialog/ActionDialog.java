package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import core.AppContextHolder;

/**
 * A plain message dialog with a confirm button, plus the ads start-up and ad requests for the banners.
 */
public class ActionDialog extends Dialog {

    /**
     * Events of the dialog. onItemClick is part of the listener type; this dialog has no list items.
     */
    public interface ActionDialogListener {
        void onItemClick(int position);

        void onCancel();

        void onConfirm();

        void onDismiss();
    }

    /**
     * Builds the dialog; show it with {@link #show()}.
     *
     * @param activity Owner screen.
     * @param message Text shown in the dialog.
     * @param listener Receives confirm (button), cancel (Back or outside touch) and dismiss; may be null.
     */
    public ActionDialog(Activity activity, String message, final ActionDialogListener listener) {
        super(activity);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp in pixels, rounded: density 2.0 gives 32 px, 1.5 gives 24 px. Also used as the
        // button's top margin.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        layout.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirmButton = new Button(activity);
        confirmButton.setText(android.R.string.ok);
        // The listener decides whether confirm also dismisses the dialog.
        confirmButton.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        buttonParams.gravity = Gravity.END;
        layout.addView(confirmButton, buttonParams);

        setContentView(layout);
        // Back or an outside touch calls onCancel and then onDismiss; a dismiss made by the
        // listener calls only onDismiss.
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel();
        });
        setOnDismissListener(dialog -> {
            if (listener != null) listener.onDismiss();
        });
    }

    /**
     * Starts the ads SDK; called once at application start.
     */
    public static void initialize() {
        // Takes its context from AppContextHolder, not from a screen.
        MobileAds.initialize(AppContextHolder.getContext());
    }

    /**
     * A new ad request for a banner of the given screen.
     */
    public static AdRequest create(Activity activity) {
        return new AdRequest.Builder().build();
    }
}
