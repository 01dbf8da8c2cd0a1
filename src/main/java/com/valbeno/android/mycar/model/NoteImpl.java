/*
 * Holds one note about a car (its text, date, note and tag types, and pictures) and moves it
 * between three forms. A note comes in from a Firebase Realtime Database snapshot or a Firestore
 * document change, and both paths pass through one private parser-based factory. `toMap` turns it
 * back into a map for remote writes, and the Parcel constructor and `writeToParcel` carry it
 * between Android components. The car is held only as an id, while the remote forms carry the car
 * name, so `CarDao`'s singleton converts between them in both directions.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NoteImpl extends AbstractRemoteVO implements Note {

    /**
     * The only link to the car. Remote data supplies a name instead, which `setCarName` turns into
     * this id and `getCarName` turns back.
     */
    private long carId;
    private String note;
    private Date date;
    private String noteType;
    private String tagType;
    /**
     * Starts empty so `addPicture` works on a new note. The parser and the Parcel constructor
     * replace this list.
     */
    private List<Picture> pictures = new ArrayList<>();

    public NoteImpl() {}

    /**
     * Reads in exactly the order `writeToParcel` writes, after the superclass fields, so any
     * change to one must be made to the other.
     */
    private NoteImpl(Parcel in) {
        super(in);
        carId = in.readLong();
        note = in.readString();
        // A null date is written as 0, so it reads back here as a `Date` at 0 ms, not as null.
        long tmpDate = in.readLong();
        date = new Date(tmpDate);
        noteType = in.readString();
        tagType = in.readString();
        // Copied into an `ArrayList` because `Arrays.asList` is fixed-size and `addPicture` must
        // be able to append. Every element is rebuilt through `PictureImpl.CREATOR`.
        pictures = new ArrayList<>(Arrays.asList(in.createTypedArray(PictureImpl.CREATOR)));
    }

    public static NoteImpl from(DataSnapshot dataSnapshot) {
        // The cast holds because the private factory always builds a `NoteImpl`.
        return (NoteImpl) NoteImpl.from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * Shared by both public factories. Every field is read by its remote key, except the car: its
     * name goes through `setCarName`, which sets `carId` from the DAO lookup.
     */
    private static RemoteVO from(RemoteDocumentParser parser) {
        final NoteImpl noteObj = new NoteImpl();
        noteObj.setCarName(parser.getString("carName"));
        noteObj.date = parser.getDate("date");
        noteObj.note = parser.getString("note");
        noteObj.noteType = parser.getString("noteType");
        noteObj.tagType = parser.getString("tagType");
        noteObj.pictures = parser.getPictures("pics");
        // `lastModified` is inherited from `AbstractRemoteVO`. It is read here but is not part of
        // `equals`.
        noteObj.lastModified = parser.getTimeStamp("lastModified");
        return noteObj;
    }

    public static RemoteVO from(DocumentChange snapshot) {
        return NoteImpl.from(new FirestoreDocumentParser(snapshot.getDocument()));
    }

    @Override
    public void addPicture(Picture picture) {
        pictures.add(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares car id, text, date, both types and the pictures. `lastModified` and superclass
        // state are ignored, and `hashCode` uses the same fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteImpl note1 = (NoteImpl) o;

        if (carId != note1.carId) return false;
        if (note != null ? !note.equals(note1.note) : note1.note != null) return false;
        if (date != null ? !date.equals(note1.date) : note1.date != null) return false;
        if (tagType != null ? !tagType.equals(note1.tagType) : note1.tagType != null) return false;
        if (noteType != null ? !noteType.equals(note1.noteType) : note1.noteType != null)
            return false;
        // `List.equals` is order-sensitive and compares each picture with its own `equals`, so for
        // `PictureImpl` only name and target type count.
        return pictures != null ? pictures.equals(note1.pictures) : note1.pictures == null;

    }

    @Override
    public long getCarId() {
        return carId;
    }

    /**
     * Uses the `CarDao` singleton. The overload below takes an explicit adapter instead and
     * returns null when no car has this id.
     */
    public String getCarName() {
        return CarDao.getInstance().getCarName(carId);
    }

    @Override
    public String getCarName(MyCarDbAdapter myCarDbAdapter) {
        CarVO car = CarDao.getCar(myCarDbAdapter, carId);
        if (car != null) {
            return car.getName();
        }
        return null;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getDateDB() {
        return DateUtils.formatDBDate(date);
    }

    @Override
    public String getDateUser() {
        return DateUtils.formatUserDate(date, DateType.DATETIME);
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getNoteType() {
        return noteType;
    }

    @Override
    public PictureTypeE getPictureTypeE() {
        return PictureTypeE.NOTE;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    @Override
    public String getTagType() {
        return tagType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its high and low halves, then mixes in each
        // field with multiplier 31.
        int result = (int) (carId ^ (carId >>> 32));
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (noteType != null ? noteType.hashCode() : 0);
        result = 31 * result + (tagType != null ? tagType.hashCode() : 0);
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        return result;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public void setCarName(String carName) {
        // Stores no name: `carId` is replaced by whatever `getCarIdByName` returns for it.
        this.carId = CarDao.getInstance().getCarIdByName(carName);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDateDB(String date) {
        this.date = DateUtils.parseDBDate(date);
    }

    public void setDateUser(String date) {
        this.date = DateUtils.parseUserDate(date, DateType.DATETIME);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setTagType(String tagTypeId) {
        this.tagType = tagTypeId;
    }

    @Override
    public Map<String, Object> toMap() {
        // These keys must match the ones read in `from(parser)`. The car goes out as a name
        // through `getCarName()`, a DAO lookup.
        RemoteVoMap map = new RemoteVoMap();
        map.setString("carName", getCarName());
        map.setDate("date", getDate());
        map.setString("note", getNote());
        map.setString("noteType", getNoteType());
        map.setString("tagType", getTagType());
        map.setPictures("pics", getPictures());
        // No value is passed; the timestamp written under `lastModified` comes from `RemoteVoMap`
        // itself.
        map.setTimeStamp("lastModified");
        return map.getMap();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeLong(carId);
        dest.writeString(note);
        dest.writeLong(date != null ? date.getTime() : 0L);
        dest.writeString(noteType);
        dest.writeString(tagType);
        // Whatever the picture classes are, the reader rebuilds them with `PictureImpl.CREATOR`,
        // so each picture's `writeToParcel` must produce the `PictureImpl` layout.
        dest.writeTypedArray(pictures == null ? null : pictures.toArray(new Picture[pictures.size()]), flags);

    }

    /**
     * Android calls this to rebuild a note from a Parcel, through the private constructor.
     */
    public static final Parcelable.Creator<NoteImpl> CREATOR = new Parcelable.Creator<NoteImpl>() {
        @Override
        public NoteImpl createFromParcel(Parcel source) {
            return new NoteImpl(source);
        }

        @Override
        public NoteImpl[] newArray(int size) {
            return new NoteImpl[size];
        }
    };
}
