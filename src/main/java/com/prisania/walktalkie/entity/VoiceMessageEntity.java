/*
 * Holds one voice message in a channel and converts it to and from an Android Parcel so it can
 * travel between components. One constructor builds a message recorded on this device: it gets a
 * fresh random id, the current time and is marked as downloaded. The other builds a message
 * described by a remote source: it keeps the given id and timestamp and starts as not downloaded.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order. The
 * two formatting helpers turn the stored millisecond values into short display text.
 */
package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

/**
 * A voice message sent in a channel.
 */
public class VoiceMessageEntity implements Parcelable {

    public static final String TAG = "VoiceMessageEntity";

    @SerializedName("id")
    private String id; // Unique ID for each voice message

    @SerializedName("channelId")
    private String channelId; // Channel this message belongs to

    @SerializedName("senderId")
    private String senderId; // User who recorded/sent this

    @SerializedName("senderName")
    private String senderName; // Display name of sender

    @SerializedName("audioUrl")
    private String audioUrl; // Remote URL of the audio

    @SerializedName("localFilePath")
    private String localFilePath; // Local file path

    @SerializedName("duration")
    private long duration; // Duration in milliseconds

    @SerializedName("fileSize")
    private long fileSize; // File size

    @SerializedName("timestamp")
    private Date timestamp; // When message was created

    @SerializedName("isPlayed")
    private boolean isPlayed; // Track if message was played

    @SerializedName("isDownloaded")
    private boolean isDownloaded; // Download status

    // Constructor for local messages
    public VoiceMessageEntity(String channelId, String senderId, String senderName,
                             String localFilePath, long duration, long fileSize) {
        // A random UUID string means messages made on this device need no server to get an id.
        this.id = UUID.randomUUID().toString();
        this.channelId = channelId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.localFilePath = localFilePath;
        this.duration = duration;
        this.fileSize = fileSize;
        this.timestamp = new Date();
        this.isPlayed = false;
        // A message made from a local file already has its audio on disk, so it starts as
        // downloaded; the remote constructor starts it as not downloaded until a file exists.
        this.isDownloaded = true;
    }

    // Constructor for remote messages
    public VoiceMessageEntity(String id, String channelId, String senderId, String senderName,
                             String audioUrl, long duration, long fileSize, Date timestamp) {
        this.id = id;
        this.channelId = channelId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.audioUrl = audioUrl;
        this.duration = duration;
        this.fileSize = fileSize;
        this.timestamp = timestamp;
        this.isPlayed = false;
        this.isDownloaded = false;
    }

    // Parcelable constructor
    protected VoiceMessageEntity(Parcel in) {
        // Fields are read in the same order writeToParcel writes them; reordering either side
        // without the other would put values into the wrong fields.
        id = in.readString();
        channelId = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        audioUrl = in.readString();
        localFilePath = in.readString();
        duration = in.readLong();
        fileSize = in.readLong();
        // The timestamp travels as epoch milliseconds and is rebuilt here as a new Date.
        timestamp = new Date(in.readLong());
        isPlayed = in.readByte() != 0;
        isDownloaded = in.readByte() != 0;
    }

    // Getters and setters
    public String getId() { return id; }
    public String getChannelId() { return channelId; }
    public String getSenderId() { return senderId; }
    public String getSenderName() { return senderName; }
    public String getAudioUrl() { return audioUrl; }
    public String getLocalFilePath() { return localFilePath; }
    public long getDuration() { return duration; }
    public long getFileSize() { return fileSize; }
    public Date getTimestamp() { return timestamp; }
    public boolean isPlayed() { return isPlayed; }
    public boolean isDownloaded() { return isDownloaded; }

    public void setId(String id) { this.id = id; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public void setLocalFilePath(String localFilePath) { this.localFilePath = localFilePath; }
    public void setDuration(long duration) { this.duration = duration; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
    public void setPlayed(boolean played) { this.isPlayed = played; }
    public void setDownloaded(boolean downloaded) { this.isDownloaded = downloaded; }

    // Helper methods
    public String getFormattedDuration() {
        // Integer division drops partial seconds, for example 125400 ms gives 125 s, then 2
        // minutes and 5 seconds, shown as "2:05"; minutes are not wrapped into hours, so 3725000
        // ms shows as "62:05".
        long seconds = duration / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    public String getFormattedTimestamp() {
        // Gives a coarse age relative to the device clock, using whole minutes, hours and days;
        // for example a diff of 150000 ms divides to 2 and shows "2m ago", and 90000000 ms shows
        // "1d ago".
        long now = new Date().getTime();
        long messageTime = timestamp.getTime();
        long diff = now - messageTime;

        // A timestamp ahead of the device clock gives a negative diff and also lands here as "Just
        // now".
        if (diff < 60000) {
            return "Just now";
        } else if (diff < 3600000) {
            return (diff / 60000) + "m ago";
        } else if (diff < 86400000) {
            return (diff / 3600000) + "h ago";
        } else {
            return (diff / 86400000) + "d ago";
        }
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(channelId);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(audioUrl);
        dest.writeString(localFilePath);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        // timestamp.getTime() is called directly, so timestamp has to be set before the message is
        // parceled.
        dest.writeLong(timestamp.getTime());
        // Booleans are written as a single byte, 1 or 0, and read back by comparing with zero.
        dest.writeByte((byte) (isPlayed ? 1 : 0));
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild messages from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VoiceMessageEntity> CREATOR = new Parcelable.Creator<VoiceMessageEntity>() {
        @Override
        public VoiceMessageEntity createFromParcel(Parcel in) {
            return new VoiceMessageEntity(in);
        }

        @Override
        public VoiceMessageEntity[] newArray(int size) {
            return new VoiceMessageEntity[size];
        }
    };
}
