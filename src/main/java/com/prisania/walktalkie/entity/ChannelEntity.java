/*
 * Describes a channel with fields filled by Gson from the server's JSON names, including a nested
 * user collection and a numeric Log value. Parcelable support lets a channel move between Android
 * components. writeToParcel and the Parcel constructor must write and read the fields in the same
 * order, with the same types.
 */
package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents server ChannelEntity class.
 *
 * It describes some useful data information of some channel instance.
 *
 * The implemented {@link Parcelable} interface allows ChannelEntity
 * to be passed between Android components.
 */
public class ChannelEntity implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor; Android looks this field up by
     * the name CREATOR.
     */
    public static final Creator<ChannelEntity> CREATOR = new Creator<ChannelEntity>() {
        @Override
        public ChannelEntity createFromParcel(Parcel in) {
            return new ChannelEntity(in);
        }

        @Override
        public ChannelEntity[] newArray(int size) {
            return new ChannelEntity[size];
        }
    };
    /**
     * Identifies this class for logging purposes.
     */
    public static final String TAG = ChannelEntity.class.getName();
    @SerializedName("Id")
    private String Id;
    @SerializedName("Name")
    private String Name;
    /**
     * ints left at 0 when the JSON lacks the key, since Gson keeps Java defaults for missing
     * fields.
     */
    @SerializedName("UsersCount")
    private int UsersCount;
    @SerializedName("UsersOnline")
    private int UsersOnline;

    @SerializedName("Users")
    private UsersEntity Users;

    @SerializedName("Status")
    private String Status;
    @SerializedName("Type")
    private String Type;

    @SerializedName("Log")
    private long Log;

    /**
     * Field order here must exactly mirror writeToParcel; a mismatch shifts every later read.
     */
    protected ChannelEntity(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        UsersCount = in.readInt();
        UsersOnline = in.readInt();
        // UsersEntity's class loader is needed to rebuild the nested parcelable; a null Users
        // written by writeParcelable comes back as null.
        Users = in.readParcelable(UsersEntity.class.getClassLoader());
        Status = in.readString();
        Type = in.readString();
        Log = in.readLong();
    }

    /**
     * Returns 0 because no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return Id;
    }

    public long getLog() {
        return Log;
    }

    public String getName() {
        return Name;
    }

    public String getStatus() {
        return Status;
    }


    public String getType() {
        return Type;
    }

    public UsersEntity getUsers() {
        return Users;
    }

    public int getUsersCount() {
        return UsersCount;
    }

    public int getUsersOnline() {
        return UsersOnline;
    }

    /**
     * Writes in the order the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeInt(UsersCount);
        dest.writeInt(UsersOnline);
        dest.writeParcelable(Users, flags);
        dest.writeString(Status);
        dest.writeString(Type);
        dest.writeLong(Log);
    }
}
