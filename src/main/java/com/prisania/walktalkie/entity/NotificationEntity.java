package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents server NotificationEntity class.
 *
 * It describes some useful data information of some notification instance.
 *
 * The implemented {@link Parcelable} interface allows NotificationEntity
 * to be passed between Android components.
 */
public class NotificationEntity implements Parcelable {
	/**
	 * Identifies this class for logging purposes.
	 */
	public static final String TAG = NotificationEntity.class.getName();
	@SerializedName("Id")
	private String Id;
	@SerializedName("Sender")
	private UsersEntity Sender;
	@SerializedName("Type")
	private String Type;
	@SerializedName("URL")
	private String URL;

	/**
	 * Parcelable requires this to rebuild instances from a Parcel.
	 */
	public static final Creator<NotificationEntity> CREATOR = new Creator<NotificationEntity>() {
		@Override
		public NotificationEntity createFromParcel(Parcel in) {
			return new NotificationEntity(in);
		}

		@Override
		public NotificationEntity[] newArray(int size) {
			return new NotificationEntity[size];
		}
	};

	/**
	 * The read order must match writeToParcel exactly. The nested sender is recreated with
	 * UsersEntity's class loader.
	 */
	protected NotificationEntity(Parcel in) {
		Id = in.readString();
		Sender = in.readParcelable(UsersEntity.class.getClassLoader());
		Type = in.readString();
		URL = in.readString();
	}

	/**
	 * The no-argument constructor leaves every field null.
	 */
	public NotificationEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return Id;
	}

	public UsersEntity getSender() {
		return Sender;
	}

	public String getType() {
		return Type;
	}

	public String getURL() {
		return URL;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeParcelable(Sender, flags);
		dest.writeString(Type);
		dest.writeString(URL);
	}
}
