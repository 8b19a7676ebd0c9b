package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents server UsersEntity class.
 *
 * It describes some useful data information of some user instance.
 *
 * The implemented {@link Parcelable} interface allows UsersEntity
 * to be passed between Android components.
 */
public class UsersEntity implements Parcelable {

    /**
     * Parcelable requires this to rebuild instances from a Parcel.
     */
    public static final Creator<UsersEntity> CREATOR = new Creator<UsersEntity>() {
        @Override
        public UsersEntity createFromParcel(Parcel in) {
            return new UsersEntity(in);
        }

        @Override
        public UsersEntity[] newArray(int size) {
            return new UsersEntity[size];
        }
    };
    @SerializedName("Id")
    private String Id;
    @SerializedName("Name")
    private String Name;
    @SerializedName("ImageURL")
    private String ImageURL;

    /**
     * The read order must match writeToParcel exactly, as Id, Name, ImageURL. ChannelEntity and
     * NotificationEntity nest this class and rely on that order.
     */
    protected UsersEntity(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        ImageURL = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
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


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(ImageURL);
    }
}
