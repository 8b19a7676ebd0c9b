package databinding;

import android.view.View;

/**
 * Lookup shared by the hand-written view bindings, failing the way generated bindings do when a
 * layout lacks a view.
 */
abstract class BindingViews {

    /**
     * Finds the view with the given id under root.
     *
     * @throws NullPointerException naming the missing id, so a layout/binding mismatch shows at
     *                              once instead of as a later null dereference.
     */
    static <T extends View> T require(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            // The message uses the resource name rather than the number; getResourceName itself
            // throws if the id is unknown to these resources.
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }
        return view;
    }
}
