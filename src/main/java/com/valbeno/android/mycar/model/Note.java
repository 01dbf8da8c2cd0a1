package com.valbeno.android.mycar.model;

import android.os.Parcelable;

import com.valbeno.android.mycar.db.MyCarDbAdapter;

import java.util.Date;

/**
 * This is the contract for a note attached to a car. Because it extends Parcelable,
 * implementations must write and read every field in the same order. getId is redeclared from an
 * inherited interface and gives this note's own id.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public interface Note extends Parcelable, PictureHolder, RemoteVO {

    /**
     * Returns the unique identifier of the car this note is attached to.
     *
     * @return car ID
     */
    long getCarId();

    /**
     * Returns the name of the car in the current user's database.
     *
     * @param db MyCarDbAdapter object
     * @return value stored in the current user's database
     */
    String getCarName(MyCarDbAdapter db);

    /**
     * Returns the recorded date of this note.
     *
     * @return recorded date
     */
    Date getDate();

    /**
     * Returns the recorded date of this note in DB format.
     *
     * @return recorded date
     */
    String getDateDB();

    /**
     * Returns the recorded date field of this note formatted as specified by the
     * date format preferences.
     *
     * @return recorded date
     */
    String getDateUser();

    /**
     * @return id of this note
     */
    @Override
    long getId();

    /**
     * Returns the contents of this note.
     *
     * @return note contents
     */
    String getNote();

    /**
     * Returns the type of the note.
     *
     * @return type
     */
    String getNoteType();

    /**
     * Returns the tag type of the note.
     *
     * @return tag type
     */
    String getTagType();
}
