/*
 * A plain value for one feed item. It is filled by Gson or built directly, and it is Parcelable so
 * it can travel in Intents and Bundles. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.jm.joyme.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A baby of the video feed: who she is and the video her feed page plays. */
public class FedBabyInfo implements Parcelable {
    private long id;
    private String name;
    private String avatar;
    private String country;
    private int age;
    private String videoUrl;

    /**
     * Gson uses this constructor; every field keeps its default until filled.
     */
    public FedBabyInfo() {
    }

    public FedBabyInfo(long id, String name, String avatar, String country, int age, String videoUrl) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.country = country;
        this.age = age;
        this.videoUrl = videoUrl;
    }

    /**
     * The order must match writeToParcel: a long, three strings, an int, then a string. Reordering
     * either side shifts every later field.
     */
    protected FedBabyInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        avatar = in.readString();
        country = in.readString();
        age = in.readInt();
        videoUrl = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountry() {
        return country;
    }

    public int getAge() {
        return age;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(country);
        dest.writeInt(age);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the object.
     */
    public static final Creator<FedBabyInfo> CREATOR = new Creator<FedBabyInfo>() {
        @Override
        public FedBabyInfo createFromParcel(Parcel in) {
            return new FedBabyInfo(in);
        }

        @Override
        public FedBabyInfo[] newArray(int size) {
            return new FedBabyInfo[size];
        }
    };
}
