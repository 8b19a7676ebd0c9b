/*
 * Request body for a profile update: SettingsActivity fills it through the setters, and Gson
 * writes its fields under the capitalised keys given in the annotations.
 */
package com.prisania.walktalkie.entity.input;

import com.google.gson.annotations.SerializedName;

public class MeEntity {

    @SerializedName("Name")
    private String Name;

    @SerializedName("Sound")
    private boolean Sound;

    @SerializedName("Vibrate")
    private boolean Vibrate;

    @SerializedName("Widget")
    private boolean Widget;

    public void setName(String name) {
        Name = name;
    }

    public void setSound(boolean sound) {
        Sound = sound;
    }

    public void setVibrate(boolean vibrate) {
        Vibrate = vibrate;
    }

    public void setWidget(boolean widget) {
        Widget = widget;
    }
}
