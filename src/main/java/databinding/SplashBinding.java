/*
 * Holds the splash layout's one image view. inflate builds the tree without a parent, and bind
 * casts the root to FrameLayout and requires splash_image, throwing if either the cast or the
 * lookup fails.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisania.walktalkie.R;

/**
 * Binding for layout/splash.xml.
 */
public final class SplashBinding {

    private final FrameLayout rootView;

    public final ImageView splashImage;

    /**
     * Private; instances come only from bind.
     */
    private SplashBinding(FrameLayout rootView, ImageView splashImage) {
        this.rootView = rootView;
        this.splashImage = splashImage;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.splash, null, false));
    }

    public static SplashBinding bind(View rootView) {
        return new SplashBinding((FrameLayout) rootView,
                BindingViews.<ImageView>require(rootView, R.id.splash_image));
    }
}
