package res;

/**
 * Menu item ids (R.id).
 */
public abstract class MenuItemIds {

    /** Settings item of the main menu. */
    public static int actionSettings = com.prisania.walktalkie.R.id.action_settings;

    /** Leave item of the channel menu. */
    public static int leaveChannel = com.prisania.walktalkie.R.id.leave_channel;
}
