package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Binding for layout/toolbar_view.xml, included as @id/toolbar (activity_main, activity_add).
 */
public final class ToolbarViewBinding {

    private final Toolbar rootView;

    public final Toolbar toolbarView;

    private ToolbarViewBinding(Toolbar rootView, Toolbar toolbarView) {
        this.rootView = rootView;
        this.toolbarView = toolbarView;
    }

    public Toolbar getRoot() {
        return rootView;
    }

    /**
     * The layout's root is the Toolbar itself; the include's id replaces its own id, so the
     * included root is passed in directly.
     */
    public static ToolbarViewBinding bind(View rootView) {
        Toolbar toolbarView = (Toolbar) rootView;
        // Both fields hold the same Toolbar, so getRoot() and toolbarView are interchangeable; any
        // other view type fails at the cast above.
        return new ToolbarViewBinding(toolbarView, toolbarView);
    }
}
