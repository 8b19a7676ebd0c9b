/*
 * Holds typed references to the views of the channel-list layout. inflate builds the view tree and
 * hands it to bind, which casts the root and looks up each child by id through
 * BindingViews.require, so a missing view throws before any binding exists. The included toolbar
 * is wrapped in its own ToolbarLayoutBinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisania.walktalkie.R;

/**
 * Binding for layout/main.xml (the channel list).
 */
public final class MainBinding {

    /**
     * Cast from the inflated root in bind; a layout whose top element is not a LinearLayout fails
     * there with ClassCastException.
     */
    private final LinearLayout rootView;

    public final ToolbarLayoutBinding toolbarLayout;
    public final EditText searchInput;
    public final Button addButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    private MainBinding(LinearLayout rootView, ToolbarLayoutBinding toolbarLayout, EditText searchInput,
                        Button addButton, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.searchInput = searchInput;
        this.addButton = addButton;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // Null parent and attachToRoot false: the root comes back unattached, for the caller to
        // place.
        return bind(inflater.inflate(R.layout.main, null, false));
    }

    public static MainBinding bind(View rootView) {
        return new MainBinding((LinearLayout) rootView,
                ToolbarLayoutBinding.bind(BindingViews.require(rootView, R.id.toolbar_layout)),
                BindingViews.<EditText>require(rootView, R.id.search_input),
                BindingViews.<Button>require(rootView, R.id.add_button),
                BindingViews.<SwipeRefreshLayout>require(rootView, R.id.swipe_refresh),
                BindingViews.<RecyclerView>require(rootView, R.id.recycler_view));
    }
}
