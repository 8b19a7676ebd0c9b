package res;

/**
 * Menu resource ids (R.menu).
 */
public abstract class MenuRes {

    /** Menu of the channel list screen. */
    public static int main = com.prisania.walktalkie.R.menu.main;

    /** Menu of the channel screen. */
    public static int channelMenu = com.prisania.walktalkie.R.menu.channel_menu;
}
