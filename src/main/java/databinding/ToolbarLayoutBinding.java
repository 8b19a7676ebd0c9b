package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Binding for layout/toolbar_layout.xml, included as @id/toolbar_layout (main, settings).
 */
public final class ToolbarLayoutBinding {

    private final Toolbar rootView;

    public final Toolbar toolbar;

    private ToolbarLayoutBinding(Toolbar rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public Toolbar getRoot() {
        return rootView;
    }

    /**
     * The layout's root is the Toolbar itself; the include's id replaces its own id, so the
     * included root is passed in directly.
     */
    public static ToolbarLayoutBinding bind(View rootView) {
        Toolbar toolbar = (Toolbar) rootView;
        // Both fields hold the same object, so getRoot() and toolbar are interchangeable; a
        // non-Toolbar argument fails at the cast above.
        return new ToolbarLayoutBinding(toolbar, toolbar);
    }
}
