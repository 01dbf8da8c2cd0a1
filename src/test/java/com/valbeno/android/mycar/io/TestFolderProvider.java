/*
 * Serves a local folder as a documents provider, so that code using DocumentFile over a picked
 * tree can be tested without real storage. install registers the provider with Robolectric and
 * returns a tree Uri whose document ids are absolute file paths. Document ids therefore map
 * straight back to File objects in query, call and openFile. query lists either one document or a
 * folder's children, call handles create, rename and delete, and openFile opens the file itself.
 * Every file is reported as text/plain.
 */
package com.valbeno.android.mycar.io;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Test side: the storage a user picks with ACTION_OPEN_DOCUMENT_TREE. It answers the documents-provider calls that
 * DocumentFile makes (query, create / rename / delete, open) over a local folder; document id = absolute path.
 */
public class TestFolderProvider extends ContentProvider {
    private static final String AUTHORITY = "com.valbeno.test.folder";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /** Registers the provider and returns the tree Uri of folder (what the folder picker gives back). */
    public static Uri install(File folder) {
        // Registers the provider under AUTHORITY so that resolving content Uris with that
        // authority reaches this instance.
        Robolectric.buildContentProvider(TestFolderProvider.class).create(AUTHORITY);
        // Creates the folder if missing, so the tree root exists before the first query.
        folder.mkdirs();
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        // No setup is needed; every call works from the document id alone.
        return true;
    }

    private static void row(MatrixCursor c, File f) {
        // Every document can be deleted and renamed. Folders can also have children created in
        // them, and files can be written.
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, f.getAbsolutePath()).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain")
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, f.length());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The path segments are tree, the tree id, document and the document id, with a fifth
        // segment, children, when listing. The id is a whole absolute path, so its slashes stay
        // encoded within a single segment.
        List<String> path = uri.getPathSegments(); // tree/<id>/document/<id>[/children]
        File f = new File(path.get(3));
        // Uses the projection the caller asks for, or all columns when it passes none.
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        // A five-segment Uri lists the folder's children, and four segments describe the document
        // itself. A missing file, or listFiles() returning null for a plain file, yields an empty
        // cursor.
        File[] children = path.size() == 5 ? f.listFiles() : f.exists() ? new File[]{f} : null;
        for (File child : children == null ? new File[0] : children) {
            row(c, child);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        // The target document's id is its path. For create it is the parent folder, and for rename
        // and delete the document itself.
        File f = new File(DocumentsContract.getDocumentId(uri));
        File result = null;
        try {
            if ("android:createDocument".equals(method)) {
                result = new File(f, extras.getString(Document.COLUMN_DISPLAY_NAME));
                boolean dir = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE));
                // mkdir and createNewFile return false when the name already exists, so duplicates
                // fail instead of silently reusing the file.
                if (!(dir ? result.mkdir() : result.createNewFile())) {
                    throw new IllegalStateException("cannot create " + result);
                }
            } else if ("android:renameDocument".equals(method)) {
                // A rename keeps the document in the same folder and changes only its name.
                result = new File(f.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                if (!f.renameTo(result)) {
                    throw new IllegalStateException("cannot rename " + f);
                }
            } else if ("android:deleteDocument".equals(method)) {
                // Delete leaves result null, so the returned bundle carries no Uri.
                f.delete();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        if (result != null) {
            // Returns the new or renamed document as a Uri within the same tree, with its absolute
            // path as the id.
            out.putParcelable(DocumentsContract.EXTRA_URI,
                    DocumentsContract.buildDocumentUriUsingTree(uri, result.getAbsolutePath()));
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns the mode string, such as "r", "w" or "rw", into open flags.
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * getType, insert, delete and update are unused by the document operations and answer null or
     * 0.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
