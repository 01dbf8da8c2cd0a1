/*
 * Immutable, parcelable request describing one import or export: the mode, the file name and type,
 * and two flags for Dropbox and send-to. writeToParcel and CREATOR must keep the same field order,
 * because a Parcel is read back by position, not by name.
 */
package com.valbeno.android.mycar.activity.admin;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.model.ExportFileTypeE;

/**
 * What the import/export screen asks {@link ImportExportProcessingFragment} to do.
 */
public class ImportExportContext implements Parcelable {

    public enum Mode {EXPORT, IMPORT_FULL, IMPORT_MERGE}

    private final Mode mMode;
    private final String mFileName;
    private final ExportFileTypeE mFileType;
    private final boolean mUseDropbox;
    private final boolean mWithSendTo;

    public ImportExportContext(Mode mode, String fileName, ExportFileTypeE fileType, boolean useDropbox, boolean withSendTo) {
        mMode = mode;
        mFileName = fileName;
        mFileType = fileType;
        mUseDropbox = useDropbox;
        mWithSendTo = withSendTo;
    }

    public Mode getMode() {
        return mMode;
    }

    public String getFileName() {
        return mFileName;
    }

    public ExportFileTypeE getFileType() {
        return mFileType;
    }

    public boolean isUseDropbox() {
        return mUseDropbox;
    }

    public boolean isWithSendTo() {
        return mWithSendTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written by name and restored with valueOf, so renaming a constant breaks
        // parcels written before the rename; a null mode or file type throws here.
        dest.writeString(mMode.name());
        dest.writeString(mFileName);
        dest.writeString(mFileType.name());
        // Booleans travel as ints, 1 for true and 0 for false, and are read back by comparing with
        // 1.
        dest.writeInt(mUseDropbox ? 1 : 0);
        dest.writeInt(mWithSendTo ? 1 : 0);
    }

    public static final Creator<ImportExportContext> CREATOR = new Creator<ImportExportContext>() {
        @Override
        public ImportExportContext createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these five reads consume the parcel in
            // exactly the order writeToParcel wrote them.
            return new ImportExportContext(Mode.valueOf(in.readString()), in.readString(),
                    ExportFileTypeE.valueOf(in.readString()), in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public ImportExportContext[] newArray(int size) {
            return new ImportExportContext[size];
        }
    };
}
