/*
 * An object that owns a picture list and names its own picture target type.
 */
package com.valbeno.android.mycar.model;

import java.util.List;

public interface PictureHolder {

    void addPicture(Picture picture);

    long getId();

    PictureTypeE getPictureTypeE();

    List<Picture> getPictures();

}
