/*
 * A parcelable picture tied to a target id and target type, copyable from another.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcelable;

public interface Picture extends Parcelable {

    void copy(Picture picture);

    long getId();

    String getName();

    long getTargetId();

    PictureTypeE getTargetType();

}
