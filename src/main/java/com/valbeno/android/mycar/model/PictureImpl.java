/*
 * The only shown `Picture` implementation, holding an id, a name and the target (type and id) the
 * picture belongs to. It travels through Android Parcels, with an int code for the target type,
 * and Firestore's `Exclude` keeps the id and target id out of object mapping. Equality looks only
 * at name and target type.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

public class PictureImpl implements Picture {

    private long id;
    private PictureTypeE targetType;
    private long targetId;
    private String name;

    /**
     * Copies name, target type and target id but not `id`, so the copy keeps its own row id. A
     * null argument leaves this object unchanged.
     */
    @Override
    public void copy(Picture picture) {
        if (picture != null) {
            setName(picture.getName());
            setTargetType(picture.getTargetType());
            setTargetId(picture.getTargetId());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only target type and name decide equality; two pictures with different ids or target ids
        // still compare equal. `hashCode` uses the same two fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PictureImpl picture = (PictureImpl) o;

        if (targetType != null ? !targetType.equals(picture.targetType) : picture.targetType != null) return false;
        return name != null ? name.equals(picture.name) : picture.name == null;

    }

    /**
     * `Exclude` leaves this getter out of Firestore object mapping; `getTargetId` is excluded the
     * same way.
     */
    @Override
    @Exclude
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @Exclude
    public long getTargetId() {
        return targetId;
    }

    @Override
    public PictureTypeE getTargetType() {
        return targetType;
    }

    @Override
    public int hashCode() {
        int result = targetType != null ? targetType.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(PictureTypeE targetType) {
        this.targetType = targetType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private Parcel constructor: id, target id, type code,
        // name.
        dest.writeLong(id);
        dest.writeLong(targetId);
        // A null type is written as 0, so it reads back as `VEHICLE`.
        dest.writeInt(targetType != null ? targetType.getValue() : 0);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<PictureImpl> CREATOR = new Parcelable.Creator<PictureImpl>() {
        @Override
        public PictureImpl createFromParcel(Parcel source) {
            return new PictureImpl(source);
        }

        @Override
        public PictureImpl[] newArray(int size) {
            return new PictureImpl[size];
        }
    };

    private PictureImpl(Parcel in) {
        id = in.readLong();
        targetId = in.readLong();
        // Unknown codes also become `VEHICLE` through `PictureTypeE.valueOf(int)`.
        targetType = PictureTypeE.valueOf(in.readInt());
        name = in.readString();
    }

    public PictureImpl() {
    }

}
