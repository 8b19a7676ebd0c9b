package res;

/**
 * Animation resource ids (R.anim).
 */
public abstract class AnimRes {

    /** Blinking animation of the talking indicator. */
    public static int blink = com.prisania.walktalkie.R.anim.blink;
}
