/*
 * Holds typed references to the views of the activity_add layout. inflate builds the layout with
 * no parent and hands its root to bind, which looks up each view by id under that root and passes
 * them to the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisania.walktalkie.R;

/**
 * Binding for layout/activity_add.xml (create a channel).
 */
public final class ActivityAddBinding {

    private final LinearLayout rootView;

    public final ToolbarViewBinding toolbar;
    public final EditText nameInput;
    public final Button addButton;

    private ActivityAddBinding(LinearLayout rootView, ToolbarViewBinding toolbar, EditText nameInput,
                               Button addButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.nameInput = nameInput;
        this.addButton = addButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The null parent with attachToRoot false leaves the root detached, so the caller attaches
     * getRoot() itself, for example with setContentView.
     */
    public static ActivityAddBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_add, null, false));
    }

    /**
     * The cast needs a LinearLayout as the layout's root, and the toolbar is wrapped in its own
     * nested binding built from the view with id toolbar.
     */
    public static ActivityAddBinding bind(View rootView) {
        return new ActivityAddBinding((LinearLayout) rootView,
                ToolbarViewBinding.bind(BindingViews.require(rootView, R.id.toolbar)),
                BindingViews.<EditText>require(rootView, R.id.name_input),
                BindingViews.<Button>require(rootView, R.id.add_button));
    }
}
