/*
 * Describes the current user as mapped by Gson: identity, image URL, a nested ChannelEntity and
 * four boolean settings. Only the channel has a setter, so callers can swap the channel after
 * parsing while the other fields stay as parsed. Booleans missing from the JSON stay false.
 */
package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents server MeEntity class.
 *
 * It describes some useful data information of some user instance.
 */
public class MeEntity {

    @SerializedName("Id")
    private String Id;

    @SerializedName("Name")
    private String Name;

    @SerializedName("ImageURL")
    private String ImageURL;

    @SerializedName("Channel")
    private ChannelEntity Channel;

    /**
     * Read through isFCM; Gson fills it from the "IsFCM" key.
     */
    @SerializedName("IsFCM")
    private boolean IsFCM;

    @SerializedName("Vibrate")
    private boolean Vibrate;

    @SerializedName("Sound")
    private boolean Sound;

    @SerializedName("Widget")
    private boolean Widget;

    public ChannelEntity getChannel() {
        return Channel;
    }

    public String getId() {
        return Id;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public String getName() {
        return Name;
    }

    public boolean isFCM() {
        return IsFCM;
    }

    public boolean isSound() {
        return Sound;
    }

    public boolean isVibrate() {
        return Vibrate;
    }

    public boolean isWidget() {
        return Widget;
    }

    public void setChannel(ChannelEntity Channel) {
        this.Channel = Channel;
    }
}
