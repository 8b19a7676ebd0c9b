package res;

/**
 * String resource ids used by the app (R.string).
 */
public abstract class StringIds {

    /** R.string.add_channel_title */
    public static int addChannelTitle = com.prisania.walktalkie.R.string.add_channel_title;

    /** R.string.app_name */
    public static int appName = com.prisania.walktalkie.R.string.app_name;

    /** R.string.current_channel */
    public static int currentChannel = com.prisania.walktalkie.R.string.current_channel;

    /** R.string.dialog_message */
    public static int dialogMessage = com.prisania.walktalkie.R.string.dialog_message;

    /** R.string.folder_name */
    public static int folderName = com.prisania.walktalkie.R.string.folder_name;

    /** R.string.format_template */
    public static int formatTemplate = com.prisania.walktalkie.R.string.format_template;

    /** R.string.internal_error */
    public static int internalError = com.prisania.walktalkie.R.string.internal_error;

    /** R.string.loading */
    public static int loading = com.prisania.walktalkie.R.string.loading;

    /** R.string.network_error */
    public static int networkError = com.prisania.walktalkie.R.string.network_error;

    /** R.string.no_channel_message */
    public static int noChannelMessage = com.prisania.walktalkie.R.string.no_channel_message;

    /** R.string.no_connection */
    public static int noConnection = com.prisania.walktalkie.R.string.no_connection;

    /** R.string.no_recording_message */
    public static int noRecordingMessage = com.prisania.walktalkie.R.string.no_recording_message;

    /** R.string.settings */
    public static int settings = com.prisania.walktalkie.R.string.settings;

    /** R.string.transmit_stopped */
    public static int transmitStopped = com.prisania.walktalkie.R.string.transmit_stopped;

    /** R.string.transmitting_label */
    public static int transmittingLabel = com.prisania.walktalkie.R.string.transmitting_label;

    /** R.string.undo */
    public static int undo = com.prisania.walktalkie.R.string.undo;

    /** R.string.upload_failed_message */
    public static int uploadFailedMessage = com.prisania.walktalkie.R.string.upload_failed_message;

    /** R.string.users_online_format */
    public static int usersOnlineFormat = com.prisania.walktalkie.R.string.users_online_format;

    /** R.string.voice_deleted */
    public static int voiceDeleted = com.prisania.walktalkie.R.string.voice_deleted;
}
