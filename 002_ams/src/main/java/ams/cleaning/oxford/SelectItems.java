/*
 * Holder for one grid cell, with a Guid id, a label, and normal and selected icon resource ids,
 * made Parcelable so it can travel through Android Parcels.
 */
package ams.cleaning.oxford;

import ams.gelato.types.Guid;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectItems implements Parcelable {

    public Guid id;
    public String label;
    public int resId;
    public int sel_resId;

    public SelectItems() {
        id = null;
        label = null;
        // -1 marks an icon as unset; IsValid requires both ids to be 0 or more.
        resId = -1;
        sel_resId = -1;
    }

    /**
     * Leaves id null and sel_resId at its default 0, so IsValid is false for items built this way.
     */
    public SelectItems(String newLabel, int newResId) {
        label = newLabel;
        resId = newResId;
    }

    public SelectItems(Guid newId, String newLabel, int newResId, int sel_newResId) {
        id = newId;
        label = newLabel;
        resId = newResId;
        sel_resId = sel_newResId;
    }

    public Boolean IsValid() {
        return (id != null && label != null && resId > -1 && sel_resId > -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id must be non-null here. The byte length is written first so the reading constructor
        // can size its array exactly, since readByteArray expects the given array to match the
        // stored length.
        byte[] idbyte = id.toByteArray();
        dest.writeInt(idbyte.length);
        dest.writeByteArray(idbyte);
        dest.writeString(label);
        dest.writeInt(resId);
        dest.writeInt(sel_resId);
    }

    public static final Creator<SelectItems> CREATOR = new Creator<SelectItems>() {
        public SelectItems createFromParcel(Parcel source) {
            return new SelectItems(source);
        }
        public SelectItems[] newArray(int size) {
            return new SelectItems[size];
        }
    };

    private SelectItems(Parcel in) {
        byte[] idbyte = new byte[in.readInt()];
        in.readByteArray(idbyte);
        id = new Guid(idbyte);
        label = in.readString();
        resId = in.readInt();
        sel_resId = in.readInt();
    }

}
