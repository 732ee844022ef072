/*
 * Saves and restores one scroll position through an Android Parcel. writeToParcel writes
 * currentScroll as an int, and CREATOR rebuilds the object by reading it back in the private
 * constructor.
 */
package com.minenix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SaveInstanceParcel implements Parcelable {

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(currentScroll);
    }

    public static final Parcelable.Creator<SaveInstanceParcel> CREATOR = new Parcelable.Creator<SaveInstanceParcel>() {

        @Override
        public SaveInstanceParcel createFromParcel(Parcel in) {
            return new SaveInstanceParcel(in);
        }

        @Override
        public SaveInstanceParcel[] newArray(int size) {
            return new SaveInstanceParcel[size];
        }
    };

    private SaveInstanceParcel(Parcel in) {
        currentScroll = in.readInt();
    }

    public SaveInstanceParcel() {
    }

    private int currentScroll; // 当前滚动位置

    public int getCurrentScroll() {
        return currentScroll;
    }

    public void setCurrentScroll(int currentScroll) {
        this.currentScroll = currentScroll;
    }

}
