package res;

/**
 * The splash screen's GIF (R.raw).
 */
public abstract class SplashGif {

    /** Animated GIF shown by the splash screen. */
    public static int animation = com.prisania.walktalkie.R.raw.splash;
}
