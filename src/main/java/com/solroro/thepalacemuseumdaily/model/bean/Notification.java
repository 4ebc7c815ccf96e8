/*
 * Holds the four strings of one notification and carries them between screens. writeToParcel
 * writes id, thumb, image and url, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads them back.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification from the notification API; it travels between screens as a Parcelable.
 */
public class Notification implements Parcelable {

    private String id;
    private String thumb;   //列表里显示的图
    private String image;   //弹窗里显示的图
    private String url;     //详情页打开的地址

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Changing only one of the two
     * orders would swap values between fields.
     */
    protected Notification(Parcel in) {
        id = in.readString();
        thumb = in.readString();
        image = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(thumb);
        dest.writeString(image);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by its name when it rebuilds the object from a Parcel.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
